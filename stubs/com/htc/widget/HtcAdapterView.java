package com.htc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;

/**
 * Stand-in for the launcher library's own adapter view, built on the platform's list view. It
 * reports item long clicks with itself as the parent.
 */
public abstract class HtcAdapterView<T extends Adapter> extends ListView {
    public interface OnItemLongClickListener {
        boolean onItemLongClick(HtcAdapterView<?> parent, View view, int position, long id);
    }

    public HtcAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemLongClickListener(final OnItemLongClickListener listener) {
        super.setOnItemLongClickListener(
                (parent, view, position, id) -> listener.onItemLongClick(this, view, position, id));
    }
}
