/*
 * Changes AppBarLayout scrolling so that a fling-driven nested scroll stops once the app bar
 * already sits at the edge it is moving toward. Both nested-scroll overrides run the standard
 * behavior first, then pass their vertical delta to one shared check. Touch-driven scrolling is
 * left as is. The two constructors let the behavior be set either in code or from a layout
 * attribute.
 */
package com.pririro.book.lib;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

public class FixAppBarLayoutBehavior extends AppBarLayout.Behavior
{
    public FixAppBarLayoutBehavior()
    {
    }

    public FixAppBarLayoutBehavior(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout abl, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type)
    {
        super.onNestedScroll(coordinatorLayout, abl, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);

        lockNestedScrollAtEdge(dyUnconsumed, abl, target, type);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout abl, View target, int dx, int dy, int[] consumed, int type)
    {
        super.onNestedPreScroll(coordinatorLayout, abl, target, dx, dy, consumed, type);

        lockNestedScrollAtEdge(dy, abl, target, type);

    }

    // stops a non-touch (fling) nested scroll once the app bar has reached its top or bottom edge
    private void lockNestedScrollAtEdge(int pendingDyUnconsumed, AppBarLayout abl, View target, int type)
    {
        // Only non-touch (fling) scrolls are stopped; drags by the finger continue normally.
        if (type == ViewCompat.TYPE_NON_TOUCH)
        {
            // An offset of 0 means fully expanded, and minus the total scroll range means fully
            // collapsed. For example, with a range of 200, an offset of -200 and a positive dy,
            // the fling is stopped.
            int oldOffset = getTopAndBottomOffset();

            if (pendingDyUnconsumed < 0 && oldOffset == 0)
            {
                ViewCompat.stopNestedScroll(target, ViewCompat.TYPE_NON_TOUCH);
            }
            else if (pendingDyUnconsumed > 0 && oldOffset == -abl.getTotalScrollRange())
            {
                ViewCompat.stopNestedScroll(target, ViewCompat.TYPE_NON_TOUCH);
            }
        }
    }
}
