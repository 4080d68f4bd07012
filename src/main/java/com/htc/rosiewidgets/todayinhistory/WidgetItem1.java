/*
 * Describes one home-screen widget item to the com.htc.home host. Each createWidgetView call
 * builds a new WidgetView1, and the item reports the icon drawable, app_name text resource, a
 * fixed name and default-constructed extra properties.
 */
package com.htc.rosiewidgets.todayinhistory;

import com.htc.home.WidgetItemInterface;
import com.htc.home.WidgetItemProperties;
import com.htc.home.WidgetViewInterface;

public class WidgetItem1 implements WidgetItemInterface {
    @Override
    public WidgetViewInterface createWidgetView() {
        return new WidgetView1();
    }

    @Override
    public int getIconResource() {
        return R.drawable.icon;
    }

    @Override
    public String getName() {
        return "ChildItem1";
    }

    @Override
    public int getTextResource() {
        return R.string.app_name;
    }

    @Override
    public WidgetItemProperties getExtraProperties() {
        return new WidgetItemProperties();
    }
}
