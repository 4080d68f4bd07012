package com.htc.home;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the launcher's own activity that hosts a plug-in widget. The plug-in's
 * WidgetItemInterface class is named by the EXTRA_WIDGET_ITEM extra. It shows the item's label and
 * icon, inflates the widget's layout into a host cell of getSpanX() by getSpanY() cells, and passes
 * the activity's lifecycle on to the widget.
 */
public class HostActivity extends Activity implements View.OnLongClickListener {
    public static final String EXTRA_WIDGET_ITEM = "com.htc.home.WIDGET_ITEM";
    private static final String TAG = "HostActivity";
    private static final int CELL_DP = 80;

    private AbstractWidgetView mWidgetView;
    private FrameLayout mCell;
    private View mLongPressedView;
    private boolean mResumed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WidgetItemInterface item;
        try {
            item = (WidgetItemInterface) Class.forName(getIntent().getStringExtra(EXTRA_WIDGET_ITEM))
                    .getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("no widget item to host", e);
        }
        TextView label = new TextView(this);
        label.setText(item.getTextResource());
        label.setCompoundDrawablesWithIntrinsicBounds(item.getIconResource(), 0, 0, 0);

        mWidgetView = (AbstractWidgetView) item.createWidgetView();
        mCell = new FrameLayout(this);
        mCell.setId(View.generateViewId());
        View view = getLayoutInflater().inflate(mWidgetView.getLayoutResource(), mCell, false);
        mCell.addView(view);
        float cell = CELL_DP * getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(label);
        root.addView(mCell, new LinearLayout.LayoutParams(
                (int) (cell * mWidgetView.getSpanX()), (int) (cell * mWidgetView.getSpanY())));
        setContentView(root);

        mWidgetView.mResContext = this;
        mWidgetView.mHostView = mCell;
        mWidgetView.mHostActivity = this;
        mWidgetView.mApplication = getApplication();
        mWidgetView.onLayoutInflated(view, mCell.getId(), getIntent());
    }

    @Override
    protected void onResume() {
        super.onResume();
        mResumed = true;
        if (mWidgetView != null) {
            mWidgetView.mHandler.sendEmptyMessage(AbstractWidgetView.WHAT_ON_RESUME);
        }
    }

    @Override
    protected void onPause() {
        if (mWidgetView != null) {
            mWidgetView.mHandler.sendEmptyMessage(AbstractWidgetView.WHAT_ON_PAUSE);
        }
        mResumed = false;
        super.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mWidgetView == null) {
            return;
        }
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mWidgetView.onLandscape();
        } else {
            mWidgetView.onPortrait();
        }
    }

    /** The user takes the widget off the home screen: it is paused, removed, and hosted no more. */
    public void removeWidget() {
        if (mResumed) {
            mWidgetView.mHandler.sendEmptyMessage(AbstractWidgetView.WHAT_ON_PAUSE);
        }
        mCell.removeAllViews();
        mWidgetView.onLayoutRemoved();
        mWidgetView = null;
    }

    @Override
    protected void onDestroy() {
        if (mWidgetView != null) {
            mWidgetView.onActivityDestroy();
        }
        super.onDestroy();
    }

    /** The launcher's long press: here it only records which view was pressed. */
    @Override
    public boolean onLongClick(View v) {
        Log.i(TAG, "long press on " + v);
        mLongPressedView = v;
        return true;
    }

    public View getLongPressedView() {
        return mLongPressedView;
    }
}
