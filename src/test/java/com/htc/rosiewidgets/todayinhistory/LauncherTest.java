/*
 * Opens HostActivity with WidgetItem1 named in its intent and checks the three tab labels and the
 * title label. A second test walks every field of R's nested classes and checks that each one
 * resolves by name to the same id in the app's resources, 344 fields in all.
 */
package com.htc.rosiewidgets.todayinhistory;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.htc.home.HostActivity;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launcherShowsTheWidgetWithItsTabs() {
        // The extra gives the class name of the widget item the host should show.
        Intent intent = new Intent().putExtra(HostActivity.EXTRA_WIDGET_ITEM, WidgetItem1.class.getName());
        HostActivity host = Robolectric.buildActivity(HostActivity.class, intent).setup().get();

        assertEquals("Events", ((TextView) host.findViewById(R.id.eventtext)).getText().toString());
        assertEquals("Births", ((TextView) host.findViewById(R.id.birthtext)).getText().toString());
        assertEquals("Deaths", ((TextView) host.findViewById(R.id.deathtext)).getText().toString());
        ViewGroup content = host.findViewById(android.R.id.content);
        // The title is the first child of the content view's first child.
        TextView label = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        assertEquals("Today in History", label.getText().toString());
    }

    /** Every id of the first commit's R names the same resource in the packaged resources. */
    @Test
    public void packagedResourcesKeepTheIdsOfR() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        int checked = 0;
        for (Class<?> type : R.class.getDeclaredClasses()) {
            for (Field field : type.getFields()) {
                // Looks the resource up by field name and resource type, such as "eventtext" of
                // type "id"; a mismatch message names type and field.
                int id = context.getResources().getIdentifier(field.getName(), type.getSimpleName(), context.getPackageName());
                assertEquals(type.getSimpleName() + "." + field.getName(), field.getInt(null), id);
                checked++;
            }
        }
        // Pins the field count, so an added or removed field fails here even when every id still
        // matches.
        assertEquals(344, checked);
    }
}
