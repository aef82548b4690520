/*
 * Turns the rows of a prepackaged SQLite asset database into BookItem lists for browsing the tree,
 * favorites, code entries and searches, and reads and writes settings by key. The constructor
 * opens one connection and every other method runs raw SQL on that shared field, so the
 * constructor's open must have succeeded before any query. Each reader folds the four level
 * columns into a dash-joined path and turns null or blank content into "". getFavorites,
 * getItemsByPath and getItemsWithContent first count the matches and then walk a second cursor by
 * position for that many rows. Favorites are switched by writing 1 or 0 into fav.
 */
package com.pririro.book.lib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.pririro.book.model.BookItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and updates book.db through the tables contenttb, settings and about. Each contenttb row
 * sits in a tree of up to four levels, where a level holding "-" is unused. Its path is the used
 * levels joined with "-". By index, the columns read here are: 0 id, 1 to 4 levels, 5 the title,
 * 6 the content, and 7 fav.
 */
public class DatabaseHelper extends com.readystatesoftware.sqliteasset.SQLiteAssetHelper {

    /**
     * The database version comes from App.fontSizeSmall, so changing that field changes the
     * version handed to the superclass and to setForcedUpgrade().
     */
    private static final int databaseVersion = App.fontSizeSmall;

    /**
     * Used by getItemsByPath and close to show messages when a query or close fails. It is set
     * after the try block, so the constructor's own catch uses its parameter instead.
     */
    Context context;

    /**
     * The single connection every query and update here goes through. It stays null if opening
     * fails in the constructor.
     */
    SQLiteDatabase database;
    SQLiteQueryBuilder queryBuilder;

    /**
     * Hands the asset name and version to the superclass, then forces an upgrade at that same
     * version so the library can replace an older installed copy from the assets.
     */
    public DatabaseHelper(Context context) {
        super(context, "book.db", null, databaseVersion);
        setForcedUpgrade(databaseVersion);
        // The database is opened here, not lazily. On failure a toast is shown and the helper is
        // left without a connection.
        try {
            database = getReadableDatabase();
            queryBuilder = new SQLiteQueryBuilder();
        } catch (Exception ex) {
            App.showToast(context, "\u0648\u0631\u0698\u0646 \u062f\u06cc\u062a\u0627\u0628\u06cc\u0633 \u0631\u0627 \u0628\u0627\u0644\u0627 \u0646\u0628\u0631\u062f\u0647 \u0627\u06cc\u062f! \u0628\u0647 \u0622\u0645\u0648\u0632\u0634 \u0647\u0627\u06cc \u0648\u06cc\u062f\u06cc\u0648\u06cc\u06cc \u0642\u0633\u0645\u062a \u0622\u067e\u062f\u06cc\u062a \u0645\u0631\u0627\u062c\u0639\u0647 \u06a9\u0646\u06cc\u062f");
        }
        this.context = context;
    }

    /**
     * Returns null, not an empty list, when no row has fav '1'. Otherwise it returns one BookItem
     * per favorite row, with its full path.
     */
    public List<BookItem> getFavorites() {
        String cContent;
        String lvl1, lvl2, lvl3;
        int cId;
        String cTitle;

        String countQuery = "select count(*) from contenttb where fav='1'";
        Cursor c = database.rawQuery(countQuery, null);
        c.moveToFirst();
        int lCount = c.getInt(0);
        c.close();
        if (lCount == 0) return null;
        List<BookItem> rList = new ArrayList<BookItem>();
        String query = "select * from contenttb where fav='1'";
        c = database.rawQuery(query, null);
        // The loop runs for the count from the first query, so that query's filter must stay
        // identical to this one's.
        for (int i = 0; i < lCount; i++) {
            c.moveToPosition(i);
            cId = c.getInt(0);
            lvl1 = c.getString(1);
            lvl2 = c.getString(2);
            lvl3 = c.getString(3);
            String lvl4 = c.getString(4);
            // Each level is appended only if it is not "-". For example, levels "3", "2", "-", "-"
            // give the path "3-2".
            if (!lvl2.equals("-")) lvl1 += "-" + lvl2;
            if (!lvl3.equals("-")) lvl1 += "-" + lvl3;
            if (!lvl4.equals("-")) lvl1 += "-" + lvl4;
            cTitle = c.getString(5);
            cContent = "";
            // A null or blank content becomes "", so BookItem never gets null here.
            if (c.getString(6) != null) {
                if ((c.getString(6)).trim().length() < 1) cContent = "";
                else cContent = c.getString(6);
            }
            rList.add(new BookItem(cId, lvl1, cTitle, cContent));
        }
        c.close();
        return rList;
    }

    //read the items in specific path
    public List<BookItem> getItemsByPath(String itemPath) {
        String cContent;
        String lvl1, lvl2, lvl3;

        int cId;
        String cTitle;

        // The root path "0" lists top-level rows, those with levels 2 to 4 all "-", sorted by
        // level1. Their path is level1 alone, so the other level columns are not read.
        if (itemPath.equals("0")) {
            List<BookItem> rList = new ArrayList<BookItem>();
            // Only this root branch catches errors. Any exception shows a toast, and the method
            // returns whatever rows were gathered before it, possibly none.
            try {

                String countQuery = "select count(*) from contenttb where level2='-' and level3='-' and level4='-' order by level1 asc";
                Cursor c = database.rawQuery(countQuery, null);
                c.moveToFirst();
                int mCount = c.getInt(0);
                c.close();
                String query = "select * from contenttb where level2='-' and level3='-' and level4='-' order by level1 asc";
                c = database.rawQuery(query, null);
                for (int i = 0; i < mCount; i++) {
                    c.moveToPosition(i);
                    cId = c.getInt(0);
                    lvl1 = c.getString(1);
                    cTitle = c.getString(5);
                    cContent = "";
                    if (c.getString(6) != null) {
                        if ((c.getString(6)).trim().length() < 1) cContent = "";
                        else cContent = c.getString(6);
                    }
                    rList.add(new BookItem(cId, lvl1, cTitle, cContent));
                }
                c.close();
            } catch (Exception ex) {
                App.showToast(context, "\u0648\u0631\u0698\u0646 \u062f\u06cc\u062a\u0627\u0628\u06cc\u0633 \u0631\u0627 \u0628\u0627\u0644\u0627 \u0628\u0628\u0631\u06cc\u062f \u06cc\u0627 \u06cc\u06a9\u0628\u0627\u0631 \u0628\u0631\u0646\u0627\u0645\u0647 \u0631\u0627 \u067e\u0627\u06a9 \u06a9\u0646\u06cc\u062f");
            }
            return rList;
        } else {
            // A path such as "3-2" splits into ["3", "2"]. This picks the clause for its direct
            // children: level1 "3", level2 "2", level3 set and level4 "-".
            String[] lvls = itemPath.split("-");
            // This default applies when the path has four or more parts. It matches no row, since a
            // four-level row has no children.
            String lvlSQL = "0";
            // Each case matches rows exactly one level below the path, because the next level is
            // set and deeper ones are "-". Results come sorted by that next level.
            switch (lvls.length) {
                case 1:
                    lvlSQL = "level1 = '" + lvls[0] + "' and level2 <> '-' and level3 = '-' and level4 = '-' order by level2 asc";
                    break;
                case 2:
                    lvlSQL = "level1 = '" + lvls[0] + "' and level2 = '" + lvls[1] + "' and level3 <> '-'  and level4 = '-' order by level3 asc";
                    break;
                case 3:
                    lvlSQL = "level1 = '" + lvls[0] + "' and level2 = '" + lvls[1] + "' and level3 = '" + lvls[2] + "' and level4 <> '-' order by level4 asc";
                    break;
            }
            // lvlSQL carries its own order by, so it has to stay at the end of both statements.
            String countQuery = "select count(*) from contenttb where " + lvlSQL;
            Cursor c = database.rawQuery(countQuery, null);
            c.moveToFirst();
            int mCount = c.getInt(0);
            c.close();
            List<BookItem> rList = new ArrayList<BookItem>();
            String query = "select * from contenttb where " + lvlSQL;
            c = database.rawQuery(query, null);
            for (int i = 0; i < mCount; i++) {
                c.moveToPosition(i);
                cId = c.getInt(0);
                lvl1 = c.getString(1);
                lvl2 = c.getString(2);
                lvl3 = c.getString(3);
                String lvl4 = c.getString(4);
                cTitle = c.getString(5);
                cContent = "";
                if (c.getString(6) != null) {
                    if ((c.getString(6)).trim().length() < 1) cContent = "";
                    else cContent = c.getString(6);
                }

                if (!lvl2.equals("-")) lvl1 += "-" + lvl2;
                if (!lvl3.equals("-")) lvl1 += "-" + lvl3;
                if (!lvl4.equals("-")) lvl1 += "-" + lvl4;
                rList.add(new BookItem(cId, lvl1, cTitle, cContent));
            }
            c.close();
            return rList;
        }
    }


    /**
     * Overwrites the data column of the settings row whose datakey equals key. If no row has that
     * key nothing is written, because update does not insert.
     */
    public void saveSetting(String key, String data) {
        ContentValues cv = new ContentValues();
        cv.put("data", data);
        database.update("settings", cv, "datakey='" + key + "'", null);
    }

    //get book info by id
    public BookItem getBook(int bId) {
        String query = "select * from contenttb where id = '" + bId + "'";
        Cursor c = database.rawQuery(query, null);
        String cContent;
        String lvl1, lvl2, lvl3, lvl4;

        c.moveToPosition(0);

        int cId = c.getInt(0);
        lvl1 = c.getString(1);
        lvl2 = c.getString(2);
        lvl3 = c.getString(3);
        lvl4 = c.getString(4);
        String cTitle = c.getString(5);
        cContent = "";
        if (c.getString(6) != null) {
            if ((c.getString(6)).trim().length() < 1) cContent = "";
            else cContent = c.getString(6);
        }
        if (!lvl2.equals("-")) lvl1 += "-" + lvl2;
        if (!lvl3.equals("-")) lvl1 += "-" + lvl3;
        if (!lvl4.equals("-")) lvl1 += "-" + lvl4;
        BookItem rItem = new BookItem(cId, lvl1, cTitle, cContent);
        c.close();
        return rItem;
    }

    //get about text
    public String getAbout() {
        String query = "select * from about";
        String data;
        Cursor c = database.rawQuery(query, null);
        c.moveToPosition(0);
        data = c.getString(1);
        c.close();
        return data;
    }

    //read the items in specific path that have content
    public List<BookItem> getItemsWithContent(String itemPath) {
        String cContent;
        String lvl1, lvl2, lvl3;

        int cId;
        String cTitle;


        if (itemPath.equals("0")) {

            String countQuery = "select count(*) from contenttb where level2='-' and level3='-' and level4='-' and content <> '' order by level1 asc";
            Cursor c = database.rawQuery(countQuery, null);
            c.moveToFirst();
            int mCount = c.getInt(0);
            c.close();
            List<BookItem> rList = new ArrayList<BookItem>();
            String query = "select * from contenttb where level2='-' and level3='-' and level4='-'  and content <> '' order by level1 asc";
            c = database.rawQuery(query, null);
            for (int i = 0; i < mCount; i++) {
                c.moveToPosition(i);
                cId = c.getInt(0);
                lvl1 = c.getString(1);
                cTitle = c.getString(5);
                cContent = "";
                if (c.getString(6) != null) {
                    if ((c.getString(6)).trim().length() < 1) cContent = "";
                    else cContent = c.getString(6);
                }
                rList.add(new BookItem(cId, lvl1, cTitle, cContent));
            }
            c.close();
            return rList;
        } else {
            String[] lvls = itemPath.split("-");
            String lvlSQL = "0";
            switch (lvls.length) {
                case 1:
                    lvlSQL = "level1 = '" + lvls[0] + "' and level2 <> '-' and level3 = '-' and level4 = '-' order by level2 asc";
                    break;
                case 2:
                    lvlSQL = "level1 = '" + lvls[0] + "' and level2 = '" + lvls[1] + "' and level3 <> '-'  and level4 = '-' order by level3 asc";
                    break;
                case 3:
                    lvlSQL = "level1 = '" + lvls[0] + "' and level2 = '" + lvls[1] + "' and level3 = '" + lvls[2] + "' and level4 <> '-' order by level4 asc";
                    break;
            }
            // content <> '' is placed before lvlSQL so that the order by inside lvlSQL still ends
            // the statement.
            String countQuery = "select count(*) from contenttb where content <> '' and " + lvlSQL;
            Cursor c = database.rawQuery(countQuery, null);
            c.moveToFirst();
            int mCount = c.getInt(0);
            c.close();
            List<BookItem> rList = new ArrayList<BookItem>();
            String query = "select * from contenttb where content <> '' and " + lvlSQL;
            c = database.rawQuery(query, null);
            for (int i = 0; i < mCount; i++) {
                c.moveToPosition(i);
                cId = c.getInt(0);
                lvl1 = c.getString(1);
                lvl2 = c.getString(2);
                lvl3 = c.getString(3);
                String lvl4 = c.getString(4);
                cTitle = c.getString(5);
                cContent = "";
                if (c.getString(6) != null) {
                    if ((c.getString(6)).trim().length() < 1) cContent = "";
                    else cContent = c.getString(6);
                }

                if (!lvl2.equals("-")) lvl1 += "-" + lvl2;
                if (!lvl3.equals("-")) lvl1 += "-" + lvl3;
                if (!lvl4.equals("-")) lvl1 += "-" + lvl4;
                rList.add(new BookItem(cId, lvl1, cTitle, cContent));
            }
            c.close();
            return rList;
        }
    }

    //get all code items
    public List<BookItem> getCodeItems() {

        List<BookItem> bList = new ArrayList<BookItem>();
        Cursor c = database.rawQuery("select * from contenttb where content <> '' and content like 'code==%'", null);
        if (c.getCount() == 0) {
            c.close();
            return null;
        }
        String cContent;
        String lvl1, lvl2, lvl3;
        int cId;
        String cTitle;

        // Here the cursor's own getCount bounds the loop, so no separate count query is needed.
        for (int i = 0; i < c.getCount(); i++) {
            c.moveToPosition(i);
            cId = c.getInt(0);
            lvl1 = c.getString(1);
            lvl2 = c.getString(2);
            lvl3 = c.getString(3);
            String lvl4 = c.getString(4);
            if (!lvl2.equals("-")) lvl1 += "-" + lvl2;
            if (!lvl3.equals("-")) lvl1 += "-" + lvl3;
            if (!lvl4.equals("-")) lvl1 += "-" + lvl4;
            cTitle = c.getString(5);
            cContent = "";
            if (c.getString(6) != null) {
                if ((c.getString(6)).trim().length() < 1) cContent = "";
                else cContent = c.getString(6);
            }
            bList.add(new BookItem(cId, lvl1, cTitle, cContent));
        }
        c.close();
        return bList;
    }


    /**
     * Space-separated words become one like pattern that needs them in this order, with anything
     * in between. For example, "big red dog" becomes "%big%red%dog%", and a single word becomes
     * "%word%". Returns null when nothing matches.
     */
    public List<BookItem> searchByTitle(String tosearch) {
        String[] words = tosearch.split(" ");
        String query = "select * from contenttb where title like ?";
        String pattern;
        if (words.length == 1)
            pattern = "%" + tosearch + "%";
        else {
            pattern = "";
            for (int i = 0; i < words.length; i++) {
                if (i == 0)
                    pattern += "%" + words[i] + "%";
                else
                    pattern += words[i] + "%";
            }
        }
        String cContent;
        String lvl1, lvl2, lvl3;
        int cId;
        String cTitle;

        List<BookItem> bList = new ArrayList<BookItem>();
        // The pattern is bound as an argument, so quotes in the words cannot end the SQL string. A
        // % or _ the user types still acts as a like wildcard.
        Cursor c = database.rawQuery(query, new String[]{pattern});
        if (c.getCount() == 0) {
            c.close();
            return null;
        }

        for (int i = 0; i < c.getCount(); i++) {
            c.moveToPosition(i);
            cId = c.getInt(0);
            lvl1 = c.getString(1);
            lvl2 = c.getString(2);
            lvl3 = c.getString(3);
            String lvl4 = c.getString(4);
            if (!lvl2.equals("-")) lvl1 += "-" + lvl2;
            if (!lvl3.equals("-")) lvl1 += "-" + lvl3;
            if (!lvl4.equals("-")) lvl1 += "-" + lvl4;
            cTitle = c.getString(5);
            cContent = "";
            if (c.getString(6) != null) {
                if ((c.getString(6)).trim().length() < 1) cContent = "";
                else cContent = c.getString(6);
            }
            bList.add(new BookItem(cId, lvl1, cTitle, cContent));
        }
        c.close();
        return bList;
    }

    /**
     * Marks the row so that getFavorites and isFavorite report it. An id with no row updates
     * nothing.
     */
    public void addFavorite(int bookID) {
        ContentValues cv = new ContentValues();
        cv.put("fav", 1);
        database.update("contenttb", cv, "id=" + bookID, null);
    }

    /**
     * Closes the shared connection opened in the constructor. Any exception, including one from
     * the null field left by a failed open, is caught and shown as an alert.
     */
    @Override
    public void close() {
        try {
            database.close();
        } catch (Exception ex) {
            App.showAlert(context, "\u062e\u0637\u0627", "\u0648\u0631\u0698\u0646 \u062f\u06cc\u062a\u0627\u0628\u06cc\u0633 \u0631\u0627 \u0628\u0627\u0644\u0627 \u0628\u0628\u0631\u06cc\u062f! \u0648 \u06cc\u0627 \u0628\u0631\u0646\u0627\u0645\u0647 \u0631\u0627 \u06cc\u06a9\u0628\u0627\u0631 \u067e\u0627\u06a9 \u06a9\u0646\u06cc\u062f \u0648 \u0645\u062c\u062f\u062f \u0646\u0635\u0628 \u06a9\u0646\u06cc\u062f. \u0644\u0637\u0641\u0627 \u0648\u06cc\u062f\u06cc\u0648 \u0647\u0627\u06cc \u0622\u0645\u0648\u0632\u0634\u06cc \u0631\u0627 \u0628\u0627 \u062f\u0642\u062a \u0645\u0634\u0627\u0647\u062f\u0647 \u06a9\u0646\u06cc\u062f \u062a\u0627 \u0628\u0647 \u0645\u0634\u06a9\u0644\u0627\u062a \u0627\u06cc\u0646 \u0686\u0646\u06cc\u0646\u06cc \u0628\u0631\u062e\u0648\u0631\u062f \u0646\u06a9\u0646\u06cc\u062f");
        }
    }

    /**
     * Works like searchByTitle but over content, and leaves out rows whose content starts with
     * "code==". When nothing matches it returns an empty list rather than null.
     */
    public List<BookItem> searchContent(String tosearch) {
        String[] words = tosearch.split(" ");
        String query = "select * from contenttb where content like ? and content not like 'code==%'";
        String pattern;
        if (words.length == 1)
            pattern = "%" + tosearch + "%";
        else {
            // With several words, one-character words are dropped before the pattern is built, so
            // "a big dog" gives "%big%dog%". If every word is one character the pattern stays "",
            // which matches only empty content.
            List<String> longWords = new ArrayList<String>();
            for (int i = 0; i < words.length; i++)
                if (words[i].length() > 1)
                    longWords.add(words[i]);
            pattern = "";
            for (int i = 0; i < longWords.size(); i++) {
                if (i == 0)
                    pattern += "%" + longWords.get(i) + "%";
                else
                    pattern += longWords.get(i) + "%";
            }
            App.logError("tosearch: " + pattern);
        }
        String cContent;
        String lvl1, lvl2, lvl3;
        int cId;
        String cTitle;

        List<BookItem> bList = new ArrayList<BookItem>();
        Cursor c = database.rawQuery(query, new String[]{pattern});
        if (c.getCount() == 0) {
            c.close();
            return bList;
        }

        for (int i = 0; i < c.getCount(); i++) {
            c.moveToPosition(i);
            cId = c.getInt(0);
            lvl1 = c.getString(1);
            lvl2 = c.getString(2);
            lvl3 = c.getString(3);
            String lvl4 = c.getString(4);
            if (!lvl2.equals("-")) lvl1 += "-" + lvl2;
            if (!lvl3.equals("-")) lvl1 += "-" + lvl3;
            if (!lvl4.equals("-")) lvl1 += "-" + lvl4;
            cTitle = c.getString(5);
            cContent = "";
            if (c.getString(6) != null) {
                if ((c.getString(6)).trim().length() < 1) cContent = "";
                else cContent = c.getString(6);
            }
            bList.add(new BookItem(cId, lvl1, cTitle, cContent));
        }
        c.close();
        return bList;
    }

    /**
     * Writes 0 to fav, which isFavorite reads as not a favorite and getFavorites does not match.
     */
    public void removeFavorite(int bookID) {
        ContentValues cv = new ContentValues();
        cv.put("fav", 0);
        database.update("contenttb", cv, "id=" + bookID, null);
    }

    /**
     * Reads the value by column index 2 of the settings row whose datakey equals key. A row with
     * that key must exist, since position 0 is read without a check.
     */
    public String getSetting(String key) {
        String query = "select * from settings where datakey = '" + key + "'";
        String data = "";
        Cursor c = database.rawQuery(query, null);
        c.moveToPosition(0);
        data = c.getString(2);
        c.close();
        return data;
    }

    /**
     * Returns true only when fav, column index 7, reads as exactly 1. The id must exist, because
     * the first row is read without a check.
     */
    public boolean isFavorite(int bID) {
        String query = "select * from contenttb where id='" + bID + "'";

        Cursor c = database.rawQuery(query, null);
        int fav;
        c.moveToFirst();
        fav = c.getInt(7);
        c.close();
        if (fav == 1) return true;
        else return false;
    }

}
