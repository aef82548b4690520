/*
 * Keeps the screen's list of favorite items in step with the database and opens a tapped item in
 * the reader. onCreate chooses the light or dark layout, opens the database helper and builds the
 * adapter over the still-empty items list. Each onResume clears itemOpened, refills items through
 * loadFavorites and resumes the background sound. Tapping a row or going back sets itemOpened
 * first, and onPause passes that flag to App.pauseBackgroundSound.
 */
package com.pririro.book;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pririro.book.adapter.BookListAdapter;
import com.pririro.book.lib.App;
import com.pririro.book.lib.DatabaseHelper;
import com.pririro.book.lib.TextViewPlus;
import com.pririro.book.model.BookItem;
import com.pririro.book4inapp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The items marked as favorite; the list is read again on every resume, so an item unmarked in
 * the reader is gone on return.
 */
public class Favorites extends AppCompatActivity {

    RecyclerView listView;
    TextViewPlus notFoundText;
    BookListAdapter adapter;
    DatabaseHelper dbHelper;
    /**
     * Holds the rows the adapter shows; it changes only through clear and addAll in loadFavorites,
     * and the click listener reads it by adapter position.
     */
    List<BookItem> items = new ArrayList<>();
    /**
     * Set to 0 for the light layout and 1 for the dark one in onCreate.
     */
    int themeMode = 0;
    /**
     * True from the moment a row or back is used until the next onResume, so the onPause that
     * follows knows the user is moving to another screen of the app.
     */
    boolean itemOpened = false;

    private void loadFavorites() {
        // Clearing first keeps repeated resumes from adding the same favorites twice.
        items.clear();
        List<BookItem> favorites = dbHelper.getFavorites();
        // A null result is the only case that shows the not-found text; items then stays empty
        // after the clear.
        if (favorites == null) {
            notFoundText.setVisibility(View.VISIBLE);
        } else {
            notFoundText.setVisibility(View.GONE);
            items.addAll(favorites);
        }
        // Called in both branches, so a list emptied by the clear is also emptied on screen.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!Settings_Activity.isNightMode(this)) {
            setContentView(R.layout.favorites);
            themeMode = 0;
        } else {
            App.applyStatusBarColor(this);
            setContentView(R.layout.favorites_dark);
            themeMode = 1;
        }
        dbHelper = new DatabaseHelper(this);
        listView = (RecyclerView) findViewById(R.id.recylerview);
        notFoundText = (TextViewPlus) findViewById(R.id.not_found);

        // items is still empty here and is first filled by onResume; the status string comes from
        // the setting "p", run through ShowContent.decrypt.
        adapter = new BookListAdapter(items, this, false, ShowContent.decrypt(dbHelper.getSetting("p"), this));
        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.setAdapter(adapter);
        adapter.setListener(new BookListAdapter.BookItemClickListener() {
            @Override
            public void onItemClick(int p) {
                // Set before startActivity, because the onPause that the new screen causes reads
                // this flag.
                itemOpened = true;
                Intent intent = new Intent(getApplicationContext(), ShowContent.class);
                intent.putExtra("id", items.get(p).getId());
                intent.putExtra("fav_or_search", true);
                startActivity(intent);
            }
        });
        findViewById(R.id.back_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Marked as well, so returning to the previous screen counts as staying inside the app.
        itemOpened = true;
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The helper belongs to this activity and is closed once, after the activity ends.
        dbHelper.close();
    }

    @Override
    protected void onPause() {
        super.onPause();
        App.pauseBackgroundSound(itemOpened, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        itemOpened = false;
        loadFavorites();
        App.resumeBackgroundSound(this);
    }
}
