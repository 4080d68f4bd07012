package com.htc.rosiewidgets.todayinhistory;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class YearEntryGroup {

	// User defined variable
	public static final int DEFAULT_NO = 50; // the Arraylist will allocate
												// 50 elements
	// These two variables define the html structure of .xml from Wikipedia.
	public static final String SPANNAME 		= "span";			// Tag-name in .xml file
	public static final String HEADLINENAME 	= "mw-headline";	// Tag-class in .xml 
	// These variables are used to define the return value of the functions which
	// related to load and save XML file.
	public static final String TAG 			= "TodayInHistory";
	public static final int OK 					=  0;
	public static final int ERROR 				=  1;
	public static final int ERROR_XMLPARSER 	=  2;
	public static final int ERROR_IO			=  3;
	public static final int ERROR_CURSOR_NULL	=  4;
	public static final int ERROR_CURSOR_NOT_FOUND = 5;
	public static final int ERROR_UNKNOWN		=  6;
	
	// These variables are used to define the event, birth or death category in .xml file.
	public static final int EVENT_ID	= 0;
	public static final int BIRTH_ID	= 1;
	public static final int DEATH_ID	= 2;

	// These two variables define the html structure of .xml from Wikipedia.
	public static final String H2NAME 		= "h2";		// Tag-name in .xml file
	public static final String DIVNAME 	= "div";	// Tag-name in .xml file
	public static final String CLASSNAME 	= "class";
	
	public static final String ULNAME 		= "ul";		// Tag-name in .xml file

	public static final String LINAME 		= "li";		// Tag-name 
	public static final String BNAME 		= "b";		// Tag-name

	public static final String ANAME 		= "a";		// Tag-name in .xml file
	public static final String HREFNAME 	= "href";
	public static final String TITLENAME 	= "title";
	public static final String IMAGENAME 	= "image";	// Tag-class in .xml
	
	private Context mContext					= null;
	private ContentResolver mEntryResolver		= null;
	
	// These two variables are used to recording the whole contentProider items.
	// There are three kinds of elements which are used to recording events, birth and death in history.
	private ArrayList<YearEntry>[] mYearEntries = null;	
	private Uri[] mURIArray						= null; 	


	public YearEntryGroup(Context context) {
		mContext 		= context;
		mEntryResolver 	= context.getContentResolver();
		initialYearEntryArray();
		initialQueryURIString();
	}

	public void initialYearEntryArray() {
		// Index 0, 1 and 2 hold events, births and deaths, matching EVENT_ID, BIRTH_ID and
		// DEATH_ID.
		mYearEntries = (ArrayList<YearEntry>[]) new ArrayList[3];
		mYearEntries[0] = new ArrayList<YearEntry>(DEFAULT_NO);
		mYearEntries[1] = new ArrayList<YearEntry>(DEFAULT_NO);
		mYearEntries[2] = new ArrayList<YearEntry>(DEFAULT_NO);
	}
	
	private void initialQueryURIString() {
		mURIArray = new Uri[3];
		// These are base URIs; loadFromDatabase appends the packed date to them.
		mURIArray[0] = Uri.withAppendedPath(EntryProvider.EVENTS_DATE_URI, "");
		mURIArray[1] = Uri.withAppendedPath(EntryProvider.BIRTHS_DATE_URI, "");
		mURIArray[2] = Uri.withAppendedPath(EntryProvider.DEATHS_DATE_URI, "");
	}

	public void cleanYearEntryArray() {
		mYearEntries[0].clear();
		mYearEntries[1].clear();
		mYearEntries[2].clear();
	} 

	@SuppressWarnings("unchecked")
	public void copyFrom(YearEntryGroup src) {
		cleanYearEntryArray();
		
		ArrayList<YearEntry>[] ya = src.getYearEntries();
		for (int i = 0 ; i< 3; i++) {
			// ArrayList.clone is shallow, so both groups share the same YearEntry objects.
			mYearEntries[i]		= (ArrayList<YearEntry>) ya[i].clone();
		}
	}
	
	/**
	 * After this the group cannot be reused, because every other method dereferences these arrays.
	 */
	public void clear() {
		cleanYearEntryArray();
		mYearEntries[0] = null;
		mYearEntries[1] = null;
		mYearEntries[2] = null;
		mYearEntries = null;
		mURIArray[0] = null;
		mURIArray[1] = null;
		mURIArray[2] = null;
		mURIArray = null;
	}

	public ArrayList<YearEntry>[] getYearEntries() {
		return mYearEntries;
	}

	/**
	 * Load contentProvider of Today In History from Today In History database.
	 * 
	 * @param iMonth
	 *            : The Month of today
	 * @param iDate
	 *            The Date of today
	 * @return OK on success, otherwise an error code
	 */
	public int loadFromDatabase(int iMonth, int iDate) {
		// Dates are packed as month * 100 + day, so March 7 becomes 307; saveToDatabase uses the
		// same encoding, so both must change together.
		int date = iMonth * 100 + iDate;
		int ret = OK;
		
		Log.i(TAG, "=>LoadFromDatabase():date=" + date);

		cleanYearEntryArray();
		
		// Stops at the first table whose query gives a null cursor or no rows. Earlier tables keep
		// their loaded entries, and later ones stay empty.
		for (int i = 0; i< 3; i++) {
			Log.i(TAG, "LoadFromDatabase(): i = " + i);
			Uri uri = Uri.withAppendedPath(mURIArray[i], Integer.toString(date));
			Log.i(TAG, "LoadFromDatabase(): after Uri.withAppendedPath()");
			
			int cnt = 0;
			Cursor c = mEntryResolver.query(uri, null, null, null, null);
			if (c == null) {
				Log.i(TAG, "=>LoadFromDatabase():query fail in table no=" + i);
				return ERROR_CURSOR_NULL;
			}
			
			cnt 		= c.getCount();
			if (cnt == 0) {
				Log.i(TAG, "=>LoadFromDatabase():query not find in table no=" + i);
				c.close();
				return ERROR_CURSOR_NOT_FOUND;
			}
			
			Log.i(TAG, "LoadFromDatabase(): numRows = " + cnt);
			// Safe only because cnt > 0 was checked above.
			c.moveToFirst();
			int columnIndex = c.getColumnIndex("year");
			int itemIndex = c.getColumnIndex("item");
			for (int j = 0; j < cnt; j++) {
				String yearStr = c.getString(columnIndex);
				String itemStr = c.getString(itemIndex);

				YearEntry y = new YearEntry();
				y.setCategory(i);
				y.StringToYear(yearStr);
				y.StringToItem(itemStr);
				
				mYearEntries[i].add(y);
				c.moveToNext();
			}
			c.close();	
		}
		
		Log.i(TAG, "LoadFromDatabase()=>:date=" + date);
		return ret;
	}

	/**
	 * The iMonth, iDate are used to record the date. This function will save
	 * whole data in mYearEntry into database.
	 * 
	 * @param iMonth
	 *            : The Month of today
	 * @param iDate
	 *            The Date of today
	 * @return OK
	 */
	public int saveToDatabase(int iMonth, int iDate) {
		int date = iMonth * 100 + iDate;
		// Always returns OK. What was stored for the date before is replaced.
		int ret = OK;
		
		Log.i(TAG, "=>saveToDatabase():date=" + date);

		for (int i = 0; i< 3; i++) {
			mEntryResolver.delete(Uri.withAppendedPath(mURIArray[i], Integer.toString(date)), null, null);
			int size = mYearEntries[i].size();
			for (int j= 0; j< size; j++){
				YearEntry y = mYearEntries[i].get(j);
				// Null entries are logged and skipped.
				if (null != y) {
					String yearStr = y.yearToString();
					String itemStr = y.itemToString();

					ContentValues cv = new ContentValues();
					cv.put("date", date);
					cv.put("year", yearStr);
					cv.put("item", itemStr);
					switch (i) {
					case EVENT_ID:
						mEntryResolver.insert(
								EntryProvider.EVENTS_URI, cv);
						break;
					case BIRTH_ID:
						mEntryResolver.insert(
								EntryProvider.BIRTHS_URI, cv);
						break;
					case DEATH_ID:
						mEntryResolver.insert(
								EntryProvider.DEATHS_URI, cv);
						break;
					}
				} 
				else
					Log.e(TAG, "null == y");
			}
		}
		Log.i(TAG, "saveToDatabase()=>:date=" + date);
		return ret;
	}


	/**
	 * Load element from .xml file from Wikipedia
	 * 
	 * @param is
	 *            : Input stream of .xml file
	 * @param encoding
	 *            : Encoding text of the contentProvider of Today In History
	 * @param category
	 * 
	 * @param tabNames
	 * 
	 * @param szCategoryBeginTag
	 * 			  The tag is used to parser the .xml file. We will start inserting the item after scanning this tag.
	 * 
	 * @param szCategoryEndClassName
	 * 			  The tag is used to parser the .xml file. We will stop inserting the item after scanning this tag.
	 * @return OK once the death category has ended, ERROR if the document ends first, otherwise an error code
	 */
	public int loadFromWiki(InputStream is, 
							String encoding, 
							String[] category, 
							String[] tabNames, 
							String szCategoryBeginTag,
							String szCategoryEndClassName) {
		// A null begin tag defaults to h2.
		if (szCategoryBeginTag == null)
			szCategoryBeginTag = H2NAME;
		
		// Stays ERROR unless the deaths section is closed before the document ends.
		int ret = ERROR;
		try {
			Log.i(TAG, "loadFromWiki()");
			cleanYearEntryArray();
			
			// Use XmlPullParser to parse the file.
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(is, encoding);

			// Create a temporary YearEntry instance.
			YearEntry aYearEntry = null;
			int curCategory = -1;

			// These variables are used to identify the HTML tag.
			boolean inSpan = false;
			boolean inSpanHeadLine = false;
			int  inUl = 0;
			boolean inLi = false;
			int  liUlDepth = 0;
			boolean inA = false;
			int  inB = 0;
			boolean fInCategoryBeginTag = false;

			boolean isGetFirstItem = false;
			// The necessary variables used as temporary.
			HyperLinkString hlstr = null;
			int eventType = xpp.getEventType();
			do {
				if (eventType == XmlPullParser.START_DOCUMENT) {
				} else if (eventType == XmlPullParser.START_TAG) {
					String startTagName = xpp.getName();
					// A new section heading ends the current section. If that section was deaths,
					// parsing stops with OK and the rest of the document is never read.
					if (startTagName.equals(szCategoryBeginTag)) {
						fInCategoryBeginTag = true;
						if (curCategory == DEATH_ID) {
							ret = OK;
							return ret;
						}
						curCategory = -1;
						inUl = 0;
					} else if (startTagName.equals(DIVNAME)) {
						if (szCategoryEndClassName != null) {
							int acnt = xpp.getAttributeCount();
							if (acnt > 0) {
								String name = xpp.getAttributeName(0);
								String value = xpp.getAttributeValue(0);

								// Only the div's first attribute is checked, so the end class is
								// recognised only when class comes first.
								if (name.equals(CLASSNAME)
										&& value.equals(szCategoryEndClassName)) {
									if (curCategory == DEATH_ID) {
										ret = OK;
										return ret;
									}
									curCategory = -1;
									inUl = 0;
								}
							}
						}
					} else if (startTagName.equals(SPANNAME)) {
						inSpan = true;
						// A headline span is recognised only inside the begin tag, and only by its
						// first attribute.
						if ((!inSpanHeadLine) && fInCategoryBeginTag) {
							int acnt = xpp.getAttributeCount();
							if (acnt > 0) {
								String name = xpp.getAttributeName(0);
								String value = xpp.getAttributeValue(0);
								if (name.equals(CLASSNAME)
										&& value.equals(HEADLINENAME))
									inSpanHeadLine = true;
							}
						}
					} else if (startTagName.equals(ULNAME)) {
						if (curCategory != -1)
							inUl++;
					} else if (startTagName.equals(LINAME)) {
						// Only an li inside a list that opened while a category was active starts
						// an entry. A nested li inside an open one is folded into the outer entry.
						if (inUl > 0 && !inLi) {
							inLi = true;
							liUlDepth = inUl;
							isGetFirstItem = false;
							aYearEntry = new YearEntry();
							aYearEntry.setCategory(curCategory);
						}
					} else if (startTagName.equals(BNAME)) {
						inB++;
					} else if (startTagName.equals(ANAME) && inLi && (!inA)) {
						inA = true;
						hlstr = new HyperLinkString();
						int cnt = xpp.getAttributeCount();
						for (int i = 0; i < cnt; i++) {
							String name = xpp.getAttributeName(i);
							String value = xpp.getAttributeValue(i);
							// An image link is discarded entirely, even if href or title were
							// already read from earlier attributes.
							if (name.equals(CLASSNAME)
									&& value.equals(IMAGENAME)) {
								hlstr = null;
								break;
							}
							if (name.equals(HREFNAME))
								hlstr.setHref(value);
							if (name.equals(TITLENAME)) 	
								hlstr.setTitle(value);
						}
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					String endTagName = xpp.getName();
					if (endTagName.equals(szCategoryBeginTag)) {
						fInCategoryBeginTag = false;
					} else if (endTagName.equals(SPANNAME)) {
						inSpan = false;
						if (inSpanHeadLine)
							inSpanHeadLine = false;
					} else if (endTagName.equals(ULNAME)) {
						// Guarded so a closing ul seen after a reset never makes the depth
						// negative.
						if (inUl > 0)
							inUl--;
					} else if (inLi && inUl == liUlDepth && endTagName.equals(LINAME)) {
						// Only the li that opened the entry closes it; a nested li's end is
						// passed over. Entries whose category is still -1 are dropped here.
						inLi = false;
						if (aYearEntry != null) {
							switch (curCategory) {
							case EVENT_ID:
								mYearEntries[0].add(aYearEntry);
								break;
							case BIRTH_ID:
								mYearEntries[1].add(aYearEntry);
								break;
							case DEATH_ID:
								mYearEntries[2].add(aYearEntry);
								break;
							}
							aYearEntry = null;
						}
					} else if (endTagName.equals(BNAME)) {
						inB--;
					} else if (inA && endTagName.equals(ANAME)) {
						inA = false;
						if (hlstr != null) {
							// The first link or bare text in an li becomes the year, and
							// everything after it becomes item parts.
							if (isGetFirstItem == false) {
								aYearEntry.addYear(hlstr);
								isGetFirstItem = true;
							} else {
								aYearEntry.addItem(hlstr);
							}
						}
						hlstr = null;
					}
				} else if (eventType == XmlPullParser.TEXT || (eventType == XmlPullParser.ENTITY_REF
						&& !inSpanHeadLine && xpp.getText() != null)) {
					// An entity reference in an entry is read as its character; an unresolved one
					// has no text and is dropped.
					if (inSpanHeadLine) {

						String text = xpp.getText();
						// category must have at least four elements and tabNames at least three.
						// category[3] is a second heading that also maps to events.
						if (text.equals(category[0]) 
								|| text.equals(tabNames[0])
								|| text.equals(category[3])) {
							curCategory = EVENT_ID;
						} else if (text.equals(category[1])
								|| text.equals(tabNames[1])) {
							curCategory = BIRTH_ID;
						} else if (text.equals(category[2])
								|| text.equals(tabNames[2])) {
							curCategory = DEATH_ID;
						} else {
							// An unknown heading drops out of any category and forgets list depth,
							// so its lists add nothing.
							curCategory = -1;
							inUl = 0;
						}
					} else if (inLi) {
						String text = xpp.getText();
						// Text inside <b> or <span> is skipped.
						if (inB <= 0 && !inSpan) {
							if (inA) {
								if (hlstr != null) {
									String newName = hlstr.getName();
									// A link's text can arrive as several TEXT and ENTITY_REF
									// events, which are joined as they stand.
									if (newName == null)
										newName = text;
									else
										newName = newName + text;
									hlstr.setName(newName);
								}
							} else {
								WikiString hw = new WikiString();
								hw.setName(text);
								if (isGetFirstItem == false) {
									aYearEntry.addYear(hw);
									isGetFirstItem = true;
								} else {
									aYearEntry.addItem(hw);
								}
							}
						}
					}
				}
				// nextToken also reports comments and entity references as their own event types;
				// this loop ignores comments.
				eventType = xpp.nextToken();
			} while (eventType != XmlPullParser.END_DOCUMENT);
		} catch (IOException e) {
			e.printStackTrace();
			ret = ERROR_IO;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			ret = ERROR_XMLPARSER;
		} catch (Exception e) {
			e.printStackTrace();
			ret = ERROR_UNKNOWN;
		}

		return ret;
	}

}
