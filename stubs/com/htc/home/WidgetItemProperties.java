package com.htc.home;

/**
 * Stand-in for the launcher's own type: extra properties of a plug-in widget. The widget sets
 * none, so it holds none.
 */
public class WidgetItemProperties {
}
