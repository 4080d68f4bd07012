/*
 * Holds one dated entry split from wiki-style lines: a year fragment, a list of text fragments and
 * a category code. StringToYear and StringToItem cut lines into plain WikiString pieces and
 * HyperLinkString pieces for "<a ...</a>" spans through FindBlock. They share one lazily created
 * WikiStringBlock as scratch state, and itemToString joins the fragments back in list order.
 */
package com.htc.rosiewidgets.todayinhistory;

import android.util.Log;

import java.util.ArrayList;

public class YearEntry {
    public static final int CATEGORY_BIRTHS = 1;
    public static final int CATEGORY_DEATHS = 2;
    public static final int CATEGORY_EVENTS = 0;
    public static final int CATEGORY_NON = -1;
    public static final String LINK_END = "</a>";
    public static final String LINK_START = "<a";
    public static final String TAG = "YearEntry";
    /**
     * Never set by the constructor, so it starts at 0, which equals CATEGORY_EVENTS.
     */
    private int mCategory;
    private WikiString mYear = null;
    private ArrayList<WikiString> mItem = null;
    /**
     * Scratch block reused by every parse call; each FindBlock call overwrites all three of its
     * fields.
     */
    private WikiStringBlock mBlock = null;

    public YearEntry() {
        this.mItem = new ArrayList<>();
    }

    private WikiStringBlock getWikiStringBlock() {
        if (this.mBlock == null) {
            this.mBlock = new WikiStringBlock();
        }
        return this.mBlock;
    }

    public int getCategory() {
        return this.mCategory;
    }

    public void setCategory(int category) {
        this.mCategory = category;
    }

    public WikiString getYear() {
        return this.mYear;
    }

    public void addYear(WikiString item) {
        this.mYear = item;
    }

    /**
     * Returns the live list, so changes made by callers change this entry.
     */
    public ArrayList<WikiString> getItem() {
        return this.mItem;
    }

    public void addItem(WikiString item) {
        getItem().add(item);
    }

    /**
     * Throws NullPointerException unless a year was first set through addYear or StringToYear.
     */
    public String yearToString() {
        return this.mYear.toXMLString();
    }

    /**
     * Concatenates each item's toXMLString in list order; null items or null text are logged and
     * left out, and an empty list gives an empty string.
     */
    public String itemToString() {
        String tempString = new String();
        if (tempString == null || this.mItem == null) {
            Log.e(TAG, "null point");
        } else {
            int size = this.mItem.size();
            for (int index = 0; index < size; index++) {
                WikiString wikiData = this.mItem.get(index);
                if (wikiData != null) {
                    String strStuff = wikiData.toXMLString();
                    if (strStuff != null) {
                        tempString = tempString.concat(strStuff);
                        if (tempString == null) {
                            Log.e(TAG, "null point");
                        }
                    } else {
                        Log.e(TAG, "null point");
                    }
                } else {
                    Log.e(TAG, "null point");
                }
            }
        }
        return tempString;
    }

    // Finds the next plain-text or "<a ...</a>" link block starting at cursor.
    private int FindBlock(String text, int cursor, WikiStringBlock outBlock) {
        // Unless both markers occur at or after cursor, the rest of the text is one plain block.
        // Example "1900 <a x>Y</a> z": cursor 0 finds "<a" at 5 and gives plain [0,5); cursor 5
        // gives link [5,15); cursor 15 finds no "<a" and gives plain [15,17).
        int indexOfBegin = text.indexOf(LINK_START, cursor);
        int indexOfEnd = text.indexOf(LINK_END, cursor);
        if (indexOfBegin == -1 || indexOfEnd == -1) {
            outBlock.startIndex = cursor;
            outBlock.endIndex = text.length();
            outBlock.isLinkString = false;
        } else if (cursor == indexOfBegin) {
            outBlock.startIndex = indexOfBegin;
            outBlock.endIndex = indexOfEnd + LINK_END.length();
            outBlock.isLinkString = true;
        } else {
            outBlock.startIndex = cursor;
            outBlock.endIndex = indexOfBegin;
            outBlock.isLinkString = false;
        }
        // Always returns 0; the result comes back only through outBlock.
        return 0;
    }

    public int StringToYear(String line) {
        boolean isParse = false;
        WikiStringBlock blockTemp = getWikiStringBlock();
        // Only the block at position 0 is checked. If the line starts with "<a" and has a later
        // "</a>", the whole line becomes a HyperLinkString; otherwise it becomes a plain
        // WikiString.
        int runIndex = FindBlock(line, 0, blockTemp);
        if (runIndex == 0) {
            if (blockTemp.isLinkString) {
                this.mYear = new HyperLinkString(line);
                isParse = true;
            }
            if (!isParse) {
                this.mYear = new WikiString(line);
            }
        }
        return runIndex;
    }

    public boolean StringToItem(String line) {
        WikiString wikiTemp;
        ArrayList<WikiString> item = getItem();
        WikiStringBlock blockTemp = getWikiStringBlock();
        boolean isParse = true;
        int length = line.length();
        int runIndex = 0;
        // Each pass ends past runIndex, at least 4 further for a link, so the loop reaches the
        // line's end. Fragments append after existing items, and an empty line adds none.
        while (isParse && runIndex < length) {
            FindBlock(line, runIndex, blockTemp);
            if (blockTemp.isLinkString) {
                wikiTemp = new HyperLinkString(line.substring(blockTemp.startIndex, blockTemp.endIndex));
            } else {
                wikiTemp = new WikiString(line.substring(blockTemp.startIndex, blockTemp.endIndex));
            }
            item.add(wikiTemp);
            runIndex = blockTemp.endIndex;
        }
        // Always returns false, whatever was added.
        return false;
    }

    private class WikiStringBlock {
        int startIndex = 0;
        int endIndex = 0;
        boolean isLinkString = false;

        WikiStringBlock() {
        }
    }
}
