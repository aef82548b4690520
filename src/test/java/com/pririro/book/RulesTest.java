/*
 * Robolectric tests of the rules the screens rely on. They cover which items the status string
 * marks locked or unlocked in each adapter, how title images fall back to their parents, which
 * items each path selects, and how title and content searches treat word order and one-letter
 * words.
 */
package com.pririro.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.FrameLayout;

import com.pririro.book.adapter.BookListAdapter;
import com.pririro.book.adapter.SearchAdapter;
import com.pririro.book.lib.App;
import com.pririro.book.lib.DatabaseHelper;
import com.pririro.book.model.BookItem;
import com.pririro.book4inapp.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the screens rest on: the status list, title images and the book's queries. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * Themed with AppTheme so that the rows the adapters inflate can resolve theme attributes.
     */
    private final Context context = new ContextThemeWrapper(Screens.app(), R.style.AppTheme);
    /**
     * Arranges "3", "3-1", "31" and "2" are chosen so that "31" shares the leading digit with "3"
     * but is not a dash subsection of it.
     */
    private static final List<BookItem> items = Arrays.asList(new BookItem(1, "3", "a", ""),
            new BookItem(2, "3-1", "b", ""), new BookItem(3, "31", "c", ""), new BookItem(4, "2", "d", ""));

    /** The marks each item gets: L locked, U unlocked, - none. */
    private <H extends RecyclerView.ViewHolder> String marks(RecyclerView.Adapter<H> adapter) {
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A fresh holder for every position, with a throwaway parent and view type 0.
            H holder = adapter.onCreateViewHolder(new FrameLayout(context), 0);
            adapter.onBindViewHolder(holder, i);
            View row = holder.itemView;
            marks.append(Screens.shown(row, R.id.lockimage) ? "L" : Screens.shown(row, R.id.unlockimage) ? "U" : "-");
        }
        return marks.toString();
    }

    private static List<String> arranges(List<BookItem> list) {
        List<String> arranges = new ArrayList<>();
        for (BookItem item : list) arranges.add(item.getArrange());
        return arranges;
    }

    @Test
    public void searchStatusCoversSubsectionsOnlyAfterADash() {
        // With 3==5000, SearchAdapter locks 3 and its subsection 3-1 but not 31; done unlocks
        // both, and in the last string, where entries are separated by "!#", 2 is marked too.
        assertEquals("LL--", marks(new SearchAdapter(items, context, "x", true, "3==5000")));
        assertEquals("UU--", marks(new SearchAdapter(items, context, "x", true, "3==done")));
        assertEquals("UU-U", marks(new SearchAdapter(items, context, "x", true, "3==5000!#2==700!#alldone==1")));
    }

    @Test
    public void contentsStatusMatchesTheExactSectionOnly() {
        // BookListAdapter marks only the exact arrange 3, leaving 3-1 unmarked.
        assertEquals("L---", marks(new BookListAdapter(items, context, false, "3==5000")));
        assertEquals("U---", marks(new BookListAdapter(items, context, true, "3==5000!#alldone==1")));
    }

    @Test
    public void titleImagesFallBackToTheirParents() {
        // 1-2-1-1 drops segments until 1, which has t1; 2-1 falls back to 2, which has none, so
        // the result is 0.
        assertEquals(R.mipmap.t1, App.findMipmapId(context, "1"));
        assertEquals(R.mipmap.t1, App.findMipmapId(context, "1-2-1-1"));
        assertEquals(0, App.findMipmapId(context, "2-1"));
        // stripLastSegment cuts at the last underscore, and a name with none gives an empty
        // string.
        assertEquals("ta_b", App.stripLastSegment("ta_b_c"));
        assertEquals("", App.stripLastSegment("t1"));
    }

    @Test
    public void pathsSelectTheNextLevel() {
        DatabaseHelper db = new DatabaseHelper(context);
        // "0" is the root path and returns the three top sections.
        assertEquals(Arrays.asList("1", "2", "3"), arranges(db.getItemsByPath("0")));
        assertEquals(Arrays.asList("1-1", "1-2"), arranges(db.getItemsByPath("1")));
        assertEquals(Arrays.asList("1-2-1", "1-2-2"), arranges(db.getItemsByPath("1-2")));
        // A leaf path and a path below it both return empty lists, not null.
        assertEquals(0, db.getItemsByPath("1-2-1").size());
        assertEquals(0, db.getItemsByPath("1-2-1-1").size());
        assertEquals(0, db.getItemsWithContent("1-2-1-1").size());
        // Of section 1's children, only 1-1 has content.
        assertEquals(Arrays.asList("1-1"), arranges(db.getItemsWithContent("1")));
        assertEquals(0, db.getItemsWithContent("0").size());
        db.close();
    }

    @Test
    public void searchesKeepWordOrderAndDropOneLetterWords() {
        DatabaseHelper db = new DatabaseHelper(context);
        assertEquals(Arrays.asList("1-2"), arranges(db.searchByTitle("درس دوم")));
        // Reversed word order finds nothing, and searchByTitle reports that as null.
        assertNull(db.searchByTitle("دوم درس"));
        // The one-letter middle word is dropped from the query.
        assertEquals(Arrays.asList("1-2-1"), arranges(db.searchContent("درخت و آب")));
        // The word that opens item 8's text is not found, since that content is stored coded.
        assertEquals(0, db.searchContent("دریا").size());
        db.close();
    }
}
