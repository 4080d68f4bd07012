package com.htc.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

/**
 * Stand-in for the launcher library's own list view, inflated from layouts. Its top and bottom
 * dividers are drawn along its edges, at the list's divider height; null draws none.
 */
public class HtcListView extends HtcAbsListView {
    private Drawable mTopDivider;
    private Drawable mBottomDivider;

    public HtcListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTopDivider(Drawable divider) {
        mTopDivider = divider;
        invalidate();
    }

    public void setBottomDivider(Drawable divider) {
        mBottomDivider = divider;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int height = getDividerHeight();
        if (mTopDivider != null) {
            mTopDivider.setBounds(0, 0, getWidth(), height);
            mTopDivider.draw(canvas);
        }
        if (mBottomDivider != null) {
            mBottomDivider.setBounds(0, getHeight() - height, getWidth(), getHeight());
            mBottomDivider.draw(canvas);
        }
    }
}
