/*
 * Uses a ListView as the pull-to-refresh content and decides from its visible children whether it
 * sits at its top or bottom edge.
 */
package com.zenbemex.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * Pull-to-refresh around a ListView with the id android.R.id.list, so a ListActivity finds it.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView lv = new InternalListView(context);
        lv.setId(android.R.id.list);
        return lv;
    }

    @Override
    protected boolean isReadyForPullDown() {
        ListView lv = getRefreshableView();
        View first = lv.getChildAt(0);
        // && binds tighter than ||: an empty list counts as at the top; otherwise item 0 must be
        // visible with its top not above the top padding.
        return first == null || lv.getFirstVisiblePosition() == 0 && first.getTop() >= lv.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullUp() {
        ListView lv = getRefreshableView();
        // With no children the index is -1 and getChildAt gives null, so an empty list counts as
        // at the bottom.
        View last = lv.getChildAt(lv.getChildCount() - 1);
        return last == null || lv.getLastVisiblePosition() == lv.getCount() - 1
                && last.getBottom() <= lv.getHeight() - lv.getPaddingBottom();
    }

    class InternalListView extends ListView implements EmptyViewMethodAccessor {
        InternalListView(Context context) {
            super(context);
        }

        @Override
        public void setEmptyView(View emptyView) {
            // Both empty-view setters end in ListView's own setEmptyView.
            setEmptyViewInternal(emptyView);
        }

        @Override
        public void setEmptyViewInternal(View emptyView) {
            super.setEmptyView(emptyView);
        }
    }
}
