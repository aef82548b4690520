/*
 * Searches book items by title or by content, lists the hits in a RecyclerView, and sends a tapped
 * hit to its content screen, to SeasonMenu or to the purchase screen. The done button and the
 * keyboard's done action call runSearch(true). Tab taps call runSearch(false). runSearch checks
 * the typed text, then calls searchContent or searchTitles depending on leftTabSelected. Both
 * search methods build a new SearchAdapter over the shared results list, clear that list, and
 * install the click handler through setResultClickHandler. Content search then hands its work to
 * loadSearchResults through a Handler post. onResume recreates the activity when night mode has
 * changed since onCreate.
 */
package com.pririro.book;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pririro.book.adapter.SearchAdapter;
import com.pririro.book.model.BookItem;
import com.pririro.book.lib.App;
import com.pririro.book.lib.DatabaseHelper;
import com.pririro.book.lib.TextViewPlus;
import com.pririro.book4inapp.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Search_all extends AppCompatActivity {

    RecyclerView recyclerView;
    SearchAdapter adapter;

    TextViewPlus notFoundText, leftText, rightText;
    ProgressBar loadingBar;
    EditText searchInput;
    LinearLayout leftLayout, rightLayout;
    /**
     * leftTabSelected true means content search and false means title search; it starts false.
     * itemOpened is set true just before another screen is started, and onPause passes it to
     * App.pauseBackgroundSound.
     */
    boolean leftTabSelected, itemOpened;

    DatabaseHelper dbHelper;
    Context context;

    /**
     * Passed to every new SearchAdapter, then cleared and refilled in place by each search. The
     * position p given to the click handler indexes into this list.
     */
    private List<BookItem> results = new ArrayList<>();

    /**
     * Set by the click handler when a matching entry id is a proper prefix of the tapped item's
     * arrange. openPurchase uses it once and then resets it to "".
     */
    String pendingArrange = "";
    /**
     * 0 for the light layout and 1 for the dark one, as chosen in onCreate; onResume compares it
     * with the current night mode.
     */
    int themeMode = 0;
    ImageView doneButton;

    /**
     * Partitions the list in place. Items whose content contains the whole query are swapped to
     * the front and keep their relative order, while non-matches may be reordered. Example:
     * contents [A no, B yes, C no, D yes]. At j=1, B swaps with index 0 to give [B,A,C,D], i=1. At
     * j=3, D swaps with index 1 to give [B,D,C,A]. The same list object is returned.
     */
    private List<BookItem> moveMatchesFirst(List<BookItem> list, String query) {
        int i = 0;
        for (int j = 0; j < list.size(); j++) {
            if (list.get(j).getContent().contains(query)) {
                if (j != i) Collections.swap(list, j, i);
                i++;
            }
        }
        return list;
    }

    /**
     * The purchase screen gets the item's title and, as "arrenge", either the prefix id held in
     * pendingArrange or else the item's own arrange. Clearing pendingArrange afterwards keeps the
     * value from carrying over to a later tap.
     */
    private void openPurchase(BookItem item) {
        Intent intent = new Intent(context, Purchease.class);
        intent.putExtra("title", item.getTitle());
        if (pendingArrange.equals("")) intent.putExtra("arrenge", item.getArrange());
        else {
            intent.putExtra("arrenge", pendingArrange);
            pendingArrange = "";
        }
        startActivity(intent);
    }

    /**
     * Items with empty content are treated as menu nodes and go to the purchase screen or to
     * SeasonMenu. Every other item opens ShowContent. openAtText and queryText are captured by the
     * listener, so each search installs its own handler.
     */
    private void setResultClickHandler(final boolean openAtText, final String queryText) {
        adapter.setListener(new SearchAdapter.SearchItemClickListener() {
            @Override
            public void onItemClick(int p) {
                if (results.get(p).getContent().equals("")) {
                    itemOpened = true;
                    String data = ShowContent.decrypt(dbHelper.getSetting("p"), context);
                    // Entries are separated by "!#", each one is "arrange==status"
                    String[] strings = data.split("!#");

                    boolean needPurchase = false;
                    boolean isDone = false;

                    for (String str : strings) {
                        // Assumes every entry has a status after "=="; sp[1] is read without a
                        // length check.
                        String[] sp = str.split("==");
                        String id = sp[0].trim();
                        String status = sp[1].trim();
                        String targetId = results.get(p).getArrange();

                        // The first entry whose id equals the item's arrange, or is a prefix of
                        // it, decides the outcome, and the loop stops there. Example: entry
                        // "12==done" and target "1203" give a prefix match, so isDone is true and
                        // pendingArrange becomes "12".
                        if (id.equals(targetId) || targetId.startsWith(id)) {
                            isDone = status.equals("done");
                            // Only a prefix match that is not an exact match records
                            // pendingArrange, so the purchase screen then receives the matched
                            // entry's id instead of the item's own arrange.
                            if (!targetId.equals(id) && targetId.startsWith(id)) pendingArrange = id;
                            needPurchase = true;
                            break;
                        }
                    }

                    // The purchase screen opens only when an entry matched, the data has no
                    // "alldone", and that entry's status is not "done". In every other case,
                    // including no matching entry, the sub-menu opens.
                    if (needPurchase && !data.contains("alldone") && !isDone)
                        openPurchase(results.get(p));
                    else openSeasons(p);
                } else {
                    itemOpened = true;
                    // Sends the item id with fav_or_search set to true. search_in_text is added
                    // only for content searches, because title searches pass openAtText as false.
                    Intent contentIntent = new Intent(getApplicationContext(), ShowContent.class);
                    int idToSend = results.get(p).getId();
                    App.logError("ID to send" + idToSend);
                    contentIntent.putExtra("id", idToSend);
                    contentIntent.putExtra("fav_or_search", true);
                    if (openAtText) contentIntent.putExtra("search_in_text", queryText);
                    startActivity(contentIntent);
                }
            }
        });
    }

    /**
     * SeasonMenu starts at this arrange and shows the title in place of its root level.
     */
    private void openSeasons(int p) {
        Intent seasons = new Intent(getApplicationContext(), SeasonMenu.class);
        String idToSend = results.get(p).getArrange();
        App.logError("ID to send" + idToSend);
        seasons.putExtra("arrenge", idToSend);
        seasons.putExtra("arrenge_name", results.get(p).getTitle());
        startActivity(seasons);
    }

    /**
     * Matches among the encrypted "code==" items come first, then the plain content matches are
     * appended. The two queries exclude each other, so no item appears twice.
     */
    private void loadSearchResults(String queryText) {
        // Matches are collected in tempResults first, so results is touched only when something
        // was found; otherwise notFoundText is shown.
        List<BookItem> codedResults, plainResults, tempResults = new ArrayList<>();
        codedResults = dbHelper.getCodeItems();
        plainResults = dbHelper.searchContent(queryText);
        // A null from getCodeItems is treated as no rows. searchContent never returns null, so its
        // result is used without a check.
        if (codedResults == null) codedResults = new ArrayList<BookItem>();

        for (int i = 0; i < codedResults.size(); i++) {
            // The decrypted text replaces the item's content on the object itself. This lets
            // moveMatchesFirst and the click handler's empty-content check see plain text.
            String tempContent = ShowContent.decrypt(codedResults.get(i).getContent(), context);
            codedResults.get(i).setContent(tempContent);
            if (tempContent.contains(queryText)) {
                App.logError("text_to_search exactly matched: " + codedResults.get(i).getTitle());
                tempResults.add(codedResults.get(i));
            } else if (queryText.contains(" ")) {
                String[] str2Search = queryText.split(" ");
                List<String> strings = new ArrayList<>();
                for (int j = 0; j < str2Search.length; j++) if (str2Search[j].length() > 1) strings.add(str2Search[j]);
                boolean isOk = true;
                for (int k = 0; k < strings.size(); k++) {
                    if (!tempContent.contains(strings.get(k))) {
                        isOk = false;
                        break;
                    }
                }
                if (isOk) {
                    App.logError("text_to_search splited and finded: " + codedResults.get(i).getTitle());
                    tempResults.add(codedResults.get(i));
                }
            }
        }

        if (plainResults.size() > 0) tempResults.addAll(plainResults);

        // Applies to both coded and plain hits: items containing the exact multi-word phrase are
        // moved ahead of those that matched only word by word.
        if (queryText.contains(" ") && tempResults.size() > 0) tempResults = moveMatchesFirst(tempResults, queryText);

        // results was already cleared by searchContent, so the list stays empty here.
        if (tempResults.size() == 0) {
            loadingBar.setVisibility(View.GONE);
            notFoundText.setVisibility(View.VISIBLE);
        } else {
            results.addAll(tempResults);
            adapter.notifyDataSetChanged();
            loadingBar.setVisibility(View.GONE);
        }
    }

    /**
     * When nothing has focus, a new unattached View supplies the token. Any exception from the
     * hide call is swallowed.
     */
    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View viewToHide = getCurrentFocus();
        if (viewToHide == null) viewToHide = new View(this);
        try {
            inputMethodManager.hideSoftInputFromWindow(viewToHide.getWindowToken(), 0);
        } catch (Exception ignored) {
        }
    }

    /**
     * Passes false as the adapter flag, where title search passes true. The actual search is
     * posted 10 ms later through a Handler made on this thread, so it still runs on the main
     * thread, after the visibility changes below.
     */
    public void searchContent(final String queryText) {
        adapter = new SearchAdapter(results, context, queryText, false, ShowContent.decrypt(dbHelper.getSetting("p"), context));
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        setResultClickHandler(true, queryText);
        loadingBar.setVisibility(View.VISIBLE);
        notFoundText.setVisibility(View.GONE);
        results.clear();

        new Handler().postDelayed(new Runnable() {
            public void run() {
                loadSearchResults(queryText);
            }
        }, 10);
    }

    /**
     * Runs synchronously. Only a null from searchByTitle shows notFoundText; an empty list leaves
     * the screen blank with the bar hidden.
     */
    public void searchTitles(final String query) {
        adapter = new SearchAdapter(results, context, query, true, ShowContent.decrypt(dbHelper.getSetting("p"), context));
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        setResultClickHandler(false, query);
        loadingBar.setVisibility(View.VISIBLE);
        notFoundText.setVisibility(View.GONE);
        results.clear();

        List<BookItem> titleResults = dbHelper.searchByTitle(query);
        if (titleResults == null) {
            loadingBar.setVisibility(View.GONE);
            notFoundText.setVisibility(View.VISIBLE);
        } else {
            results.addAll(titleResults);
            adapter.notifyDataSetChanged();
            loadingBar.setVisibility(View.GONE);
        }
    }

    /**
     * hide is true for an explicit submit: the keyboard is hidden and a toast explains any
     * rejection. hide is false for tab switches, where invalid input returns silently. Text is
     * rejected when empty after trimming, when shorter than 3 characters after trimming, or when
     * no space-separated word is longer than one character. For example, "a b c" passes the length
     * check but is rejected because every word is one character.
     */
    public void runSearch(boolean hide) {
        if (hide) hideKeyboard();

        if (searchInput.getText().toString().trim().matches("")) {
            if (!hide) return;
            App.showToast(context, "لطفا متن جستجو را وارد کنید");
        } else if (searchInput.getText().toString().trim().length() < 3) {
            if (!hide) return;
            App.showToast(context, "ورود حداقل 3 حرف برای جستجو لازم است");
        } else {
            // The untrimmed text is searched, so leading or trailing spaces stay in the query and
            // make queryText.contains(" ") true in loadSearchResults.
            String target = searchInput.getText().toString();
            String[] splited = target.split(" ");
            boolean hasMeaning = false;
            for (int i = 0; i < splited.length; i++) if (splited[i].length() > 1) hasMeaning = true;

            if (!hasMeaning) {
                if (!hide) return;
                App.showToast(context, "لطفا حداقل یه کلمه بامعنی وارد کنید");
            } else {
                if (leftTabSelected) searchContent(target);
                else searchTitles(target);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Night mode picks the dark layout and status bar color; themeMode records the choice for
        // onResume.
        if (!Settings_Activity.isNightMode(this)) {
            setContentView(R.layout.sreach_all);
            themeMode = 0;
        } else {
            App.applyStatusBarColor(this);
            setContentView(R.layout.sreach_all_dark);
            themeMode = 1;
        }

        itemOpened = false;
        dbHelper = new DatabaseHelper(this);
        context = this;
        leftTabSelected = false;

        doneButton = (ImageView) findViewById(R.id.done);
        recyclerView = (RecyclerView) findViewById(R.id.recylerview);
        leftLayout = (LinearLayout) findViewById(R.id.left_l);
        leftText = (TextViewPlus) findViewById(R.id.left_t);
        rightLayout = (LinearLayout) findViewById(R.id.right_l);
        rightText = (TextViewPlus) findViewById(R.id.right_t);
        loadingBar = (ProgressBar) findViewById(R.id.loading);
        notFoundText = (TextViewPlus) findViewById(R.id.not_found);
        searchInput = (EditText) findViewById(R.id.inputSearch);

        if (!Settings_Activity.isNightMode(context)) leftLayout.setBackgroundResource(R.drawable.search_selector_left);
        else leftLayout.setBackgroundResource(R.drawable.search_selector_left_dark);

        // The right tab (title search) starts selected, matching leftTabSelected being false.
        rightLayout.setBackgroundResource(R.drawable.search_selector_right_selected);
        rightText.setTextColor(ContextCompat.getColor(context, R.color.text_light));
        leftText.setTextColor(ContextCompat.getColor(context, R.color.text_middle));

        // Selecting the content tab re-runs the search on the current text without showing toasts.
        leftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leftTabSelected = true;
                leftLayout.setBackgroundResource(R.drawable.search_selector_left_selected);
                if (!Settings_Activity.isNightMode(context)) rightLayout.setBackgroundResource(R.drawable.search_selector_right);
                else rightLayout.setBackgroundResource(R.drawable.search_selector_right_dark);

                rightText.setTextColor(ContextCompat.getColor(context, R.color.text_middle));
                leftText.setTextColor(ContextCompat.getColor(context, R.color.text_light));
                runSearch(false);
            }
        });

        rightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leftTabSelected = false;
                if (!Settings_Activity.isNightMode(context)) leftLayout.setBackgroundResource(R.drawable.search_selector_left);
                else leftLayout.setBackgroundResource(R.drawable.search_selector_left_dark);

                rightLayout.setBackgroundResource(R.drawable.search_selector_right_selected);
                rightText.setTextColor(ContextCompat.getColor(context, R.color.text_light));
                leftText.setTextColor(ContextCompat.getColor(context, R.color.text_middle));
                runSearch(false);
            }
        });

        notFoundText.setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the done action is consumed; other editor actions fall through to default
                // handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    runSearch(true);
                    return true;
                }
                return false;
            }
        });
        searchInput.setTypeface(App.regularFont);

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runSearch(true);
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

    /**
     * When night mode changed while the screen was away, recreate reloads it with the matching
     * layout. adapter stays null until the first search, and the try swallows the resulting
     * exception.
     */
    @Override
    protected void onResume() {
        super.onResume();
        boolean nightMode = Settings_Activity.isNightMode(this);
        int currentMode = nightMode ? 1 : 0;
        if (themeMode != currentMode) recreate();
        App.resumeBackgroundSound(this);
        try {
            adapter.notifyDataSetChanged();
        } catch (Exception ignored) {
        }
    }
}
