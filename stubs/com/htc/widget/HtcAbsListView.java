/*
 * Wraps the given listener in a platform scroll listener that passes this view on in place of the
 * platform's own view argument.
 */
package com.htc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListAdapter;

/**
 * Stand-in for the launcher library's own scrolling list base. It reports the platform list's
 * scroll state, whose values it shares, with itself as the view.
 */
public abstract class HtcAbsListView extends HtcAdapterView<ListAdapter> {
    public interface OnScrollListener {
        int SCROLL_STATE_IDLE = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

        void onScrollStateChanged(HtcAbsListView view, int scrollState);

        void onScroll(HtcAbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

    public HtcAbsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(final OnScrollListener listener) {
        super.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                listener.onScrollStateChanged(HtcAbsListView.this, scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                listener.onScroll(HtcAbsListView.this, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });
    }
}
