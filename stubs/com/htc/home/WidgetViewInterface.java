package com.htc.home;

import android.content.Intent;
import android.view.View;

/**
 * Stand-in for the launcher's own type: the view part of a plug-in widget, as HostActivity drives
 * it.
 */
public interface WidgetViewInterface {
    int getLayoutResource();

    int getSpanX();

    int getSpanY();

    void onLayoutInflated(View view, int id, Intent intent);

    void onLayoutRemoved();

    void onActivityDestroy();
}
