package com.htc.home;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

/**
 * Stand-in for the launcher's own type: the base class of a plug-in widget's view. HostActivity
 * fills the fields; both handlers run on the UI thread, mHandler's messages reaching
 * handleMessage and mUiHandler's reaching handleUiMessage.
 */
public abstract class AbstractWidgetView implements WidgetViewInterface {
    public static final int WHAT_ON_RESUME = 1;
    public static final int WHAT_ON_PAUSE = 2;

    /** The plug-in's resources. */
    protected Context mResContext;
    protected View mHostView;
    protected HostActivity mHostActivity;
    protected Application mApplication;

    protected final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            AbstractWidgetView.this.handleMessage(msg);
        }
    };

    protected final Handler mUiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            handleUiMessage(msg);
        }
    };

    @Override
    public void onLayoutInflated(View view, int id, Intent intent) {
    }

    @Override
    public void onLayoutRemoved() {
    }

    @Override
    public void onActivityDestroy() {
    }

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public void handleMessage(Message msg) {
    }

    public void handleUiMessage(Message msg) {
    }

    public abstract int getNotifyType();

    protected void onLandscape() {
    }

    protected void onPortrait() {
    }
}
