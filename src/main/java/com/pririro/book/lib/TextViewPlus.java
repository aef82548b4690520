/*
 * Text view that, when inflated from XML, loads its typeface from the font asset path given in its
 * customFont attribute. Both attribute-taking constructors go through applyCustomFont, which reads
 * that path and calls setFontFromAsset. The context-only constructor keeps the default typeface.
 */
package com.pririro.book.lib;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.Log;

import com.pririro.book.R;

public class TextViewPlus extends AppCompatTextView {

public TextViewPlus(Context context) {
    super(context);
}

public TextViewPlus(Context context, AttributeSet attrs) {
    super(context, attrs);

    applyCustomFont(context, attrs);
}

public TextViewPlus(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    applyCustomFont(context, attrs);
}

/**
 * Reads the font asset path from the view's customFont attribute; the TypedArray is
 * recycled after use.
 */
private void applyCustomFont(Context context, AttributeSet attrs) {

    TypedArray attributeArray = context.obtainStyledAttributes(
            attrs,
            R.styleable.TextViewPlus);

    String fontName = attributeArray.getString(R.styleable.TextViewPlus_customFont);

    setFontFromAsset(context, fontName);

    attributeArray.recycle();
}

/**
 * Returns false and leaves the current typeface unchanged when the asset cannot be loaded; the
 * error is logged. Returns true after applying the font. It can also be called later to switch
 * fonts.
 */
public boolean setFontFromAsset(Context context, String fontName) {
    Typeface typeface = null;
    try {
        typeface = Typeface.createFromAsset(context.getAssets(), fontName);
    } catch (Exception e) {
        Log.e("TextView", "Could not get typeface: "+e.getMessage());
        return false;
    }

    setTypeface(typeface);
    return true;
}


}
