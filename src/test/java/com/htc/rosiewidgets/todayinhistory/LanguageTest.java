/*
 * Checks, one locale at a time, which day page the widget asks for and how it finds the events,
 * births and deaths sections on it. Each test runs under a Robolectric locale qualifier and writes
 * the page under the host and path that language should request. showsSections then waits for the
 * result and checks that each tab lists that section's entry. The French test also calls
 * getWikiUrlByLocale by reflection, and the Polish test checks that only h3 sections before the
 * print footer are read.
 */
package com.htc.rosiewidgets.todayinhistory;

import static com.htc.rosiewidgets.todayinhistory.WidgetRun.section;
import static com.htc.rosiewidgets.todayinhistory.WidgetRun.writePage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** Each way the widget names and reads its language's day page. */
@RunWith(RobolectricTestRunner.class)
public class LanguageTest {
    @Rule
    public TemporaryFolder pages = new TemporaryFolder();
    /**
     * Taken when the test instance is built; every page title is formatted from it.
     */
    private final Calendar today = Calendar.getInstance();

    /** Writes today's page and checks that the widget lists its three sections. */
    private WidgetRun showsSections(String hostAndPath, String... sections) throws Exception {
        // Each tab must show two rows, the first being its section's entry: tab i shows "190i –
        // entry i".
        writePage(pages.getRoot(), hostAndPath, sections);
        WidgetRun run = new WidgetRun(pages.getRoot());
        assertTrue(run.awaitResult());
        assertTrue(run.shows(R.id.wiki_list));
        int[] tabs = {R.id.eventsbutton, R.id.birthsbutton, R.id.deathsbutton};
        for (int i = 0; i < 3; i++) {
            run.host.findViewById(tabs[i]).performClick();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertEquals(2, run.rows().size());
            assertEquals("190" + i + " – entry " + i, run.rows().get(0).toString());
        }
        return run;
    }

    /**
     * Formats today's date with the given pattern in the given locale, for building page titles.
     */
    private String title(String pattern, Locale locale) {
        return new SimpleDateFormat(pattern, locale).format(today.getTime());
    }

    @Test
    @Config(qualifiers = "ru")
    public void russianAsksForTheDayThenTheMonthUrlEncoded() throws Exception {
        showsSections("ru.wikipedia.org/wiki/" + title("d_MMMM", new Locale("ru")),
                section("h2", "События", "1900 – entry 0"),
                section("h2", "Родились", "1901 – entry 1"),
                section("h2", "Скончались", "1902 – entry 2"),
                section("h2", "Приметы")).close();
    }

    @Test
    @Config(qualifiers = "zh-rTW")
    public void chineseAsksForTheMonthThenTheDay() throws Exception {
        // The month here is one-based, so December 16 gives "12月16日" under the zh-tw path.
        showsSections("zh.wikipedia.org/zh-tw/" + (today.get(Calendar.MONTH) + 1) + "月" + today.get(Calendar.DATE) + "日",
                section("h2", "大事記", "1900 – entry 0"),
                section("h2", "出生", "1901 – entry 1"),
                section("h2", "逝世", "1902 – entry 2"),
                section("h2", "節假日和習俗")).close();
    }

    @Test
    @Config(qualifiers = "fr")
    public void frenchTakesItsSecondEventsHeadingAndNamesTheFirstDay() throws Exception {
        int date = today.get(Calendar.DATE);
        // The first day of a month is titled "1er", any other day by its plain number.
        try (WidgetRun run = showsSections("fr.wikipedia.org/wiki/" + (date == 1 ? "1er" : date) + "_" + title("MMMM", Locale.FRENCH),
                section("h2", "Évènements", "1900 – entry 0"),
                section("h2", "Naissances", "1901 – entry 1"),
                section("h2", "Décès", "1902 – entry 2"),
                section("h2", "Célébrations"))) {
            Method url = WidgetView1.class.getDeclaredMethod("getWikiUrlByLocale", int.class, int.class);
            url.setAccessible(true);
            // The arguments are month then day, both zero-based: (2, 0) is the first of the third
            // month, titled with "1er", and (7, 6) is the seventh day of the eighth month, with
            // the month name percent-encoded.
            assertEquals("http://fr.wikipedia.org/wiki/1er_mars", url.invoke(run.widget(), 2, 0));
            assertEquals("http://fr.wikipedia.org/wiki/7_ao%C3%BBt", url.invoke(run.widget(), 7, 6));
        }
    }

    @Test
    @Config(qualifiers = "pl")
    public void polishReadsH3SectionsUpToThePrintFooter() throws Exception {
        // The entry under the h2 heading is not listed, and the h3 deaths entry after the print
        // footer div is not read, so each tab shows only its own h3 entry.
        showsSections("pl.wikipedia.org/wiki/" + title("d_MMMM", new Locale("pl")),
                section("h2", "Wydarzenia", "1899 – not in an h3 section"),
                section("h3", "Wydarzenia", "1900 – entry 0"),
                section("h3", "Urodzili się", "1901 – entry 1"),
                section("h3", "Zmarli", "1902 – entry 2"),
                "<div class=\"printfooter\">Źródło</div>",
                section("h3", "Zmarli", "1903 – after the footer")).close();
    }
}
