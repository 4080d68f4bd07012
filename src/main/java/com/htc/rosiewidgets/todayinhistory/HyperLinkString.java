/*
 * Represents a link as href and title plus the inherited name, and converts it to and from anchor
 * markup of the form <a href="..." title="...">name</a>. Parsing relies only on the positions of
 * quotes and angle brackets, so the href must come before the title and the markup must hold at
 * least four quotes.
 */
package com.htc.rosiewidgets.todayinhistory;

class HyperLinkString extends WikiString {
	
	public String href = null;
	public String title = null;
	
	public static final String LAR = "<";
	public static final String LENDAR = "</";
	public static final String RAR = ">";
	public static final String ANAME =  "a";   		//<a href="" title="">Name</a>
    public static final String HREFNAME =  "href"; 	//<a href="" title="">Name</a>
    public static final String TITLENAME =  "title";//<a href="" title="">Name</a>
	
	HyperLinkString() {
	}

	HyperLinkString(String xml){
		fromXMLString(xml);
	}
	
	public String getHref() {
		return href;
	}
	
	public void setHref(String href) {
		// new String(href) throws NullPointerException for a null argument, so a null href cannot
		// be stored through this setter.
		this.href = new String(href);
	}
	
	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = new String(title);
	}
	
	@Override
	public String toXMLString() {
		// href, title and name are inserted exactly as stored; a null field is written as the text
		// "null".
		return LAR + ANAME + " " + HREFNAME + "=" + "\"" + href + "\" " + TITLENAME + "=" + "\"" + title + "\"" + RAR + name + LENDAR + ANAME + RAR;
	}
	
	//<a href="..." title="title">Name</a>
	@Override
	public boolean fromXMLString(String xml) {
		// The first quoted value becomes href, the second becomes title, and name is the text
		// between the next > and the following <; e.g. <a href="/w/X" title="T">N</a> gives /w/X,
		// T and N.
		int st_href = xml.indexOf("\"") + 1; 
		int end_href = xml.indexOf("\"", st_href);
		int st_title = xml.indexOf("\"", end_href + 1) + 1;
		int end_title = xml.indexOf("\"", st_title);
		int st_name = xml.indexOf(">", end_title) + 1;
		int end_name = xml.indexOf(LAR, st_name);
		
		
		href = xml.substring(st_href, end_href);
		title = xml.substring(st_title, end_title);
		name = xml.substring(st_name, end_name);
		// Returns false even when all three fields were extracted.
		return false;
	}
	
}
