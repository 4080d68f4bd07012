/*
 * Checks YearEntryGroup's rules through its public calls, with the Robolectric application
 * standing in for the device. Each wiki test feeds an in-memory page through load and then reads
 * getYearEntries, whose slots 0, 1 and 2 hold Events, Births and Deaths. The round-trip test
 * writes a YearEntry to its stored string form and reads it back into a fresh entry. The database
 * test inserts through the content resolver and then calls loadFromDatabase.
 */
package com.htc.rosiewidgets.todayinhistory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the fetch rests on: page parsing, the stored string form, and loading a date back. */
@RunWith(RobolectricTestRunner.class)
public class YearEntryGroupTest {
    private static final String[] CATEGORIES = {"Events", "Births", "Deaths", ""};
    private static final String[] TABS = {"Events", "Births", "Deaths"};
    private final YearEntryGroup group = new YearEntryGroup(RuntimeEnvironment.getApplication());

    /**
     * The page is encoded as UTF-8 and that same charset name is passed along, so the dash in
     * entries reaches the parser intact; the two trailing arguments are always null here.
     */
    private int load(String html) {
        return group.loadFromWiki(new ByteArrayInputStream(html.getBytes(StandardCharsets.UTF_8)),
                "UTF-8", CATEGORIES, TABS, null, null);
    }

    /**
     * Joins only the visible names of the year and of each item part, dropping hrefs and titles,
     * so the assertions compare what a row reads as.
     */
    private static String text(YearEntry entry) {
        StringBuilder out = new StringBuilder(entry.getYear().getName());
        for (WikiString part : entry.getItem()) {
            out.append(part.getName());
        }
        return out.toString();
    }

    @Test
    public void readsEachSectionsEntriesAndStopsAtTheHeadingAfterDeaths() {
        // Traced expectations: the headline span decides the section even after other heading
        // text, and image links, bold text and spans drop out ("The tea party"). Nested list items
        // join their parent entry. Lists under Holidays or under no heading are skipped. Reading
        // stops at the heading after Deaths, so the broken tail still gives OK.
        int result = load("<html><body>"
                + "<h2>Contents <span class=\"mw-headline\">Events</span></h2>"
                + "<ul><li><a href=\"/wiki/1773\" title=\"1773\">1773</a> – The "
                + "<a href=\"/wiki/File:Tea.jpg\" class=\"image\" title=\"Tea\">picture</a>tea <b>bold </b>party"
                + "<span>note</span></li>"
                + "<li>1850 – Two ships:<ul><li>Charlotte Jane</li><li>Randolph</li></ul> reach Lyttelton.</li></ul>"
                + "<h2><span class=\"mw-headline\">Holidays</span></h2><ul><li>Not an entry</li></ul>"
                + "<ul><li>Outside any section</li></ul>"
                + "<h2><span class=\"mw-headline\">Births</span></h2><ul><li>1770 – Beethoven</li></ul>"
                + "<h2><span class=\"mw-headline\">Deaths</span></h2><ul><li>1965 – Maugham</li></ul>"
                + "<h2><span class=\"mw-headline\">External links</span></h2><ul><li>Not read</li></ul>"
                + "<p>not well formed</html>");
        assertEquals(YearEntryGroup.OK, result);
        ArrayList<YearEntry>[] entries = group.getYearEntries();
        assertEquals(2, entries[0].size());
        YearEntry event = entries[0].get(0);
        assertEquals("/wiki/1773", ((HyperLinkString) event.getYear()).getHref());
        assertEquals("1773 – The tea party", text(event));
        assertEquals("1850 – Two ships:Charlotte JaneRandolph reach Lyttelton.", text(entries[0].get(1)));
        assertEquals(1, entries[1].size());
        assertEquals("1770 – Beethoven", text(entries[1].get(0)));
        assertEquals(1, entries[2].size());
        assertEquals("1965 – Maugham", text(entries[2].get(0)));
    }

    @Test
    public void aPageThatEndsInsideDeathsOrIsNotXmlIsAnError() {
        assertEquals(YearEntryGroup.ERROR, load("<html><body>"
                + "<h2><span class=\"mw-headline\">Deaths</span></h2><ul><li>1965 – Maugham</li></ul>"
                + "</body></html>"));
        // The ERROR result does not discard what was read before the page ended.
        assertEquals(1, group.getYearEntries()[2].size());
        // An unclosed list is reported as ERROR_XMLPARSER rather than ERROR.
        assertEquals(YearEntryGroup.ERROR_XMLPARSER, load("<html><body><ul></body></html>"));
    }

    @Test
    public void anEntryKeepsItsLinksAndTextThroughItsStoredForm() {
        YearEntry entry = new YearEntry();
        entry.StringToYear("<a href=\"/wiki/1876\" title=\"1876\">1876</a>");
        entry.StringToItem(" – <a href=\"/wiki/Bell\" title=\"Alexander Graham Bell\">Bell</a> patents the telephone.");
        YearEntry copy = new YearEntry();
        // Feeds the stored strings back in, so href, title and name must all survive the string
        // form.
        copy.StringToYear(entry.yearToString());
        copy.StringToItem(entry.itemToString());

        HyperLinkString year = (HyperLinkString) copy.getYear();
        assertEquals("/wiki/1876", year.getHref());
        assertEquals("1876", year.getName());
        // The item splits into text, link and text parts, in page order.
        assertEquals(3, copy.getItem().size());
        assertEquals(" – ", copy.getItem().get(0).getName());
        HyperLinkString link = (HyperLinkString) copy.getItem().get(1);
        assertEquals("/wiki/Bell", link.getHref());
        assertEquals("Alexander Graham Bell", link.getTitle());
        assertEquals("Bell", link.getName());
        assertEquals(" patents the telephone.", copy.getItem().get(2).getName());

        // A year without an anchor stays a plain part, and its stored form is the input unchanged.
        YearEntry plain = new YearEntry();
        plain.StringToYear("1999 – no link");
        assertTrue(!(plain.getYear() instanceof HyperLinkString));
        assertEquals("1999 – no link", plain.yearToString());
    }

    @Test
    public void aDateMissingFromALaterTableIsNotFound() {
        // A single Events row, stored under 307; the call for 3 and 7 below is expected to find
        // it.
        ContentValues values = new ContentValues();
        values.put(EntryProvider.DATE, 307);
        values.put(EntryProvider.YEAR, "1876");
        values.put(EntryProvider.ITEM, " – Bell");
        RuntimeEnvironment.getApplication().getContentResolver().insert(EntryProvider.EVENTS_URI, values);

        // Events is filled but no Births row exists for that date, so the result is
        // ERROR_CURSOR_NOT_FOUND while the Events list keeps its entry.
        assertEquals(YearEntryGroup.ERROR_CURSOR_NOT_FOUND, group.loadFromDatabase(3, 7));
        assertEquals(1, group.getYearEntries()[0].size());
        assertEquals(0, group.getYearEntries()[1].size());
        // A date with no rows at all empties the Events list, so each load replaces what the one
        // before it left.
        assertEquals(YearEntryGroup.ERROR_CURSOR_NOT_FOUND, group.loadFromDatabase(0, 1));
        assertEquals(0, group.getYearEntries()[0].size());
    }
}
