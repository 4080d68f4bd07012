package com.htc.home;

/**
 * Stand-in for the launcher's own type: what a plug-in hands the launcher for each widget it
 * offers. Only the members that the widget implements.
 */
public interface WidgetItemInterface {
    WidgetViewInterface createWidgetView();

    int getIconResource();

    String getName();

    int getTextResource();

    WidgetItemProperties getExtraProperties();
}
