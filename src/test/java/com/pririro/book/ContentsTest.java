/*
 * Robolectric tests of the contents screen, SeasonMenu, run against the sample book data. They
 * check the root grid's titles, images and lock marks, moving into sections and back out, passing
 * a locked section to the purchase screen, opening an item that has content, and list mode started
 * from extras. The expected titles, arranges and ids come from that data.
 */
package com.pririro.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pririro.book.lib.App;
import com.pririro.book.lib.RtlGridLayoutManager;
import com.pririro.book4inapp.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContentsTest {

    /**
     * Returns the resource id the row's title image drawable was created from, as recorded by
     * Robolectric's drawable shadow.
     */
    private static int imageOf(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.titleimage)).getDrawable()).getCreatedFromResId();
    }

    private static String title(SeasonMenu menu) {
        return ((TextView) menu.findViewById(R.id.screentitle)).getText().toString();
    }

    @Test
    public void rootShowsTheSectionsInARightToLeftGridWithImagesAndLocks() {
        SeasonMenu menu = Screens.open(SeasonMenu.class);
        RecyclerView grid = menu.findViewById(R.id.recyclerView_grid);
        assertTrue(grid.isShown());
        assertTrue(grid.getLayoutManager() instanceof RtlGridLayoutManager);
        assertEquals(Arrays.asList("بخش نخست: آغاز", "بخش دوم: سفر", "بخش سوم: پایان"), Screens.titles(grid));

        // Section 1 has its own mipmap t1, while section 2 has none and shows the tag drawable
        // instead.
        assertEquals(R.mipmap.t1, imageOf(Screens.row(grid, 0)));
        assertEquals(R.drawable.tag, imageOf(Screens.row(grid, 1)));
        // Row 0 shows the has_more mark; row 1 has no lock, while row 2 shows both the lock and
        // the parde overlay.
        assertTrue(Screens.shown(Screens.row(grid, 0), R.id.has_more));
        assertFalse(Screens.shown(Screens.row(grid, 1), R.id.lockimage));
        assertTrue(Screens.shown(Screens.row(grid, 2), R.id.lockimage));
        assertTrue(Screens.shown(Screens.row(grid, 2), R.id.parde));
    }

    @Test
    public void drillsIntoSectionsAndBackOut() {
        SeasonMenu menu = Screens.open(SeasonMenu.class);
        RecyclerView grid = menu.findViewById(R.id.recyclerView_grid);
        // Tapping a section puts its title in the screen title and lists its children, arranges
        // 1-1 and 1-2.
        Screens.tap(grid, 0);
        assertEquals("بخش نخست: آغاز", title(menu));
        assertEquals(Arrays.asList("درس یکم: کتاب", "درس دوم: باغ"), Screens.titles(grid));
        // Row 1 (1-2) goes a level deeper; its child 1-2-1 has no image of its own and falls back
        // to its ancestor's t1.
        Screens.tap(grid, 1);
        assertEquals(Arrays.asList("گفتار یکم: درخت", "گفتار دوم: باران"), Screens.titles(grid));
        assertEquals(R.mipmap.t1, imageOf(Screens.row(grid, 0)));

        // Back and the back arrow each rise one level: first to section 1, then to the root, whose
        // title is the seasons string.
        menu.onBackPressed();
        assertEquals("بخش نخست: آغاز", title(menu));
        menu.findViewById(R.id.back_arrow).performClick();
        assertEquals(menu.getString(R.string.seasons), title(menu));
        assertEquals(3, grid.getAdapter().getItemCount());
        // At the root, back finishes the activity.
        menu.onBackPressed();
        assertTrue(menu.isFinishing());
    }

    @Test
    public void lockedSectionHandsItsTitleAndArrangeToThePurchaseScreen() {
        SeasonMenu menu = Screens.open(SeasonMenu.class);
        Screens.tap((RecyclerView) menu.findViewById(R.id.recyclerView_grid), 2);
        // The locked section starts Purchease with its title and its arrange "3" under the extra
        // name "arrenge", and the menu stays at the root.
        Intent purchase = Screens.next(Purchease.class);
        assertEquals("بخش سوم: پایان", purchase.getStringExtra("title"));
        assertEquals("3", purchase.getStringExtra("arrenge"));
        assertEquals(menu.getString(R.string.seasons), title(menu));
    }

    @Test
    public void itemWithContentOpensTheReader() {
        SeasonMenu menu = Screens.open(SeasonMenu.class);
        RecyclerView grid = menu.findViewById(R.id.recyclerView_grid);
        Screens.tap(grid, 0);
        // Section 1's first row, 1-1, is the one that has content, so the tap opens the reader
        // with its id, 2.
        Screens.tap(grid, 0);
        assertEquals(2, Screens.next(ShowContent.class).getIntExtra("id", 0));
    }

    @Test
    public void listModeAndASectionGivenByExtras() {
        // gridMenuEnabled is static and shared by every test, so the finally block puts it back to
        // true.
        App.gridMenuEnabled = false;
        try {
            // The extras open section 2 directly, with the given name as the screen title.
            Intent intent = new Intent(Screens.app(), SeasonMenu.class).putExtra("arrenge", "2").putExtra("arrenge_name", "بخش دوم: سفر");
            SeasonMenu menu = Screens.open(SeasonMenu.class, intent);
            assertFalse(menu.findViewById(R.id.recyclerView_grid).isShown());
            RecyclerView list = menu.findViewById(R.id.recylerview);
            assertEquals(Arrays.asList("درس سوم: راه", "درس چهارم: دریا"), Screens.titles(list));
            assertEquals("بخش دوم: سفر", title(menu));
        } finally {
            App.gridMenuEnabled = true;
        }
    }
}
