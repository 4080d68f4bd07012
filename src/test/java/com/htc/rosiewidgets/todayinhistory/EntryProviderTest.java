/*
 * Exercises EntryProvider only through the application's ContentResolver, as other callers reach
 * it. The first test fills the events, births and deaths tables and reads the rows back in several
 * ways: by whole table, by row id, by packed date, and as a count from raw SQL. It then deletes
 * through each kind of route and checks what remains after each step. The second test checks the
 * MIME type each route reports and what happens on an unknown route, an insert by date, and a raw
 * query with no SQL.
 */
package com.htc.rosiewidgets.todayinhistory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** EntryProvider as other callers use it, through the content resolver. */
@RunWith(RobolectricTestRunner.class)
public class EntryProviderTest {
    /**
     * Every helper and test goes through this one resolver.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Every row gets the same ITEM text, so only DATE and YEAR tell rows apart; the returned URI
     * is the one the provider hands back for the new row, which the test then uses as an item
     * route.
     */
    private Uri insert(Uri table, int date, String year) {
        ContentValues values = new ContentValues();
        values.put(EntryProvider.DATE, date);
        values.put(EntryProvider.YEAR, year);
        values.put(EntryProvider.ITEM, " – item");
        return resolver.insert(table, values);
    }

    private int count(Uri uri) {
        try (Cursor c = resolver.query(uri, null, null, null, null)) {
            return c.getCount();
        }
    }

    /**
     * Builds a by-date route by appending the packed date as a path segment, so 307 gives
     * EVENTS_DATE_URI followed by "/307".
     */
    private static Uri date(Uri dateUri, int date) {
        return Uri.withAppendedPath(dateUri, Integer.toString(date));
    }

    @Test
    public void insertsQueriesAndDeletesInEachTable() {
        // Two events on 307, one on 1115, and one birth and one death on 307; every count below
        // depends on exactly this set.
        Uri first = insert(EntryProvider.EVENTS_URI, 307, "1876");
        insert(EntryProvider.EVENTS_URI, 307, "1918");
        insert(EntryProvider.EVENTS_URI, 1115, "1773");
        insert(EntryProvider.BIRTHS_URI, 307, "1857");
        insert(EntryProvider.DEATHS_URI, 307, "1999");
        // The first row gets id 1, so its URI is the events table URI with "/1" appended.
        assertEquals(Uri.withAppendedPath(EntryProvider.EVENTS_URI, "1"), first);

        try (Cursor c = resolver.query(date(EntryProvider.EVENTS_DATE_URI, 307), null, null, null, null)) {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertEquals("1876", c.getString(c.getColumnIndex(EntryProvider.YEAR)));
            assertEquals(" – item", c.getString(c.getColumnIndex(EntryProvider.ITEM)));
        }
        assertEquals(1, count(date(EntryProvider.EVENTS_DATE_URI, 1115)));
        assertEquals(3, count(EntryProvider.EVENTS_URI));
        // The item route still narrows to that one row when an extra selection is added, and the
        // row carries its id and packed date.
        try (Cursor c = resolver.query(first, null, EntryProvider.YEAR + "=?", new String[] {"1876"}, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(1, c.getInt(c.getColumnIndex(EntryProvider._ID)));
            assertEquals(307, c.getInt(c.getColumnIndex(EntryProvider.DATE)));
        }
        // The rawQuery route runs the selection string as SQL with the arguments bound, so
        // counting date 307 in events gives the two rows inserted above.
        try (Cursor c = resolver.query(EntryProvider.rawQuery, null,
                "select count(*) from " + EntryProvider.EVENTS_TABLE + " where date=?", new String[] {"307"}, null)) {
            c.moveToFirst();
            assertEquals(2, c.getInt(0));
        }

        // Deleting by id leaves one events row on 307, which the by-date delete then removes; the
        // 1115 row survives, showing a date delete stays within its date.
        assertEquals(1, resolver.delete(first, null, null));
        assertEquals(1, count(date(EntryProvider.EVENTS_DATE_URI, 307)));
        assertEquals(1, resolver.delete(date(EntryProvider.EVENTS_DATE_URI, 307), null, null));
        assertEquals(0, count(date(EntryProvider.EVENTS_DATE_URI, 307)));
        assertEquals(1, count(date(EntryProvider.EVENTS_DATE_URI, 1115)));
        // Births has no row on 1115, so that delete reports 0; deleting through the table route
        // then removes its single row.
        assertEquals(0, resolver.delete(date(EntryProvider.BIRTHS_DATE_URI, 1115), null, null));
        assertEquals(1, resolver.delete(EntryProvider.BIRTHS_URI, null, null));
        assertEquals(0, count(date(EntryProvider.BIRTHS_DATE_URI, 307)));
        assertEquals(1, resolver.delete(date(EntryProvider.DEATHS_DATE_URI, 307), null, null));
        assertEquals(0, count(date(EntryProvider.DEATHS_DATE_URI, 307)));
    }

    @Test
    public void typesEachRouteAndRefusesUnknownOnes() {
        // Table and by-date routes report the dir type, and an id route the item type, each ending
        // in its table's name.
        String dir = "vnd.android.cursor.dir/vnd.htc.";
        String item = "vnd.android.cursor.item/vnd.htc.";
        assertEquals(dir + "events", resolver.getType(EntryProvider.EVENTS_URI));
        assertEquals(item + "events", resolver.getType(Uri.withAppendedPath(EntryProvider.EVENTS_URI, "4")));
        assertEquals(dir + "events", resolver.getType(date(EntryProvider.EVENTS_DATE_URI, 307)));
        assertEquals(dir + "births", resolver.getType(EntryProvider.BIRTHS_URI));
        assertEquals(item + "births", resolver.getType(Uri.withAppendedPath(EntryProvider.BIRTHS_URI, "4")));
        assertEquals(dir + "births", resolver.getType(date(EntryProvider.BIRTHS_DATE_URI, 307)));
        assertEquals(dir + "deaths", resolver.getType(EntryProvider.DEATHS_URI));
        assertEquals(item + "deaths", resolver.getType(Uri.withAppendedPath(EntryProvider.DEATHS_URI, "4")));
        assertEquals(dir + "deaths", resolver.getType(date(EntryProvider.DEATHS_DATE_URI, 307)));
        // CONTENT_URI alone matches no route: getType throws IllegalArgumentException, while
        // delete on it just reports 0 rows.
        try {
            resolver.getType(EntryProvider.CONTENT_URI);
            fail("type of an unknown route");
        } catch (IllegalArgumentException expected) {
        }

        assertEquals(0, resolver.delete(EntryProvider.CONTENT_URI, null, null));
        // Inserts go through table routes only; an insert on a by-date route ends in SQLException.
        try {
            insert(date(EntryProvider.EVENTS_DATE_URI, 307), 307, "1876");
            fail("insert by date");
        } catch (SQLException expected) {
        }
        // A raw query with a null selection has no SQL to run and is refused with
        // IllegalArgumentException.
        try {
            resolver.query(EntryProvider.rawQuery, null, null, null, null);
            fail("raw query without SQL");
        } catch (IllegalArgumentException expected) {
        }
    }
}
