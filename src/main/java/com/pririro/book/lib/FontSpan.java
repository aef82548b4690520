/*
 * Applies a given Typeface to spanned text for both drawing and measuring. When the paint's
 * current typeface has bold or italic styles the new one lacks, it fakes those styles so the
 * styling is kept.
 */
package com.pririro.book.lib;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

public class FontSpan extends TypefaceSpan {

	private final Typeface typeface;

	public FontSpan(String family, Typeface type) 
	{
		super(family);
		typeface = type;
	}

	
	private static void applyTypefaceStyle(Paint paint, Typeface tf)
	{
		Typeface old = paint.getTypeface();
		int oldStyle = old == null ? Typeface.NORMAL : old.getStyle();
		// Keeps the styles the old typeface had that the new one lacks. For example, an old
		// BOLD_ITALIC (3) with a new BOLD (1) gives 3 & ~1 = 2, so only italic is faked by
		// skewing.
		int stylesToFake = oldStyle & ~tf.getStyle();
		if ((stylesToFake & Typeface.BOLD) != 0)
		{
			paint.setFakeBoldText(true);
		}
		if ((stylesToFake & Typeface.ITALIC) != 0)
		{
			paint.setTextSkewX(-0.25f); // fake italic by skewing the text
		}
		paint.setTypeface(tf);
	}
	
	@Override
	public void updateDrawState(TextPaint drawState)
	{
		applyTypefaceStyle(drawState, typeface);
	}

	@Override
	public void updateMeasureState(TextPaint paint)
	{
		applyTypefaceStyle(paint, typeface);
	}
}
