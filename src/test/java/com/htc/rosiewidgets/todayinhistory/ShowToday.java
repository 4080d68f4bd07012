package com.htc.rosiewidgets.todayinhistory;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start, not part of the default test run: the launcher stand-in shows the widget,
 * the Wikipedia stand-in serves the folder -Dpages, and what the widget shows is printed once it
 * shows its list or its error text. -Dlocale takes a resource qualifier such as de or zh-rTW.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowToday {
    @Test
    public void show() throws Exception {
        if (System.getProperty("locale") != null) {
            RuntimeEnvironment.setQualifiers(System.getProperty("locale"));
        }
        try (WidgetRun run = new WidgetRun(new File(System.getProperty("pages", "pages")))) {
            run.awaitResult();
            System.out.println(run.shown());
        }
    }
}
