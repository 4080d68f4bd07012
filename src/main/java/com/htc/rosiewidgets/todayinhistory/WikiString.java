/*
 * Holds one text fragment. setName strips every "\n", while the constructor and fromXMLString
 * store the raw text unchanged, and fromXMLString always returns false.
 */
package com.htc.rosiewidgets.todayinhistory;

public class WikiString {
    public String name = null;

    WikiString() {
    }

    WikiString(String rawString) {
        fromXMLString(rawString);
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = new String(name.replaceAll("\n", ""));
    }

    public String toXMLString() {
        return new String(this.name);
    }

    public boolean fromXMLString(String rawString) {
        this.name = new String(rawString);
        return false;
    }
}
