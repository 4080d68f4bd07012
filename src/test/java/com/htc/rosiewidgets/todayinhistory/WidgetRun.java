package com.htc.rosiewidgets.todayinhistory;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.htc.home.HostActivity;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import wikipedia.WikipediaStandIn;

/**
 * The widget as the launcher stand-in hosts it, with the Wikipedia stand-in serving a folder of
 * pages: the README's start and the tests drive it through this.
 */
class WidgetRun implements Closeable {
    /** An Events entry with a linked year and a link in its text. */
    static final String TEA_PARTY = "<a href=\"/wiki/1773\" title=\"1773\">1773</a> – The "
            + "<a href=\"/wiki/Boston_Tea_Party\" title=\"Boston Tea Party\">Boston Tea Party</a> takes place.";
    /** A time as the footer shows it. */
    static final String TIME = "\\d{1,2}:\\d\\d( [AP]M)?";

    final WikipediaStandIn wiki;
    final ActivityController<HostActivity> controller;
    final HostActivity host;

    WidgetRun(File pages) throws IOException {
        wiki = new WikipediaStandIn(pages);
        Intent intent = new Intent().putExtra(HostActivity.EXTRA_WIDGET_ITEM, WidgetItem1.class.getName());
        controller = Robolectric.buildActivity(HostActivity.class, intent).setup();
        host = controller.get();
    }

    /** The widget's view, as the launcher stand-in holds it. */
    WidgetView1 widget() throws ReflectiveOperationException {
        Field field = HostActivity.class.getDeclaredField("mWidgetView");
        field.setAccessible(true);
        return (WidgetView1) field.get(host);
    }

    TextView text(int id) {
        return host.findViewById(id);
    }

    boolean shows(int id) {
        return host.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The launcher pauses the widget; its handlers run what that sends. */
    void pause() {
        controller.pause();
        ShadowLooper.idleMainLooper();
    }

    void resume() {
        controller.resume();
        ShadowLooper.idleMainLooper();
    }

    /** Runs the UI thread's clock and lets the fetch thread work until the condition holds. */
    boolean await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        return true;
    }

    /** Waits until the widget shows its list or its error text. */
    boolean awaitResult() throws InterruptedException {
        return await(() -> shows(R.id.wiki_list) || shows(R.id.error_internet_text));
    }

    /** The text of each row of the list, as the widget's adapter makes it. */
    List<CharSequence> rows() {
        ListView list = host.findViewById(R.id.wiki_list);
        ListAdapter adapter = list.getAdapter();
        List<CharSequence> rows = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            rows.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.content_text)).getText());
        }
        return rows;
    }

    /** What the widget shows, the chosen tab in brackets. */
    String shown() {
        StringBuilder out = new StringBuilder("Tabs:");
        for (int id : new int[] {R.id.eventtext, R.id.birthtext, R.id.deathtext}) {
            TextView tab = text(id);
            boolean chosen = tab.getTypeface() == Typeface.DEFAULT_BOLD;
            out.append(chosen ? " [" : " ").append(tab.getText()).append(chosen ? "]" : "");
        }
        out.append("\nFooter:").append(text(R.id.refreshText).getText()).append('\n');
        if (shows(R.id.error_internet_text)) {
            out.append(text(R.id.error_internet_text).getText()).append('\n');
        }
        if (shows(R.id.wiki_list)) {
            for (CharSequence row : rows()) {
                out.append("- ").append(row).append('\n');
            }
        }
        return out.toString();
    }

    /** A section of a day page: its heading in the begin tag, then its entries as a list. */
    static String section(String tag, String heading, String... entries) {
        StringBuilder out = new StringBuilder("<" + tag + "><span class=\"mw-headline\">" + heading
                + "</span></" + tag + ">\n<ul>\n");
        for (String entry : entries) {
            out.append("<li>").append(entry).append("</li>\n");
        }
        return out.append("</ul>\n").toString();
    }

    /** Writes a page that the Wikipedia stand-in serves for http://HOST/PATH. */
    static File writePage(File pages, String hostAndPath, String... sections) throws IOException {
        File page = new File(pages, hostAndPath);
        page.getParentFile().mkdirs();
        Files.write(page.toPath(), ("<html><body>\n" + String.join("", sections) + "</body></html>\n")
                .getBytes(StandardCharsets.UTF_8));
        return page;
    }

    @Override
    public void close() {
        wiki.close();
    }
}
