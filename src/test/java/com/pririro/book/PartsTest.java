/*
 * Robolectric tests that use the image pager, FontSpan, TextViewPlus and the network and
 * image-loader helpers in App directly. They check the message for an image that cannot be loaded,
 * the faked bold and italic, keeping the font when an asset is missing, and a single image loader
 * shared by application and activity contexts.
 */
package com.pririro.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.TextPaint;
import android.view.View;
import android.widget.FrameLayout;

import com.pririro.book.adapter.ImagePagerAdapter;
import com.pririro.book.lib.App;
import com.pririro.book.lib.FontSpan;
import com.pririro.book.lib.TextViewPlus;
import com.pririro.book4inapp.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The parts that no screen of the app calls yet, used as their callers would. */
@RunWith(RobolectricTestRunner.class)
public class PartsTest {

    @Test
    public void imagePagerSaysWhenAnImageCannotBeLoaded() throws InterruptedException {
        MainActivity activity = Screens.open(MainActivity.class);
        // The pager frame is set as the content view, so the page the adapter adds is part of a
        // shown window.
        FrameLayout pager = new FrameLayout(activity);
        activity.setContentView(pager);
        ImagePagerAdapter adapter = new ImagePagerAdapter(activity, Collections.singletonList("file:///no/such/image.png"));
        // instantiateItem both adds the page to the container and returns it.
        View page = (View) adapter.instantiateItem(pager, 0);
        assertSame(page, pager.getChildAt(0));
        // The load fails away from the main thread; the loop waits up to 100 × 50 ms = 5 s and
        // idles the main looper each time so the posted failure can show cantload.
        for (int i = 0; i < 100 && !Screens.shown(page, R.id.cantload); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(Screens.shown(page, R.id.cantload));
        // destroyItem takes the page back out of the container.
        adapter.destroyItem(pager, 0, page);
        assertEquals(0, pager.getChildCount());
    }

    @Test
    public void fontSpanFakesTheStylesTheNewFontLacks() {
        final List<Boolean> fakeBold = new ArrayList<>();
        // Records every setFakeBoldText call so the test can see what the span asked for.
        TextPaint paint = new TextPaint() {
            @Override
            public void setFakeBoldText(boolean fake) {
                fakeBold.add(fake);
            }
        };
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD_ITALIC));
        // The paint is bold italic but the span's typeface has neither style, so bold is faked
        // once and the text is skewed by -0.25.
        new FontSpan("vazir", Typeface.DEFAULT).updateDrawState(paint);
        assertEquals(Collections.singletonList(true), fakeBold);
        assertEquals(-0.25f, paint.getTextSkewX(), 0);

        fakeBold.clear();
        paint.setTextSkewX(0);
        // When the new typeface already has both styles, updateMeasureState fakes nothing and
        // leaves the skew at 0.
        new FontSpan("vazir", Typeface.create(Typeface.DEFAULT, Typeface.BOLD_ITALIC)).updateMeasureState(paint);
        assertTrue(fakeBold.isEmpty());
        assertEquals(0f, paint.getTextSkewX(), 0);
    }

    @Test
    public void textViewPlusKeepsItsFontWhenTheAssetIsMissing() {
        Context context = Screens.app();
        TextViewPlus text = new TextViewPlus(context);
        // setFontFromAsset returns true on success; for a missing asset it returns false and keeps
        // the typeface set before.
        assertTrue(text.setFontFromAsset(context, "fonts/vazir.ttf"));
        Typeface vazir = text.getTypeface();
        assertFalse(text.setFontFromAsset(context, "fonts/missing.ttf"));
        assertSame(vazir, text.getTypeface());
    }

    @Test
    public void networkStateAndOneImageLoaderPerApp() {
        Context context = Screens.app();
        assertTrue(App.isNetworkConnected(context));
        // A null active network makes App.isNetworkConnected false.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(App.isNetworkConnected(context));
        // The application and an activity get the same loader instance.
        assertSame(App.getImageLoader(context), App.getImageLoader(Screens.open(MainActivity.class)));
    }
}
