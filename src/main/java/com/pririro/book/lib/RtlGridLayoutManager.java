/*
 * Grid layout manager that always reports a right-to-left layout, so items fill each row from the
 * right whatever the device's layout direction is. The constructors only pass through to
 * GridLayoutManager.
 */
package com.pririro.book.lib;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.util.AttributeSet;

/**
 * Overriding isLayoutRTL() to return true makes the grid lay out items from right to left.
 */
public class RtlGridLayoutManager extends GridLayoutManager {
    public RtlGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public RtlGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    /**
     * Used when the layout manager is named in a RecyclerView's XML attributes.
     */
    public RtlGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected boolean isLayoutRTL() {
        return true;
    }

}
