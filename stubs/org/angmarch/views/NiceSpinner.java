/*
 * This stub's drop-down lists every entry, the chosen one too, so a clicked position is the list
 * index; the NiceSpinner library leaves the chosen entry out and shifts the positions after it.
 */
package org.angmarch.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import java.util.List;

/**
 * Stand-in for the NiceSpinner library (not served): a text that shows the chosen entry and, on a
 * tap, drops down the list; a pick shows it and tells the listener its position.
 */
public class NiceSpinner extends TextView {

    private final ListPopupWindow popup;
    private List<?> entries;
    private AdapterView.OnItemSelectedListener listener;

    public NiceSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        popup = new ListPopupWindow(context);
        popup.setAnchorView(this);
        popup.setModal(true);
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setSelectedIndex(position);
                popup.dismiss();
                if (listener != null) listener.onItemSelected(parent, view, position, id);
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.show();
            }
        });
    }

    public <T> void attachDataSource(List<T> list) {
        entries = list;
        popup.setAdapter(new ArrayAdapter<T>(getContext(), android.R.layout.simple_list_item_1, list));
        setSelectedIndex(0);
    }

    public void setSelectedIndex(int position) {
        setText(entries.get(position).toString());
    }

    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        this.listener = listener;
    }
}
