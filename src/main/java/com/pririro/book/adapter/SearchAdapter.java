/*
 * Shows search results as list rows and either highlights the query in each title or reports how
 * often it occurs in the content, depending on titleOnly. Layout choice, title image, has-more
 * icon and lock state work as in the book list, except that a lock entry also covers items whose
 * arrange value extends its id after a '-'. Counting uses literal regex matching, while
 * highlighting uses repeated indexOf scans with background spans. Clicks are passed on as the
 * bound position to the listener from setListener.
 */
package com.pririro.book.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pririro.book.Settings_Activity;
import com.pririro.book.model.BookItem;
import com.pririro.book.lib.App;
import com.pririro.book.lib.TextViewPlus;
import com.pririro.book4inapp.R;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.SearchViewHolder> {

    private Context context;

    private SearchItemClickListener listener;

    private List<BookItem> items = null;
    private String query = null;
    /**
     * Fixed per adapter: true highlights matches in titles, false shows match counts for the
     * content.
     */
    private boolean titleOnly;
    private String statusList;

    public SearchAdapter(List<BookItem> items, Context context, String query, boolean titleOnly, String statusList) {
        this.items = items;
        this.context = context;
        this.query = query;
        this.titleOnly = titleOnly;
        this.statusList = statusList;
    }



    /**
     * Pattern.LITERAL treats regex symbols in the query as plain text. Matches are counted without
     * overlap, so "aaaa" with "aa" gives 2, not 3.
     */
    private int countMatches(String str, String reg) {
        Pattern p = Pattern.compile(reg, Pattern.LITERAL);
        Matcher m = p.matcher(str);
        int count = 0;
        while (m.find()){
            count ++;
        }
        return count;
    }

    /**
     * The SpannableString is built from the view's current text and keeps spans that are already
     * there, so calling this once per word adds up the highlights. Each search resumes after the
     * end of the previous match, so overlapping occurrences are marked only once.
     */
    private void highlightMatches(TextView textView, String query) {
        SpannableString ss = new SpannableString(textView.getText());

        int highlightColor;

        if (!Settings_Activity.isNightMode(context)) {
            highlightColor = context.getResources().getColor(R.color.search_highlight_color);
        } else {
            highlightColor = context.getResources().getColor(R.color.search_highlight_color_dark);
        }

        int oc = ss.toString().indexOf(query);//index of the match
        while (oc > -1) {
            ss.setSpan(new BackgroundColorSpan(highlightColor), oc, oc + query.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            oc = ss.toString().indexOf(query, oc + query.length());
        }
        textView.setText(ss);

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public SearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (!Settings_Activity.isNightMode(context)) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item, parent, false);
            return new SearchViewHolder(view);
        } else {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_dark, parent, false);
            return new SearchViewHolder(view);
        }
    }

    public void setListener(SearchItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(final SearchViewHolder holder, final int position) {
        holder.title.setText(items.get(position).getTitle());

        // If the whole query appears in the title, only that is highlighted. Otherwise each word
        // is highlighted on its own, so "red book" marks "red" and "book" wherever they occur
        // separately.
        if (titleOnly) {
            if (items.get(position).getTitle().contains(query)) {
                highlightMatches(holder.title, query);
            } else {
                String[] words = query.split(" ");
                for (int i = 0; i < words.length; i++) {
                    if (words[i].length() > 1) {//skip empty and single-character words
                        highlightMatches(holder.title, words[i]);
                    }
                }
            }
        } else {
            // Counts the count lines shown across both info views, so the exact-match line uses up
            // one of the three allowed lines.
            int infoLineCount = 0;
            // Recycled holders keep their earlier visibility, so both count lines are hidden
            // before being decided again.
            holder.exactMatchInfo.setVisibility(View.GONE);
            holder.matchInfo.setVisibility(View.GONE);
            if (items.get(position).getContent().contains(query)) {
                String num = countMatches(items.get(position).getContent(), query) + " بار \"" + query +"\" یافت شد";
                holder.exactMatchInfo.setVisibility(View.VISIBLE);
                holder.exactMatchInfo.setText(num);
                infoLineCount++;
            }
            // Per-word counts are added only for multi-word queries, and a word's line is shown
            // even when its count is 0.
            if (query.contains(" ")) {
                String wordCounts = "";
                String[] words = query.split(" ");
                for (int i = 0; i < words.length; i++) {
                    if (words[i].length() > 1) {//skip empty and single-character words
                        int num = countMatches(items.get(position).getContent(), words[i]);
                        if (wordCounts.equals("")) {
                            wordCounts += num + " بار " + "\"" + words[i] + "\"" + " یافت شد";
                            infoLineCount++;
                        } else if (infoLineCount >= 3) {
                            wordCounts += "\n";
                            wordCounts += "...";
                            break;
                        } else {
                            wordCounts += "\n";
                            wordCounts += num + " بار " + "\"" + words[i] + "\"" + " یافت شد";
                            infoLineCount++;
                        }
                    }
                }
                if (!wordCounts.equals("")) {
                    holder.matchInfo.setVisibility(View.VISIBLE);
                    holder.matchInfo.setText(wordCounts);
                }
            }
        }

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.onItemClick(position);
            }
        });
        // A result of 0 means no image was found, so the tag drawable is used; setting an image in
        // both branches replaces what a recycled holder showed.
        int titleImageId = App.findMipmapId(context, items.get(position).getArrange());
        if (titleImageId != 0) {
            holder.titleImage.setImageResource(titleImageId);
        } else {
            holder.titleImage.setImageResource(R.drawable.tag);
        }

        if (App.hasMoreIconEnabled) {
            // The "has more" icon shows only for items with empty content, and only when
            // hasMoreIconEnabled is on. If it is off, the icon keeps whatever state the recycled
            // holder had.
            if (items.get(position).getContent().equals("")) {
                holder.hasMoreIcon.setVisibility(View.VISIBLE);
            } else {
                holder.hasMoreIcon.setVisibility(View.GONE);
            }
        }
        // Clearing all three views first means items with no matching entry show no lock state,
        // and a recycled holder's icons are reset.
        holder.coverLayout.setVisibility(View.GONE);
        holder.lockIcon.setVisibility(View.GONE);
        holder.unlockIcon.setVisibility(View.GONE);
        // statusList holds entries split by "!#", each "id==status". An entry with no "==" leaves
        // entryParts with one element, and entryParts[1] throws ArrayIndexOutOfBoundsException.
        String[] entries = statusList.split("!#");
        boolean found = false;
        boolean status = false;
        // The first entry that matches decides. For "12==done", an item arranged "12" matches
        // exactly, "12-3" matches through the '-' rule, and "123" does not match, so the scan goes
        // on to later entries.
        for (int j = 0; j < entries.length; j++) {
            String[] entryParts = entries[j].split("==");
            String titleId = entryParts[0].trim();
            String titleStatus = entryParts[1].trim();
            String currentBook = items.get(position).getArrange();
            if (!titleId.equals(currentBook) && !currentBook.startsWith(titleId)) {
                continue;
            }
            if (titleId.equals(currentBook)) {
                found = true;
                if (titleStatus.equals("done")) {
                    status = true;
                } else {
                    status = false;
                }
                break;
            }
            else {//currentBook starts with titleId
                // The part of the item's id after the entry id; only a leading '-' counts as a
                // match, and the value is sent to the error log.
                String rest = currentBook.substring(titleId.length(), currentBook.length());
                App.logError("rest after prefix: " + rest);

                if (rest.startsWith("-")) {
                    found = true;
                    if (titleStatus.equals("done")) {
                        status = true;
                    } else {
                        status = false;
                    }
                    break;
                }
                //now we have to search again
            }
        }
        if (found) {
            // "alldone" anywhere in statusList unlocks every item that has a matching entry; items
            // without one still show nothing.
            if (statusList.contains("alldone") || status) {
                holder.unlockIcon.setVisibility(View.VISIBLE);
            } else {
                holder.coverLayout.setVisibility(View.VISIBLE);
                holder.lockIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onBindViewHolder(final SearchViewHolder holder, int position, List<Object> payloads) {
        // The default implementation calls the two-argument bind, so payloads are ignored and each
        // update rebinds fully.
        super.onBindViewHolder(holder, position, payloads);
    }

    /**
     * Besides the book-row views, this holder has two count lines that only the content mode
     * fills; both list layouts must define all of these ids.
     */
    public static class SearchViewHolder extends RecyclerView.ViewHolder {

        public TextViewPlus title;
        public TextViewPlus exactMatchInfo;
        public TextViewPlus matchInfo;
        public ImageView titleImage;//title image
        public ImageView hasMoreIcon;
        public LinearLayout itemLayout;
        public ImageView lockIcon;
        public ImageView unlockIcon;
        public LinearLayout coverLayout;

        public SearchViewHolder(View itemView) {
            super(itemView);

            title = (TextViewPlus) itemView.findViewById(R.id.Title_of_lv_items);
            exactMatchInfo = (TextViewPlus) itemView.findViewById(R.id.search_res_exact);
            matchInfo = (TextViewPlus) itemView.findViewById(R.id.search_res);
            titleImage = (ImageView) itemView.findViewById(R.id.titleimage);
            hasMoreIcon = (ImageView) itemView.findViewById(R.id.has_more);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.item_view);
            lockIcon = (ImageView) itemView.findViewById(R.id.lockimage);
            unlockIcon = (ImageView) itemView.findViewById(R.id.unlockimage);
            coverLayout = (LinearLayout) itemView.findViewById(R.id.parde);
        }
    }

    public interface SearchItemClickListener {
        void onItemClick(int position);
    }

}
