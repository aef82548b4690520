/*
 * Feeds a RecyclerView with book items, one row or cell per BookItem, using a grid or list layout
 * in a light or dark variant. Each bind sets the title, picks a title image from the item's
 * arrange value, may show a has-more icon, and parses statusList to show a lock, an unlock or
 * neither. Clicks are passed on as the bound position to whatever listener setListener last
 * stored; with no listener, clicks do nothing.
 */
package com.pririro.book.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pririro.book.Settings_Activity;
import com.pririro.book.model.BookItem;
import com.pririro.book.lib.App;
import com.pririro.book.lib.TextViewPlus;
import com.pririro.book4inapp.R;

import java.util.List;

public class BookListAdapter extends RecyclerView.Adapter<BookListAdapter.BookViewHolder> {

    /**
     * Used for the night-mode check and for looking up mipmap images by name.
     */
    private Context context;

    private BookItemClickListener listener;

    /**
     * Must be non-null once constructed, since getItemCount and every bind read it directly.
     */
    private List<BookItem> items = null;
    /**
     * Read only in onCreateViewHolder, so holders that already exist keep the layout they were
     * inflated with.
     */
    private boolean gridMode;
    /**
     * Delimited lock list that is parsed again on every bind instead of being cached.
     */
    private String statusList;

    public BookListAdapter(List<BookItem> items, Context context, boolean gridMode, String statusList) {
        this.items = items;
        this.context = context;
        this.gridMode = gridMode;
        this.statusList = statusList;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public BookViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The viewType is ignored, so all holders from one adapter share one layout; night mode is
        // read when each holder is created, so holders made before a theme change keep the old
        // layout.
        if (gridMode) {
            if (!Settings_Activity.isNightMode(context)) {
                final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item, parent, false);
                return new BookViewHolder(view);
            } else {
                final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_dark, parent, false);
                return new BookViewHolder(view);
            }
        } else {
            if (!Settings_Activity.isNightMode(context)) {
                final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item, parent, false);
                return new BookViewHolder(view);
            } else {
                final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_dark, parent, false);
                return new BookViewHolder(view);
            }
        }
    }

    public void setListener(BookItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(final BookViewHolder holder, final int position) {
        holder.title.setText(items.get(position).getTitle());
        // The position is captured at bind time, so the listener gets the index this holder had
        // when it was last bound.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.onItemClick(position);
            }
        });
        // A result of 0 is treated as no matching image, so the generic tag drawable is used;
        // setting an image in both branches also replaces whatever a recycled holder showed.
        int titleImageId = App.findMipmapId(context, items.get(position).getArrange());
        if (titleImageId != 0) {
            holder.titleImage.setImageResource(titleImageId);
        } else {
            holder.titleImage.setImageResource(R.drawable.tag);
        }

        // The icon is only touched when hasMoreIconEnabled is on. If it is off, a recycled holder
        // keeps its previous icon visibility.
        if (App.hasMoreIconEnabled) {
            if (items.get(position).getContent().equals("")) {
                holder.hasMoreIcon.setVisibility(View.VISIBLE);
            } else {
                holder.hasMoreIcon.setVisibility(View.GONE);
            }
        }
        // All three lock views are cleared first, so an item with no entry in statusList shows
        // none of them and nothing carries over from a recycled holder.
        holder.coverLayout.setVisibility(View.GONE);
        holder.lockIcon.setVisibility(View.GONE);
        holder.unlockIcon.setVisibility(View.GONE);
        // statusList entries are "id==status", split by "!#". Each entry needs "==", or
        // entryParts[1] throws. Unlike SearchAdapter, only exact id matches count here, with no
        // '-' prefix rule.
        String[] entries = statusList.split("!#");
        boolean found = false;
        boolean status = false;
        // Entries are scanned in order and the first exact id match decides. With statusList
        // "3==done!#4==open", an item arranged "4" gets found=true and status=false, while "5" is
        // never found.
        for (int j = 0; j < entries.length; j++) {
            String[] entryParts = entries[j].split("==");
            String titleId = entryParts[0].trim();
            String titleStatus = entryParts[1].trim();
            if (titleId.equals(items.get(position).getArrange())) {
                found = true;
                if (titleStatus.equals("done")) {
                    status = true;
                } else {
                    status = false;
                }
                break;
            }
        }
        // "alldone" is matched as a substring anywhere in statusList, and only for items that have
        // their own entry. Items that are not found get no icon even when everything is unlocked.
        if (found) {
            if (statusList.contains("alldone") || status) {
                // unlocked when everything is unlocked or this title is marked done
                holder.unlockIcon.setVisibility(View.VISIBLE);
            } else {
                holder.coverLayout.setVisibility(View.VISIBLE);
                holder.lockIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onBindViewHolder(final BookViewHolder holder, int position, List<Object> payloads) {
        // RecyclerView's default payload handling calls the two-argument bind, so payloads are
        // ignored and every partial update rebinds the whole item.
        super.onBindViewHolder(holder, position, payloads);
    }

    /**
     * Looks up the row's views once by id. All four layouts must define these ids with matching
     * view types, or the casts fail when the holder is created.
     */
    public static class BookViewHolder extends RecyclerView.ViewHolder {

        public TextViewPlus title;
        public ImageView titleImage;//title image
        public ImageView hasMoreIcon;
        public LinearLayout itemLayout;
        public ImageView lockIcon;
        public ImageView unlockIcon;
        public LinearLayout coverLayout;

        public BookViewHolder(View itemView) {
            super(itemView);

            title = (TextViewPlus) itemView.findViewById(R.id.Title_of_lv_items);
            titleImage = (ImageView) itemView.findViewById(R.id.titleimage);
            hasMoreIcon = (ImageView) itemView.findViewById(R.id.has_more);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.item_view);
            lockIcon = (ImageView) itemView.findViewById(R.id.lockimage);
            unlockIcon = (ImageView) itemView.findViewById(R.id.unlockimage);
            coverLayout = (LinearLayout) itemView.findViewById(R.id.parde);
        }
    }

    public interface BookItemClickListener {
        void onItemClick(int position);
    }

}
