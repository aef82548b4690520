/*
 * Robolectric tests of the favorites screen against the sample data, where items 2 and 7 start as
 * favorites. They check the listed titles, the extras the reader gets, and that each resume
 * reloads the list, ending with the not-found text.
 */
package com.pririro.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.pririro.book.lib.DatabaseHelper;
import com.pririro.book4inapp.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    @Test
    public void listsTheFavoritesAndOpensOneInTheReader() {
        Favorites favorites = Screens.open(Favorites.class);
        RecyclerView list = favorites.findViewById(R.id.recylerview);
        assertEquals(Arrays.asList("درس یکم: کتاب", "درس سوم: راه"), Screens.titles(list));
        // With favorites present, the not-found text is hidden.
        assertFalse(Screens.shown(favorites.getWindow().getDecorView(), R.id.not_found));

        Screens.tap(list, 1);
        Intent reader = Screens.next(ShowContent.class);
        assertEquals(7, reader.getIntExtra("id", 0));
        // The reader is started with the row's id and fav_or_search set to true.
        assertTrue(reader.getBooleanExtra("fav_or_search", false));
    }

    @Test
    public void reloadsOnReturnAndSaysWhenNothingIsLeft() {
        // The controller is kept so that pause and resume can be driven; a second helper changes
        // the data behind the screen.
        ActivityController<Favorites> controller = Robolectric.buildActivity(Favorites.class).setup();
        DatabaseHelper db = new DatabaseHelper(Screens.app());
        db.removeFavorite(2);
        // After item 2 is removed, the resume reload leaves one row.
        controller.pause().resume();
        RecyclerView list = controller.get().findViewById(R.id.recylerview);
        assertEquals(1, list.getAdapter().getItemCount());

        db.removeFavorite(7);
        // Closing the test's helper leaves the activity's own helper to do the last reload, which
        // finds nothing and shows the not-found text.
        db.close();
        controller.pause().resume();
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(Screens.shown(controller.get().getWindow().getDecorView(), R.id.not_found));
    }
}
