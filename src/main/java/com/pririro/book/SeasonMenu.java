/*
 * Shows a hierarchy of book items level by level, as a list or a right-to-left grid, and keeps a
 * history stack of the levels visited. onCreate starts at path "0", or at the "arrenge" extra sent
 * by a caller such as Search_all, and pushes that level as the bottom history entry. Tapping a
 * node with empty content opens Purchease or descends through openSubMenu, which pushes onto
 * history; other items open ShowContent. System back and the back arrow both call goBack, which
 * pops one level or, at the bottom, exits through confirmExit or finish depending on
 * App.seasonMenuIsHome. onResume recreates the activity after a theme change or when App.isLoaded
 * is set.
 */
package com.pririro.book;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.pririro.book.adapter.BookListAdapter;
import com.pririro.book.model.BookItem;
import com.pririro.book.lib.App;
import com.pririro.book.lib.BackgroundSoundService;
import com.pririro.book.lib.DatabaseHelper;
import com.pririro.book.lib.RtlGridLayoutManager;
import com.pririro.book.lib.TextViewPlus;
import com.pririro.book4inapp.R;

import java.util.ArrayList;
import java.util.List;

public class SeasonMenu extends AppCompatActivity {

    RecyclerView listView;
    RecyclerView gridView;
    TextViewPlus titleText;
    BookListAdapter adapter;
    /**
     * The starting arrange from the intent, or "" when none was sent. openSubMenu's local variable
     * of the same name does not change it.
     */
    String arrangeId;
    DatabaseHelper dbHelper;
    Context context;
    List<Integer> pageIds;
    FrameLayout contentFrame;
    ProgressBar loadingBar;
    ImageView favsButton, searchButton, backArrow;
    Animation slideInLeft, slideInRight;
    /**
     * Stack of levels, each a BookItem holding an arrange and a title. The first entry is the
     * starting level and the last is the level on screen, so a size of 1 means the user is at the
     * bottom.
     */
    private List<BookItem> history = new ArrayList<>();
    /**
     * The adapter is built over this list, and openSubMenu and goBack clear and refill it in
     * place.
     */
    List<BookItem> items = new ArrayList<>();
    int themeMode = 0;
    /**
     * True for 2000 ms after the first bottom-level back press in double-press mode.
     */
    boolean exitPending = false;
    boolean itemOpened = false;

    /**
     * Unlike the search screen, this always sends the item's own arrange.
     */
    private void openPurchase(BookItem item) {
        Intent intent = new Intent(context, Purchease.class);
        intent.putExtra("title", item.getTitle());
        intent.putExtra("arrenge", item.getArrange());
        startActivity(intent);
    }

    /**
     * When seasonMenuIsHome, leaving the bottom level swaps the favorites and search buttons for
     * the back arrow. The tapped item's arrange and title are read before items is cleared,
     * because p indexes the old contents. The loading bar is shown and hidden within this call.
     */
    private void openSubMenu(int p) {
        if (App.seasonMenuIsHome) {
            backArrow.setVisibility(View.VISIBLE);
            favsButton.setVisibility(View.GONE);
            searchButton.setVisibility(View.GONE);
        }

        titleText.setText(items.get(p).getTitle());
        contentFrame.setVisibility(View.GONE);
        String arrangeId = items.get(p).getArrange();
        BookItem navItem = new BookItem(1, arrangeId, items.get(p).getTitle(), "");
        history.add(navItem);
        items.clear();
        // Loads the children of the tapped node and slides them in from the left.
        items.addAll(dbHelper.getItemsByPath(arrangeId));
        adapter.notifyDataSetChanged();
        contentFrame.setVisibility(View.VISIBLE);
        loadingBar.setVisibility(View.VISIBLE);
        contentFrame.startAnimation(slideInLeft);
        loadingBar.setVisibility(View.GONE);
    }

    private void goBack() {
        // At the bottom level, back leaves the screen. When seasonMenuIsHome, that means the exit
        // flow; otherwise the activity just finishes.
        if (history.size() == 1) {
            if (App.seasonMenuIsHome) confirmExit();
            else {
                itemOpened = true;
                finish();
            }
            return;
        }

        contentFrame.setVisibility(View.GONE);
        // The level to show is the second-to-last entry; the current one is popped only after the
        // reload. Example: history [A, B, C] reloads B and then becomes [A, B].
        String prevArrange = history.get(history.size() - 2).getArrange();
        titleText.setText(history.get(history.size() - 2).getTitle());
        App.logError("Prev = " + prevArrange);
        items.clear();
        items.addAll(dbHelper.getItemsByPath(prevArrange));
        adapter.notifyDataSetChanged();
        contentFrame.setVisibility(View.VISIBLE);
        loadingBar.setVisibility(View.VISIBLE);
        contentFrame.startAnimation(slideInRight);
        loadingBar.setVisibility(View.GONE);
        history.remove(history.size() - 1);

        // Returning to the bottom level on the home screen restores the favorites and search
        // buttons.
        if (App.seasonMenuIsHome && history.size() == 1) {
            backArrow.setVisibility(View.GONE);
            favsButton.setVisibility(View.VISIBLE);
            searchButton.setVisibility(View.VISIBLE);
        }
    }

    private void confirmExit() {
        // Double press to exit: a second back within 2000 ms closes the task and stops the sound
        // service.
        if (App.doublePressToExit) {
            if (exitPending) {
                // finishAffinity needs API 16 or later; older versions only finish this activity.
                // Both branches stop BackgroundSoundService.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    finishAffinity();
                    stopService(new Intent(this, BackgroundSoundService.class));
                } else {
                    finish();
                    stopService(new Intent(this, BackgroundSoundService.class));
                }
                return;
            }

            exitPending = true;
            Toast.makeText(this, getResources().getString(R.string.exittoast), Toast.LENGTH_SHORT).show();
            // Resetting the flag means a later single press warns again instead of exiting.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitPending = false;
                }
            }, 2000);
        } else {
            // In dialog mode, exiting happens only when the positive button is tapped.
            exitPending = false;
            AlertDialog.Builder alert;
            // The device's light or dark dialog theme follows the day or night mode.
            if (!Settings_Activity.isNightMode(this)) alert = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            else alert = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);

            alert.setMessage("تایید خروج؟");
            alert.setPositiveButton("بله", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        finishAffinity();
                        stopService(new Intent(SeasonMenu.this, BackgroundSoundService.class));
                    } else {
                        finish();
                        stopService(new Intent(SeasonMenu.this, BackgroundSoundService.class));
                    }
                }
            });
            // A null listener lets the negative button just dismiss the dialog.
            alert.setNegativeButton("خیر", null);
            alert.show();
        }
    }

    /**
     * Must run after setContentView and before any of these views are used in onCreate.
     */
    private void bindViews() {
        backArrow = (ImageView) findViewById(R.id.back_arrow);
        favsButton = (ImageView) findViewById(R.id.favs);
        searchButton = (ImageView) findViewById(R.id.search);
        listView = (RecyclerView) findViewById(R.id.recylerview);
        gridView = (RecyclerView) findViewById(R.id.recyclerView_grid);
        titleText = (TextViewPlus) findViewById(R.id.screentitle);
        loadingBar = (ProgressBar) findViewById(R.id.progressBar);
        contentFrame = (FrameLayout) findViewById(R.id.mainframelayout);
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!Settings_Activity.isNightMode(this)) {
            setContentView(R.layout.season_menu);
            themeMode = 0;
        } else {
            App.applyStatusBarColor(this);
            setContentView(R.layout.season_menu_dark);
            themeMode = 1;
        }

        context = this;
        Intent i = getIntent();
        String arrangeName = "";
        // With no "arrenge" extra, arrangeId becomes "" and the screen starts at root path "0".
        if (i.hasExtra("arrenge")) {
            arrangeId = i.getStringExtra("arrenge");
            arrangeName = i.getStringExtra("arrenge_name");
        } else arrangeId = "";

        pageIds = new ArrayList<>();
        dbHelper = new DatabaseHelper(context);
        BookItem navItem;
        bindViews();

        // The bottom history entry is either root "0", titled with R.string.seasons, or the passed
        // arrange and name. Only the passed case sets titleText here.
        if (arrangeId.equals("")) {
            items = dbHelper.getItemsByPath("0");
            navItem = new BookItem(1, "0", getResources().getString(R.string.seasons), "");
            history.add(navItem);
        } else {
            titleText.setText(arrangeName);
            items = dbHelper.getItemsByPath(arrangeId);
            navItem = new BookItem(1, arrangeId, arrangeName, "");
            history.add(navItem);
        }

        // The header has two modes: the favorites and search buttons, or only a back arrow. At the
        // bottom level, the arrow is shown only when seasonMenuIsHome is false.
        if (App.seasonMenuIsHome) {
            favsButton.setVisibility(View.VISIBLE);
            searchButton.setVisibility(View.VISIBLE);
            backArrow.setVisibility(View.GONE);
        } else {
            favsButton.setVisibility(View.GONE);
            searchButton.setVisibility(View.GONE);
            backArrow.setVisibility(View.VISIBLE);
        }

        favsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, Favorites.class));
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, Search_all.class));
            }
        });

        loadingBar.setVisibility(View.GONE);
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        // In grid mode, a right-to-left grid is used, with a column count taken from the
        // screen width. Otherwise a vertical list is used, and the other view is hidden.
        adapter = new BookListAdapter(items, context, App.gridMenuEnabled, ShowContent.decrypt(dbHelper.getSetting("p"), context));
        if (App.gridMenuEnabled) {
            // App.getScreenWidthUnits supplies the column count.
            int columnCount = App.getScreenWidthUnits(context);
            RtlGridLayoutManager gridLayoutManager = new RtlGridLayoutManager(context, columnCount);
            gridView.setLayoutManager(gridLayoutManager);
            listView.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
            gridView.setItemAnimator(new DefaultItemAnimator());
            gridView.setAdapter(adapter);
        } else {
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            listView.setLayoutManager(layoutManager);
            listView.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
            listView.setItemAnimator(new DefaultItemAnimator());
            listView.setAdapter(adapter);
        }

        slideInLeft = AnimationUtils.loadAnimation(this, R.anim.slide_in_left);
        slideInRight = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
        // Empty content marks a node: the node goes to purchase or to its children. Other items
        // open ShowContent by id.
        adapter.setListener(new BookListAdapter.BookItemClickListener() {
            @Override
            public void onItemClick(int p) {
                if (items.get(p).getContent().equals("")) {
                    String data = ShowContent.decrypt(dbHelper.getSetting("p"), context);
                    // Entries are separated by "!#", each one is "arrange==status"
                    String[] strings = data.split("!#");
                    boolean needPurchase = false;
                    boolean isDone = false;

                    for (String str : strings) {
                        String[] split = str.split("==");
                        String id = split[0].trim();
                        String status = split[1].trim();
                        // Only an exact id match counts here; unlike the search screen there is no
                        // prefix matching. Each entry must have a status after "==", since
                        // split[1] is read without a check.
                        if (id.equals(items.get(p).getArrange())) {
                            if (status.equals("done")) isDone = true;
                            needPurchase = true;
                            break;
                        }
                    }

                    // Purchase opens only when an entry matched, no "alldone" is present, and the
                    // status is not "done". Otherwise, including when no entry matched, the screen
                    // descends.
                    if (needPurchase && !data.contains("alldone") && !isDone) openPurchase(items.get(p));
                    else openSubMenu(p);
                } else {
                    // Marked before ShowContent starts, so onPause passes true to
                    // pauseBackgroundSound.
                    itemOpened = true;
                    Intent contentIntent = new Intent(getApplicationContext(), ShowContent.class);
                    int idToSend = items.get(p).getId();
                    App.logError("ID to send" + idToSend);
                    contentIntent.putExtra("id", idToSend);
                    startActivity(contentIntent);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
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
        boolean nightMode = Settings_Activity.isNightMode(this);
        int currentMode = nightMode ? 1 : 0;
        // Recreates after a night-mode change or when App.isLoaded is set. isLoaded is cleared
        // right after the recreate call, so one set of the flag triggers one recreate.
        if (themeMode != currentMode || App.isLoaded) {
            this.recreate();
            App.isLoaded = false;
        }
        App.resumeBackgroundSound(this);
    }
}
