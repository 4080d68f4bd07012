/*
 * Runs the widget inside WidgetRun against day pages written to a temporary folder and follows a
 * fetch all the way through. It checks the loading footer, the parsed rows with their links and
 * closing license line, the time shown afterwards, and the rows EntryProvider stores under today's
 * packed date. Other tests cover a refetch from a footer tap, and an error screen that later gives
 * way to rows found in the database. The last test checks that old dates are pruned once the
 * database file passes DatabaseWatcher.MAX_DATABASE_SIZE. setUp works out today's page path and
 * packed date, which every test compares against.
 */
package com.htc.rosiewidgets.todayinhistory;

import static com.htc.rosiewidgets.todayinhistory.WidgetRun.TIME;
import static com.htc.rosiewidgets.todayinhistory.WidgetRun.TEA_PARTY;
import static com.htc.rosiewidgets.todayinhistory.WidgetRun.section;
import static com.htc.rosiewidgets.todayinhistory.WidgetRun.writePage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.URLSpan;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Today's page end to end, through the launcher stand-in and the Wikipedia stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FetchTest {

    /**
     * The folder root is passed to both writePage and WidgetRun, so pages written here are the
     * ones the widget's fetch reads.
     */
    @Rule
    public TemporaryFolder pages = new TemporaryFolder();
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    /**
     * Host and path of today's English day page, such as "en.wikipedia.org/wiki/December_16".
     */
    private String today;
    /**
     * Today in the provider's date form; see setUp.
     */
    private int packedToday;

    @Before
    public void setUp() {
        Calendar now = Calendar.getInstance();
        today = "en.wikipedia.org/wiki/" + new SimpleDateFormat("MMMM_d", Locale.US).format(now.getTime());
        // Zero-based month times 100 plus zero-based day: December 16 gives 11 * 100 + 16 - 1 =
        // 1115, and April 8 gives 307.
        packedToday = now.get(Calendar.MONTH) * 100 + now.get(Calendar.DATE) - 1;
    }

    /**
     * Writes today's page with the given events, one birth, one death and an empty holidays
     * section, and returns the file so a test can delete it later.
     */
    private File writeToday(String... events) throws Exception {
        return writePage(pages.getRoot(), today,
                section("h2", "Events", events),
                section("h2", "Births", "1770 – Ludwig van Beethoven"),
                section("h2", "Deaths", "1965 – W. Somerset Maugham"),
                section("h2", "Holidays and observances"));
    }

    /**
     * Number of rows the provider holds for one packed date in the given table.
     */
    private int rows(Uri dateUri, int date) {
        try (Cursor c = resolver.query(Uri.withAppendedPath(dateUri, Integer.toString(date)), null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void firstShowFetchesListsAndStoresTodaysPage() throws Exception {
        writeToday(TEA_PARTY, "1903 – A plain entry");
        try (WidgetRun run = new WidgetRun(pages.getRoot())) {
            // The loading view must be seen before the result arrives, and the footer shows its
            // updating text while it is up.
            assertTrue(run.await(() -> run.shows(R.id.loading_status)));
            assertEquals(" Updating .  ", run.text(R.id.refreshText).getText().toString());
            assertTrue(run.awaitResult());
            assertTrue(run.shows(R.id.wiki_list));

            List<CharSequence> rows = run.rows();
            // Two event rows, then the license line, which comes last.
            assertEquals(3, rows.size());
            assertEquals("1773 – The Boston Tea Party takes place.", rows.get(0).toString());
            // The tea party row carries two links: its year page first, then the article.
            URLSpan[] links = ((Spanned) rows.get(0)).getSpans(0, rows.get(0).length(), URLSpan.class);
            assertEquals("http://en.wikipedia.org/wiki/1773", links[0].getURL());
            assertEquals("http://en.wikipedia.org/wiki/Boston_Tea_Party", links[1].getURL());
            assertEquals("1903 – A plain entry", rows.get(1).toString());
            assertEquals("Text is available under the Creative Commons Attribution-ShareAlike License;"
                    + " additional terms may apply.", rows.get(2).toString());
            // Once the fetch ends, the footer shows only the time of day.
            assertTrue(run.text(R.id.refreshText).getText().toString().matches(" " + TIME));

            // Both events, the one birth and the one death are stored under today's packed date.
            assertEquals(2, rows(EntryProvider.EVENTS_DATE_URI, packedToday));
            assertEquals(1, rows(EntryProvider.BIRTHS_DATE_URI, packedToday));
            assertEquals(1, rows(EntryProvider.DEATHS_DATE_URI, packedToday));
        }
    }

    @Test
    public void footerTapFetchesTodayAgain() throws Exception {
        writeToday(TEA_PARTY);
        try (WidgetRun run = new WidgetRun(pages.getRoot())) {
            assertTrue(run.awaitResult());
            // The page is rewritten with a different single event before the tap, so a new first
            // row proves a real refetch; only one events row remains for today, so the earlier row
            // was replaced rather than kept alongside.
            writeToday("1944 – The Battle of the Bulge begins.");
            run.host.findViewById(R.id.fakefooter_button).performClick();
            assertTrue(run.await(() -> run.rows().get(0).toString().startsWith("1944")));
            assertEquals(1, rows(EntryProvider.EVENTS_DATE_URI, packedToday));
        }
    }

    @Test
    public void fetchErrorShowsTheErrorThenRestoresTheLastDateFromTheDatabase() throws Exception {
        // No page exists yet, so the first fetch fails and the error view shows.
        try (WidgetRun run = new WidgetRun(pages.getRoot())) {
            assertTrue(run.awaitResult());
            assertTrue(run.shows(R.id.error_internet_text));
            // nothing was fetched before, so nothing comes back
            ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
            assertTrue(run.shows(R.id.error_internet_text));

            File page = writeToday(TEA_PARTY);
            run.host.findViewById(R.id.fakefooter_button).performClick();
            assertTrue(run.await(() -> run.shows(R.id.wiki_list)));

            // Deleting the page makes the next refetch fail, so the error view replaces the list.
            assertTrue(page.delete());
            run.host.findViewById(R.id.fakefooter_button).performClick();
            assertTrue(run.await(() -> run.shows(R.id.error_internet_text)));
            assertFalse(run.shows(R.id.wiki_list));
            // A row inserted straight into the provider for today brings the list back without
            // another tap: the stored tea party row, this row, and the license line.
            ContentValues stored = new ContentValues();
            stored.put(EntryProvider.DATE, packedToday);
            stored.put(EntryProvider.YEAR, "1903");
            stored.put(EntryProvider.ITEM, " – Only in the database");
            resolver.insert(EntryProvider.EVENTS_URI, stored);
            assertTrue(run.await(() -> run.rows().size() == 3));
            assertTrue(run.shows(R.id.wiki_list));
            assertEquals("1903 – Only in the database", run.rows().get(1).toString());
        }
    }

    @Test
    public void saveDropsTheOldestDatesOnceTheDatabasePassesItsLimit() throws Exception {
        // A 1000-character item in 20 rows for each of 30 dates gives 600 large rows, enough for
        // the file to pass MAX_DATABASE_SIZE before the widget runs.
        StringBuilder item = new StringBuilder();
        for (int i = 0; i < 1000; i++) {
            item.append('x');
        }
        for (int date = 2000; date < 2030; date++) {
            for (int i = 0; i < 20; i++) {
                ContentValues values = new ContentValues();
                values.put(EntryProvider.DATE, date);
                values.put(EntryProvider.ITEM, item.toString());
                resolver.insert(EntryProvider.EVENTS_URI, values);
            }
        }
        File database = RuntimeEnvironment.getApplication().getDatabasePath(EntryProvider.DATABASE_NAME);
        assertTrue(database.length() > DatabaseWatcher.MAX_DATABASE_SIZE);

        // A successful fetch and save shrinks the file below the limit: oldest date 2000 is gone,
        // newest 2029 keeps all 20 rows, and today's single event is stored.
        writeToday(TEA_PARTY);
        try (WidgetRun run = new WidgetRun(pages.getRoot())) {
            assertTrue(run.awaitResult());
            assertTrue(run.shows(R.id.wiki_list));
        }
        assertTrue(database.length() < DatabaseWatcher.MAX_DATABASE_SIZE);
        assertEquals(0, rows(EntryProvider.EVENTS_DATE_URI, 2000));
        assertEquals(20, rows(EntryProvider.EVENTS_DATE_URI, 2029));
        assertEquals(1, rows(EntryProvider.EVENTS_DATE_URI, packedToday));
    }
}
