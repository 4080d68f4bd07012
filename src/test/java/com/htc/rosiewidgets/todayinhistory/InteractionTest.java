/*
 * Drives the widget through the launcher host in WidgetRun and checks how it answers users and the
 * system. It covers tab taps, link taps during and after a fling, long presses passed up to the
 * launcher cell, orientation changes, and time broadcasts that reach a new day. It also checks the
 * footer's wording for the last sync day, pause and resume around a fetch, and release on removal
 * or destruction. Several tests move the default time zone to land on another calendar day, and
 * restoreZone puts the starting zone back after each one. Private parts of WidgetView1 are reached
 * by reflection to set the stored sync date and call its yesterday check directly.
 */
package com.htc.rosiewidgets.todayinhistory;

import static com.htc.rosiewidgets.todayinhistory.WidgetRun.TIME;
import static com.htc.rosiewidgets.todayinhistory.WidgetRun.TEA_PARTY;
import static com.htc.rosiewidgets.todayinhistory.WidgetRun.section;
import static com.htc.rosiewidgets.todayinhistory.WidgetRun.writePage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Looper;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The widget's interactions, driven through the launcher stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InteractionTest {

    @Rule
    public TemporaryFolder pages = new TemporaryFolder();
    /**
     * Captured when the test instance is built, before any test changes the default zone.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /**
     * The page name comes from the current default zone, so after moveToAnotherDay it names the
     * other day's page; births has two entries and deaths one.
     */
    private void writeDay(String event) throws Exception {
        writePage(pages.getRoot(),
                "en.wikipedia.org/wiki/" + new SimpleDateFormat("MMMM_d", Locale.US).format(Calendar.getInstance().getTime()),
                section("h2", "Events", event),
                section("h2", "Births", "1770 – Beethoven", "1775 – Jane Austen"),
                section("h2", "Deaths", "1965 – Maugham"),
                section("h2", "Holidays and observances"));
    }

    /**
     * Shows today's page with the tea party event and waits for the result; the caller closes the
     * returned run.
     */
    private WidgetRun showToday() throws Exception {
        writeDay(TEA_PARTY);
        WidgetRun run = new WidgetRun(pages.getRoot());
        assertTrue(run.awaitResult());
        return run;
    }

    /**
     * Advances the main looper by the given time, running delayed tasks that fall within it.
     */
    private static void idle(int seconds) {
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
    }

    /** A zone where it is another day than in the one the test started in. */
    private static void moveToAnotherDay() {
        // GMT-12 and GMT+14 are 26 hours apart, so their calendar dates always differ; the day
        // read in the first is checked against the second, and the test is left in GMT+14.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT-12:00"));
        int day = Calendar.getInstance().get(Calendar.DATE);
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+14:00"));
        assertTrue(day != Calendar.getInstance().get(Calendar.DATE));
    }

    @Test
    public void aTabTapShowsItsListWithItsLabelBoldAndItsBackground() throws Exception {
        try (WidgetRun run = showToday()) {
            // The size is read first so the bold label can be checked to keep the tab text size.
            float size = run.host.getResources().getDimension(R.dimen.tabs_textsize);
            run.host.findViewById(R.id.birthsbutton).performClick();
            idle(1);
            assertEquals("1770 – Beethoven", run.rows().get(0).toString());
            assertSame(Typeface.DEFAULT_BOLD, run.text(R.id.birthtext).getTypeface());
            assertSame(Typeface.DEFAULT, run.text(R.id.eventtext).getTypeface());
            assertSame(Typeface.DEFAULT, run.text(R.id.deathtext).getTypeface());
            assertEquals(size, run.text(R.id.birthtext).getTextSize(), 0.01);
            ImageView background = run.host.findViewById(R.id.tab_bg);
            // The background image follows the selected tab.
            assertEquals(R.drawable.tab_bg_birth, shadowOf(background.getDrawable()).getCreatedFromResId());

            run.host.findViewById(R.id.deathsbutton).performClick();
            idle(1);
            assertEquals("1965 – Maugham", run.rows().get(0).toString());
            assertSame(Typeface.DEFAULT_BOLD, run.text(R.id.deathtext).getTypeface());
            assertSame(Typeface.DEFAULT, run.text(R.id.birthtext).getTypeface());
            assertEquals(R.drawable.tab_bg_death, shadowOf(background.getDrawable()).getCreatedFromResId());

            // The deaths label is reset to plain by hand; tapping the tab that is already selected
            // leaves it plain, so that tap does not apply the bold style again.
            run.text(R.id.deathtext).setTypeface(Typeface.DEFAULT);
            run.host.findViewById(R.id.deathsbutton).performClick();
            idle(1);
            assertSame(Typeface.DEFAULT, run.text(R.id.deathtext).getTypeface());
        }
    }

    @Test
    public void aLinkTapOpensItWhileTheListIsNotScrolling() throws Exception {
        try (WidgetRun run = showToday()) {
            // Child 0 is the tea party row; its second span is the article link, and clicking it
            // starts an ACTION_VIEW activity for that URL.
            ListView list = run.host.findViewById(R.id.wiki_list);
            TextView row = list.getChildAt(0).findViewById(R.id.content_text);
            Spanned text = (Spanned) row.getText();
            text.getSpans(0, text.length(), URLSpan.class)[1].onClick(row);
            Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals("http://en.wikipedia.org/wiki/Boston_Tea_Party", opened.getDataString());

            // Events holds one entry, so child 1 is the license line, whose first span opens the
            // license page.
            TextView license = list.getChildAt(1).findViewById(R.id.content_text);
            text = (Spanned) license.getText();
            text.getSpans(0, text.length(), URLSpan.class)[0].onClick(license);
            opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals("http://creativecommons.org/licenses/by-sa/3.0/", opened.getDataString());

            // After a fling, one main-looper task removes the row's movement method, so links
            // don't react while the list scrolls; another second of idling puts it back.
            assertTrue(row.getMovementMethod() instanceof LinkMovementMethod);
            list.fling(2000);
            shadowOf(Looper.getMainLooper()).runOneTask();
            assertNull(row.getMovementMethod());
            idle(1);
            assertTrue(row.getMovementMethod() instanceof LinkMovementMethod);
        }
    }

    @Test
    public void longPressesAreHandedToTheLauncher() throws Exception {
        try (WidgetRun run = showToday()) {
            // The launcher cell sits two parents above today_root; every long press reports that
            // it was handled, and the host records that cell as the long-pressed view.
            View cell = (View) run.host.findViewById(R.id.today_root).getParent().getParent();
            ListView list = run.host.findViewById(R.id.wiki_list);
            assertTrue(run.host.findViewById(R.id.eventsbutton).performLongClick());
            assertSame(cell, run.host.getLongPressedView());
            assertTrue(run.host.findViewById(R.id.birthsbutton).performLongClick());
            assertTrue(run.host.findViewById(R.id.deathsbutton).performLongClick());
            assertTrue(run.text(R.id.refreshText).performLongClick());
            assertTrue(list.performLongClick());
            // The list's item long-click listener also reports each long press as handled.
            assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0));
        }
    }

    @Test
    public void anOrientationChangeAppliesTheSizesAndDrawablesAgain() throws Exception {
        try (WidgetRun run = showToday()) {
            View root = run.host.findViewById(R.id.today_root);
            ImageView logo = run.host.findViewById(R.id.logo);
            for (int orientation : new int[] {Configuration.ORIENTATION_LANDSCAPE, Configuration.ORIENTATION_PORTRAIT}) {
                // Width, footer height and logo are spoiled before each change, so the checks show
                // onConfigurationChanged applies them again in both orientations.
                root.getLayoutParams().width = 1;
                run.text(R.id.fakefooter_button).getLayoutParams().height = 1;
                logo.setImageDrawable(null);
                Configuration config = new Configuration(run.host.getResources().getConfiguration());
                config.orientation = orientation;
                run.host.onConfigurationChanged(config);
                assertEquals((int) run.host.getResources().getDimension(R.dimen.panel_width), root.getLayoutParams().width);
                assertEquals((int) run.host.getResources().getDimension(R.dimen.fakefooter_height),
                        run.text(R.id.fakefooter_button).getLayoutParams().height);
                assertEquals(R.drawable.logo_today, shadowOf(logo.getDrawable()).getCreatedFromResId());
            }
        }
    }

    @Test
    public void aBroadcastOnANewDayFetchesThatDaysPage() throws Exception {
        // Starting in GMT-12 lets moveToAnotherDay's switch to GMT+14 land on a different date
        // than the one shown.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT-12:00"));
        try (WidgetRun run = showToday()) {
            // A time tick on the same day leaves the shown page in place.
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
            idle(2);
            assertTrue(run.rows().get(0).toString().startsWith("1773"));
            moveToAnotherDay();
            writeDay("1903 – Another day");
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
            assertTrue(run.await(() -> run.shows(R.id.wiki_list) && run.rows().get(0).toString().startsWith("1903")));
        }
    }

    /**
     * Writes the three last-sync fields, then calls isLastSyncTimeYesterday with the given year,
     * month and day and returns its answer; months and days are passed zero-based.
     */
    private static boolean yesterday(WidgetView1 widget, int syncYear, int syncMonth, int syncDate,
            int year, int month, int date) throws Exception {
        for (String[] field : new String[][] {{"mLastSyncYear", "" + syncYear}, {"mLastSyncMonth", "" + syncMonth},
                {"mLastSyncDate", "" + syncDate}}) {
            Field f = WidgetView1.class.getDeclaredField(field[0]);
            f.setAccessible(true);
            f.setInt(widget, Integer.parseInt(field[1]));
        }
        Method m = WidgetView1.class.getDeclaredMethod("isLastSyncTimeYesterday", int.class, int.class, int.class);
        m.setAccessible(true);
        return (Boolean) m.invoke(widget, year, month, date);
    }

    /** Months and days are zero-based, as the widget keeps them. */
    @Test
    public void theFooterNamesTheDayOfTheLastSync() throws Exception {
        try (WidgetRun run = showToday()) {
            assertTrue(run.text(R.id.refreshText).getText().toString().matches(" " + TIME));
            WidgetView1 widget = run.widget();
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DATE, -1);
            // Subtracting 1 makes the day zero-based; pause and resume rebuild the footer, which
            // names yesterday, while a sync two days back shows a two-digit date form.
            yesterday(widget, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE) - 1, 0, 0, 0);
            run.pause();
            run.resume();
            assertTrue(run.text(R.id.refreshText).getText().toString().matches(" Yesterday, " + TIME));
            day.add(Calendar.DATE, -1);
            yesterday(widget, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE) - 1, 0, 0, 0);
            run.pause();
            run.resume();
            assertTrue(run.text(R.id.refreshText).getText().toString().matches(" \\d\\d/\\d\\d/\\d\\d " + TIME));

            // With zero-based days, January 31 to February 1 is yesterday but January 30 is not;
            // the same holds across April 30, December 31 into a new year, February 29 of leap
            // years 2024 and 2000, and February 28 of common years 2026 and 2100.
            assertTrue(yesterday(widget, 2026, 0, 30, 2026, 1, 0));
            assertFalse(yesterday(widget, 2026, 0, 29, 2026, 1, 0));
            assertTrue(yesterday(widget, 2026, 3, 29, 2026, 4, 0));
            assertTrue(yesterday(widget, 2025, 11, 30, 2026, 0, 0));
            assertFalse(yesterday(widget, 2025, 11, 29, 2026, 0, 0));
            assertTrue(yesterday(widget, 2024, 1, 28, 2024, 2, 0));
            assertFalse(yesterday(widget, 2024, 1, 27, 2024, 2, 0));
            assertTrue(yesterday(widget, 2026, 1, 27, 2026, 2, 0));
            assertTrue(yesterday(widget, 2100, 1, 27, 2100, 2, 0));
            assertTrue(yesterday(widget, 2000, 1, 28, 2000, 2, 0));
        }
    }

    @Test
    public void pauseDiscardsTheFetchAndResumeCatchesUp() throws Exception {
        // GMT-12 again, so the later move to another day changes the date.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT-12:00"));
        writeDay(TEA_PARTY);
        // The server socket on loopback accepts the widget's fetch once the HTTP proxy port points
        // at it; the test holds the connection and then closes it without answering.
        try (WidgetRun run = new WidgetRun(pages.getRoot());
                ServerSocket held = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            String standIn = System.getProperty("http.proxyPort");
            System.setProperty("http.proxyPort", Integer.toString(held.getLocalPort()));
            assertTrue(run.await(() -> run.shows(R.id.loading_status)));
            // accept waits up to 10 seconds for the widget's connection.
            held.setSoTimeout(10000);
            Socket fetch = held.accept();
            // The fetch is still open when the widget pauses; closing the connection afterwards
            // makes it fail, yet the footer keeps its dots and neither error nor list appears, so
            // a result arriving while paused is discarded.
            run.pause();
            String dots = run.text(R.id.refreshText).getText().toString();
            fetch.close();
            // Gives the fetch thread time to see the closed connection before the main looper runs
            // its callbacks.
            Thread.sleep(500);
            idle(3);
            assertEquals(dots, run.text(R.id.refreshText).getText().toString());
            assertFalse(run.shows(R.id.error_internet_text));
            assertFalse(run.shows(R.id.wiki_list));

            // With the saved proxy port back in place, resume fetches again and the list appears.
            System.setProperty("http.proxyPort", standIn);
            run.resume();
            assertTrue(run.await(() -> run.shows(R.id.wiki_list)));

            // Pausing and resuming on the same day after a good fetch starts no new load, and the
            // footer shows only the time.
            run.pause();
            run.resume();
            idle(2);
            assertFalse(run.shows(R.id.loading_status));
            assertTrue(run.text(R.id.refreshText).getText().toString().matches(" " + TIME));

            // A births tap while paused leaves its label plain; after resuming on another day the
            // label is bold, so the tap is applied on resume, and going back to events shows the
            // new day's page.
            run.pause();
            run.host.findViewById(R.id.birthsbutton).performClick();
            idle(1);
            assertSame(Typeface.DEFAULT, run.text(R.id.birthtext).getTypeface());
            moveToAnotherDay();
            writeDay("1903 – Another day");
            run.resume();
            assertSame(Typeface.DEFAULT_BOLD, run.text(R.id.birthtext).getTypeface());
            run.host.findViewById(R.id.eventsbutton).performClick();
            assertTrue(run.await(() -> run.shows(R.id.wiki_list) && run.rows().get(0).toString().startsWith("1903")));
        }
    }

    @Test
    public void removalAndDestructionReleaseTheWidget() throws Exception {
        try (WidgetRun run = showToday()) {
            // Removing the widget unregisters every receiver, and later pause, resume and destroy
            // calls must still run through.
            run.host.removeWidget();
            idle(1);
            assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().isEmpty());
            run.pause();
            run.resume();
            run.controller.destroy();
        }
        try (WidgetRun run = showToday()) {
            run.pause();
            // Stopping and destroying a paused widget also leaves no receiver registered.
            run.controller.stop().destroy();
            assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().isEmpty());
        }
    }
}
