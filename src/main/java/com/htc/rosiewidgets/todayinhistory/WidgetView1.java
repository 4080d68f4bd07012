/*
 * Shows one calendar day's history entries, split into events, births and deaths tabs, as a
 * home-screen widget view, and gets them from a local database or by fetching a locale-specific
 * wiki page. gotoDate decides the source. A network request goes as GET_WIKI_DATA to
 * handleMessage, which starts GetXMLThread; the thread parses into mDataEntryGroup, saves it, and
 * posts UPDATE_LIST, and handleUiMessage then copies the data into the three adapters. mfOnScreen
 * is set by the resume and pause messages and gates nearly every step. mIsGetXml allows one fetch
 * at a time. onLayoutInflated must run before the first resume, because it creates the views,
 * entry groups and adapters that everything else uses.
 */
package com.htc.rosiewidgets.todayinhistory;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.htc.home.AbstractWidgetView;
import com.htc.widget.HtcAbsListView;
import com.htc.widget.HtcAdapterView;
import com.htc.widget.HtcListView;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * No constructor is declared; all state is set up and torn down from the base-class hooks
 * overridden below: onLayoutInflated, handleMessage for WHAT_ON_RESUME and WHAT_ON_PAUSE,
 * handleUiMessage, onLayoutRemoved, onActivityDestroy and the orientation callbacks.
 */
public class WidgetView1 extends AbstractWidgetView{
	private static final  String TAG = "TodayInHistory";
	/**
	 * Message what-codes. GET_WIKI_DATA is sent through mHandler and its case lives in
	 * handleMessage; the others are sent through mUiHandler and handled in handleUiMessage. Both
	 * switches share msg.what with the base class's codes, so a new code must not reuse any value
	 * already in either switch.
	 */
	private static final int UPDATE_LIST = 8001;
	private static final int SWITCH_TAB = 8002;
	private static final int  GET_WIKI_DATA = 8004;
	private static final int ERROR_WIKI_DATA = 8006;
	private static final int SHOW_UPDATING = 8007;
	private static final int RESTORE_LAST_AVAILABLE = 8008;
	/**
	 * A delay in milliseconds rather than a message code: how long the error text stays up before
	 * ERROR_WIKI_DATA's handling returns to the last successfully fetched date.
	 */
	private static final int RESTORE_LAST_AVAILABLE_TIME = 5000;
	private static final int UPDATE_REFRESH_TEXT = 8009;
	private static final int SET_LISTVIEW_DATA = 8010;
	private static final int SET_LISTVIEW_LINK_ONSCREEN = 8011;
	/**
	 * Tab identifiers compared against mCurrentTab and mNewTab and switched on in switchTab; any
	 * other value makes switchTab do nothing.
	 */
	private static final int EVENT_TAB = 1000;
	private static final int BIRTH_TAB = 1001;
	private static final int DEATH_TAB = 1002;
	/**
	 * Pixel sizes filled in by setTextSizeByLocale from dimension resources. Each tab label has a
	 * normal and a highlight size, and switchTab applies the highlight size only to the selected
	 * tab.
	 */
	private float mHeaderTextSize;
	private float mLoadingTextSize;
	private float mErrorMsgTextSize;
	private float mRefreshTextSize;
	private float mEventTextSize;
	private float mBirthTextSize;
	private float mDeathTextSize;
	private float mEventHighlightTextSize;
	private float mBirthHighlightTextSize;
	private float mDeathHighlightTextSize;
	private View mTodayRoot = null;
	private View mContentBlock = null;
	private View mFooterBlock = null;
	private ImageView mHeaderbutton = null;
	private TextView mHeadertext = null;
	private ImageView mTabBackground = null;
	private ImageView mEventTab = null;
	private ImageView mBirthTab = null;
	private ImageView mDeathTab = null;
	private TextView mEventText = null;
	private TextView mBirthText = null;
	private TextView mDeathText = null;
	private HtcListView mListView = null;
	private TextView mLoadingText = null;
	private TextView mErrorInternetText = null;
	private ImageView mBackGround = null;
	private ImageView mLogo = null;
	/**
	 * One adapter per tab, all filled together in onUpdateList. Only the one for mCurrentTab is
	 * attached to mListView at any time.
	 */
	private ItemListAdapter mEventAdapter = null;
	private ItemListAdapter mBirthAdapter = null;
	private ItemListAdapter mDeathAdapter = null;
	/**
	 * mDataEntryGroup is what loadFromDatabase and loadFromWiki write into. mListViewEntryGroup is
	 * a copy taken in onUpdateList and is what the adapters get, so the adapters do not read the
	 * group while the worker thread is refilling it.
	 */
	private YearEntryGroup mListViewEntryGroup = null;
	private YearEntryGroup mDataEntryGroup = null;
	private TextView mFakefooter = null;
	private TextView mRefreshText;
	/**
	 * Recreated in onLayoutInflated and told to check after each successful save to the database
	 * in GetXMLThread.
	 */
	private DatabaseWatcher mWatcher = null;
	/**
	 * mCurrentTab is the tab on screen. mNewTab is the tab asked for by a click. They differ until
	 * SWITCH_TAB is handled while on screen, and WHAT_ON_RESUME posts SWITCH_TAB again if they
	 * still differ.
	 */
	private int mCurrentTab = EVENT_TAB;
	private int mNewTab = EVENT_TAB;
	/**
	 * Zero-based month (0..11) and day (0..30) that the latest targeted gotoDate asked for; -1
	 * until then. Kept so a resume can retry the target if its list never arrived.
	 */
	private int mTargetMonth = -1;
	private int mTargetDate = -1;
	/**
	 * Today's date as last read by systemTimeUpdate, with a zero-based day so it indexes
	 * mDateString directly, for example 15 March gives month 2 and date 14. All -1 until the first
	 * call.
	 */
	private int mSystemYear = -1;
	private int mSystemMonth = -1;
	private int mSystemDate = -1;
	/**
	 * Zero-based month and day of the last successful network fetch, written by GetXMLThread.
	 * While either is -1, ERROR_WIKI_DATA schedules no RESTORE_LAST_AVAILABLE.
	 */
	private int mLastAvailableMonth = -1;
	private int mLastAvailableDate = -1;
	/**
	 * Wall-clock time and zero-based calendar day of the last successful fetch. refreshSyncTime
	 * compares the day fields with mSystem* to pick the label format; a null mLastSyncTime gives
	 * an empty label and also keeps ERROR_WIKI_DATA from starting Wait5Sec.
	 */
	private Date mLastSyncTime = null;
	private int mLastSyncYear = -1;
	private int mLastSyncMonth = -1;
	private int mLastSyncDate = -1;
	/**
	 * Localized month and day names loaded in InitMonthDateStringFromRes, indexed by zero-based
	 * month (12 entries) and zero-based day (31 entries), and joined into wiki page URLs.
	 */
	String []mMonthString; 
	String []mDateString;
	private Locale mCurrentLocale = null;
	/**
	 * The current fetch worker. It is replaced on each GET_WIKI_DATA that starts a thread, told to
	 * discard its result on pause, and dropped without being stopped in clear().
	 */
	private GetXMLThread mXmlThread = null;
	private Wait5Sec mWait5Sec = null;
	/**
	 * True from a targeted gotoDate until UPDATE_LIST arrives for the same month and day.
	 * WHAT_ON_RESUME uses it to retry mTargetMonth and mTargetDate.
	 */
	private boolean mfTargetRequest = false;
	/**
	 * True while a GetXMLThread is allowed to run. GET_WIKI_DATA drops the request instead of
	 * starting a second thread, and the date receiver skips its refresh, while it is set. It is
	 * cleared by pause or by the thread itself when it finishes undisturbed.
	 */
	private boolean mIsGetXml = false;
	/**
	 * Set on WHAT_ON_RESUME and cleared on WHAT_ON_PAUSE. gotoDate, switchTab, onUpdateList,
	 * refreshSyncTime, beginUpdateAnimation and most UI cases return early or do nothing while it
	 * is false.
	 */
	private boolean mfOnScreen = false;
	// zero-based last day of each month (February without leap day)
	private static final int []MONTH_DAYS = {30,27,30,29,30,29,30,30,29,30,29,30};
	/**
	 * Set again on every inflate, so the first resume after inflating always fetches today from
	 * the network, whatever the date checks say.
	 */
	boolean mfFirstInflated = true;
	/**
	 * Uptime in milliseconds of the latest WHAT_ON_RESUME; calculateDelayMillis measures from it.
	 */
	private long mlResumeTick = 0;
	
	@Override
	public int getNotifyType() {
		return 20;
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "WidgetView1:onActivityResult");
	}
	 
	@Override
	public int getLayoutResource() {
		return R.layout.main;
	}

	@Override
	public int getSpanX() {
		return 4;
	}

	@Override
	public int getSpanY() {
		return 4;
	}

	/**
	 * Must run before any URL is built. getWikiUrlByLocale reads these arrays by index, so a month
	 * outside 0..11 or a day outside 0..30 would throw. The strings come from mResContext's
	 * resources at inflate time and are not reloaded afterwards.
	 */
	private void InitMonthDateStringFromRes(){
		Log.i(TAG, "WidgetView1:InitMonthDateStringFromRes");
		mMonthString = new String[12]; 
		mDateString = new String[31];
		mMonthString[0] = mResContext.getResources().getString(R.string.month1);
		mMonthString[1] = mResContext.getResources().getString(R.string.month2);
		mMonthString[2] = mResContext.getResources().getString(R.string.month3);
		mMonthString[3] = mResContext.getResources().getString(R.string.month4);
		mMonthString[4] = mResContext.getResources().getString(R.string.month5);
		mMonthString[5] = mResContext.getResources().getString(R.string.month6);
		mMonthString[6] = mResContext.getResources().getString(R.string.month7);
		mMonthString[7] = mResContext.getResources().getString(R.string.month8);
		mMonthString[8] = mResContext.getResources().getString(R.string.month9);
		mMonthString[9] = mResContext.getResources().getString(R.string.month10);
		mMonthString[10] = mResContext.getResources().getString(R.string.month11);
		mMonthString[11] = mResContext.getResources().getString(R.string.month12);
		
		mDateString[0] = mResContext.getResources().getString(R.string.date1);
		mDateString[1] = mResContext.getResources().getString(R.string.date2);
		mDateString[2] = mResContext.getResources().getString(R.string.date3);
		mDateString[3] = mResContext.getResources().getString(R.string.date4);
		mDateString[4] = mResContext.getResources().getString(R.string.date5);
		mDateString[5] = mResContext.getResources().getString(R.string.date6);
		mDateString[6] = mResContext.getResources().getString(R.string.date7);
		mDateString[7] = mResContext.getResources().getString(R.string.date8);
		mDateString[8] = mResContext.getResources().getString(R.string.date9);
		mDateString[9] = mResContext.getResources().getString(R.string.date10);
		mDateString[10] = mResContext.getResources().getString(R.string.date11);
		mDateString[11] = mResContext.getResources().getString(R.string.date12);
		mDateString[12] = mResContext.getResources().getString(R.string.date13);
		mDateString[13] = mResContext.getResources().getString(R.string.date14);
		mDateString[14] = mResContext.getResources().getString(R.string.date15);
		mDateString[15] = mResContext.getResources().getString(R.string.date16);
		mDateString[16] = mResContext.getResources().getString(R.string.date17);
		mDateString[17] = mResContext.getResources().getString(R.string.date18);
		mDateString[18] = mResContext.getResources().getString(R.string.date19);
		mDateString[19] = mResContext.getResources().getString(R.string.date20);
		mDateString[20] = mResContext.getResources().getString(R.string.date21);
		mDateString[21] = mResContext.getResources().getString(R.string.date22);
		mDateString[22] = mResContext.getResources().getString(R.string.date23);
		mDateString[23] = mResContext.getResources().getString(R.string.date24);
		mDateString[24] = mResContext.getResources().getString(R.string.date25);
		mDateString[25] = mResContext.getResources().getString(R.string.date26);
		mDateString[26] = mResContext.getResources().getString(R.string.date27);
		mDateString[27] = mResContext.getResources().getString(R.string.date28);
		mDateString[28] = mResContext.getResources().getString(R.string.date29);
		mDateString[29] = mResContext.getResources().getString(R.string.date30);
		mDateString[30] = mResContext.getResources().getString(R.string.date31);
	}
	/**
	 * Returns how long to hold a message so it fires about one second after the last resume. With
	 * the resume at tick 10000: now 10300 gives diff 300 and delay 700; now 11500 gives 1; a now
	 * before the resume tick gives 0. gotoDate passes the result to every message it sends.
	 */
	private int calculateDelayMillis(long now){
		Log.i(TAG, "WidgetView1:calculateDelayMillis");
		int delay = 0;
		if(now >= mlResumeTick){
			long diff = now - mlResumeTick;
			if(diff < 1000){
				delay = 1000 - (int)diff;
			}else{
				delay = 1;
			}
		}else{
			delay = 0;
		}
		return delay;
	}
	/**
	 * Loads zero-based month and day into the list. fManual forces a network fetch; otherwise the
	 * database is tried first. fSetTarget records the date as the pending target. Nothing happens
	 * while off screen or for out-of-range input.
	 */
	private void gotoDate(int iMonth, int iDate, boolean fManual, boolean fSetTarget)
	{
		Log.i(TAG, "WidgetView1:gotoDate");
		if(!mfOnScreen){
			Log.e(TAG, "gotoDate() but not on screen!!" );
			return;
		}
		// The day bound is 31 for every month, so a month/day pair such as February 30 passes this
		// check and is handed on to the database or URL code unchanged.
		if(iMonth < 0 || iMonth >= MONTH_DAYS.length || iDate < 0 || iDate >= 31 ){
			Log.e(TAG, "=>gotoDate():iMonth="+iMonth+",iDate="+iDate);
			return;
		}
		Log.i(TAG, "=>gotoDate():iMonth="+iMonth+",iDate="+iDate);
		 
		if(fSetTarget){
			mfTargetRequest = true;
			mTargetMonth = iMonth;
			mTargetDate = iDate;
		}
		
		// Read once so that the loading message and the data request sent below get the same
		// delay.
		long now = SystemClock.uptimeMillis();
		// A manual request always goes to the network. Otherwise the database is tried first, and
		// the network is used only when loadFromDatabase does not return OK.
		if(fManual){
			Log.i(TAG, "fManual==true, gotoDate():send SHOW_UPDATING");
			mUiHandler.sendEmptyMessageDelayed(SHOW_UPDATING, calculateDelayMillis(now));
			Log.i(TAG, "gotoDate():send GET_WIKI_DATA");
			Message msg = mHandler.obtainMessage(GET_WIKI_DATA);
			msg.arg1 = iMonth;
			msg.arg2 = iDate;
			mHandler.sendMessageDelayed(msg, calculateDelayMillis(now));
		}else{
			Log.i(TAG, "gotoDate():before loadFromDatabase()");
			// The database read runs on the calling thread, which is the UI handler, the click
			// listener or the date receiver. It fills mDataEntryGroup, which UPDATE_LIST later
			// copies into the adapters.
			int iLoadFromDatabase = mDataEntryGroup.loadFromDatabase(iMonth, iDate);
			Log.i(TAG, "gotoDate():after loadFromDatabase()");
			if(iLoadFromDatabase != YearEntryGroup.OK){
				// Only logged: a date that was fetched successfully earlier should already be in
				// the database, but the code still falls back to the network below.
				if(mLastAvailableMonth == iMonth && mLastAvailableDate == iDate){
					Log.e(TAG, "gotoDate(): last available date not in database" );
				}
				Log.i(TAG, "gotoDate():send SHOW_UPDATING");
				mUiHandler.sendEmptyMessageDelayed(SHOW_UPDATING, calculateDelayMillis(now));
				Log.i(TAG, "gotoDate():send GET_WIKI_DATA");
				Message msg = mHandler.obtainMessage(GET_WIKI_DATA);
				msg.arg1 = iMonth;
				msg.arg2 = iDate;
				mHandler.sendMessageDelayed(msg, calculateDelayMillis(now));
			}else{
				Log.i(TAG, "gotoDate():send UPDATE_LIST");
				// The date travels in arg1 and arg2. The UPDATE_LIST case checks its range again
				// and compares it with the pending target.
				Message msg = mUiHandler.obtainMessage(UPDATE_LIST);
				msg.arg1 = iMonth;
				msg.arg2 = iDate;
				mUiHandler.sendMessageDelayed(msg, calculateDelayMillis(now));
			}
		}
		Log.i(TAG, "gotoDate()=>");
	}
	
	/**
	 * Prepends a single space to every label, so an empty argument still leaves one space in the
	 * view.
	 */
	private void setRefreshText(CharSequence text){
		Log.i(TAG, "WidgetView1:setRefreshText");
		mRefreshText.setText(" " + text);
	}
	/**
	 * Draws the "updating" label with progress+1 dots out of three, padded with spaces: 0 gives
	 * one dot, 2 gives three. It then schedules UPDATE_REFRESH_TEXT with (progress+1)%3 after 1500
	 * ms, so the dots cycle 0,1,2,0 until that message is removed by UPDATE_LIST, ERROR_WIKI_DATA
	 * or pause, or until the view leaves the screen.
	 */
	private void  beginUpdateAnimation(int progress){
		Log.i(TAG, "WidgetView1:beginUpdateAnimation");
		if(mfOnScreen){
			StringBuilder builder = new StringBuilder("");
			for(int i = 0; i < 3; i++){
				if(i <= progress){
					builder.append(".");
				}else{
					builder.append(" ");
				}
			}
			setRefreshText(mResContext.getResources().getString(R.string.updating) + " " + builder.toString());
			Message msg = Message.obtain();
			msg.what = UPDATE_REFRESH_TEXT;
			msg.arg1 = (progress + 1) % 3;
			mUiHandler.sendMessageDelayed(msg, 1500);
		}
	}
	
	/**
	 * Reads today's date and stores it in mSystem* with a zero-based day. Returns true only when
	 * it differs from the stored date, so the first call after start returns true because the
	 * fields are -1. Callers depend on this side effect: after one true result, later calls on the
	 * same day return false.
	 */
	private boolean systemTimeUpdate(){
		Log.i(TAG, "WidgetView1:systemTimeUpdate");
		Calendar rightnow = Calendar.getInstance();
		int year = rightnow.get(Calendar.YEAR);
		int month = rightnow.get(Calendar.MONTH);
		int date = rightnow.get(Calendar.DATE);
		date--;//begining at 0
		if(! (mSystemYear == year && mSystemMonth == month && mSystemDate == date ) ){
			mSystemYear = year;
			mSystemMonth = month;
			mSystemDate = date;
			return true;
		}
		return false;
	}
	/**
	 * True only when all three stored sync fields equal the given date. It never matches while
	 * mLastSync* are -1.
	 */
	private boolean isLastSyncTimeToday(final int year, final int month, final int date){
		Log.i(TAG, "WidgetView1:isLastSyncTimeToday");
		if(!(mLastSyncYear == year && mLastSyncMonth == month && mLastSyncDate == date)){
			return false;
		}
		return true;
	}
	/**
	 * True when the last sync fell on the calendar day before the given zero-based date. There are
	 * three cases: the same month and the previous day; the first day of a month after the last
	 * day of the previous month; and 31 December before 1 January. Worked example: for 1 March
	 * 2024 (month 2, date 0), a sync on month 1, date 28 matches because MONTH_DAYS[1] is 27 and
	 * 2024 is a leap year, which adds one. In 2023 the same check expects date 27.
	 */
	private boolean isLastSyncTimeYesterday(int year, int month, int date){
		Log.i(TAG, "WidgetView1:isLastSyncTimeYesterday");
		if(mLastSyncYear == year){
			if(mLastSyncMonth == month){
				if(mLastSyncDate == date - 1){
					return true;
				}else {
					return false;
				}
			}else if(mLastSyncMonth == month - 1 && date == 0){
				int lastdateofmonth = MONTH_DAYS[mLastSyncMonth];
				// Gregorian leap rule: divisible by 4 and not by 100, unless divisible by 400. It
				// is applied only when the previous month is February. Using the current year is
				// correct here because this branch already requires mLastSyncYear to equal year.
				if( mLastSyncMonth == 1 && ((year % 4 == 0) && ((!(year % 100 == 0)) || (year % 400 == 0)))){
					lastdateofmonth++;
				}
				if(mLastSyncDate == lastdateofmonth){
					return true;
				}else{
					return false;
				}
			}else {
				return false;
			}
		}else if(mLastSyncYear == year - 1 && mLastSyncMonth == 11 && month == 0 && 
				mLastSyncDate == 30 && date == 0){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Builds the "last synced" label. It shows the time alone for today, "yesterday" plus the time
	 * for the day before, and otherwise the short system date format plus the time. A null sync
	 * time gives an empty label. The text is set through mUiHandler.post rather than directly.
	 */
	private void refreshSyncTime(){
		Log.i(TAG, "WidgetView1:refreshSyncTime");
		if(!mfOnScreen){
			return;
		}
		
		final CharSequence t;
		if(mLastSyncTime == null){
			t = "";
		}else{
			// Refreshes mSystem* first so the comparisons below use the current day; this also
			// uses up any date-change signal that systemTimeUpdate would otherwise report later.
			systemTimeUpdate();
			if(isLastSyncTimeToday(mSystemYear, mSystemMonth, mSystemDate)){
				t = DateFormat.getTimeFormat(mHostActivity).format(mLastSyncTime);
			}else if(isLastSyncTimeYesterday(mSystemYear, mSystemMonth, mSystemDate)){
				t = mResContext.getResources().getString(R.string.yesterday) + ", " +
						DateFormat.getTimeFormat(mHostActivity).format(mLastSyncTime);
			}else{//another day
				  CharSequence currentFormat = Settings.System.
					  getString(mHostActivity.getContentResolver(), "date_format_short");
				  if(currentFormat == null || currentFormat.length() == 0){
					  currentFormat = "MM/dd/yy";
				  }
				  t = DateFormat.format(currentFormat, mLastSyncTime) + " " +
						  DateFormat.getTimeFormat(mHostActivity).format(mLastSyncTime);
			}
		}
		mUiHandler.post(new Runnable() {
			@Override
			public void run() {
				setRefreshText(t);
			}
		});
	}
	
	/**
	 * Runs on each inflate, before the first resume. It resets fetch and tab state, binds every
	 * view and listener, replaces the adapters, entry groups and watcher left by an earlier
	 * inflate, and finally reads today's date so that WHAT_ON_RESUME has valid mSystemMonth and
	 * mSystemDate to pass to gotoDate.
	 */
	@Override
	public void onLayoutInflated(View view, int id, Intent intent) {
		super.onLayoutInflated(view, id, intent);
		//reset all
		mLastAvailableMonth = -1;
		mLastAvailableDate = -1;
		mTargetMonth = -1;
		mTargetDate = -1;
		mfFirstInflated = true;
		mCurrentTab = EVENT_TAB;
		mNewTab = EVENT_TAB;
		mLastSyncTime = null;
		mLastSyncYear = -1;
		mLastSyncMonth = -1;
		mLastSyncDate = -1;
		mfTargetRequest = false;
		mXmlThread = null;
		mIsGetXml = false;
		// The locale is read once here. Every *ByLocale method and setTextSizeByLocale reads this
		// field, and clear() sets it to null, so those methods rely on an inflate having run since
		// the last clear().
		mCurrentLocale = mResContext.getResources().getConfiguration().locale;
		mLogo = (ImageView) view.findViewById(R.id.logo);
		mTodayRoot = view.findViewById(R.id.today_root);
		mBackGround = (ImageView) view.findViewById(R.id.background);
		mContentBlock = view.findViewById(R.id.contentblock);
		mFooterBlock = view.findViewById(R.id.footerblock);
		mHeaderbutton = (ImageView) view.findViewById(R.id.headerbutton);
		
		mHeadertext = (TextView) view.findViewById(R.id.headertext);
		
		mTabBackground = (ImageView) view.findViewById(R.id.tab_bg);
		mEventTab = (ImageView) view.findViewById(R.id.eventsbutton);
		// Tab clicks only record mNewTab and post SWITCH_TAB; the visual change and the update of
		// mCurrentTab happen in handleUiMessage. A click on the tab already shown sends nothing.
		mEventTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mCurrentTab != EVENT_TAB){
					mNewTab = EVENT_TAB;
					mUiHandler.sendEmptyMessage(SWITCH_TAB);
				}
			}
		});
		// Long presses on the tabs, refresh text and list are passed on to the host through
		// emulateLongClickOnLauncher instead of being handled here.
		mEventTab.setOnLongClickListener(mOnLongClickListener);

		mBirthTab = (ImageView) view.findViewById(R.id.birthsbutton);
		mBirthTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(mCurrentTab != BIRTH_TAB){
					mNewTab = BIRTH_TAB;
					mUiHandler.sendEmptyMessage(SWITCH_TAB);
				}
			}
			
		});
		mBirthTab.setOnLongClickListener(mOnLongClickListener);
		
		mDeathTab = (ImageView) view.findViewById(R.id.deathsbutton);
		mDeathTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(mCurrentTab != DEATH_TAB){
					mNewTab = DEATH_TAB;
					mUiHandler.sendEmptyMessage(SWITCH_TAB);
				}
			}
		});
		mDeathTab.setOnLongClickListener(mOnLongClickListener);
		
		mEventText = (TextView) view.findViewById(R.id.eventtext);
		mBirthText = (TextView) view.findViewById(R.id.birthtext);
		mDeathText = (TextView) view.findViewById(R.id.deathtext);
		// Has to come after mCurrentLocale is set above, because the per-language size overrides
		// depend on it.
		setTextSizeByLocale();
		
		mHeadertext.setTextSize(TypedValue.COMPLEX_UNIT_PX, mHeaderTextSize);
		// Starting state matches the events tab, the same highlight that switchTab(EVENT_TAB)
		// applies, since mCurrentTab was reset to EVENT_TAB above.
		mEventText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mEventHighlightTextSize);
		mBirthText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mBirthTextSize);
		mDeathText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mDeathTextSize);
		mEventText.setTypeface(Typeface.DEFAULT_BOLD);
		mBirthText.setTypeface(Typeface.DEFAULT);
		mDeathText.setTypeface(Typeface.DEFAULT);
		
		mLoadingText = (TextView) view.findViewById(R.id.loading_status);
		// Loading and error texts start hidden, and the list stays hidden too until the first
		// UPDATE_LIST or SET_LISTVIEW_DATA makes it visible.
		mLoadingText.setVisibility(View.GONE);
		mLoadingText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mLoadingTextSize);
		
		mErrorInternetText = (TextView) view.findViewById(R.id.error_internet_text);
		mErrorInternetText.setVisibility(View.GONE);
		mErrorInternetText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mErrorMsgTextSize);
		
		mRefreshText = (TextView) view.findViewById(R.id.refreshText);
		mRefreshText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mRefreshTextSize);
		setRefreshText("");
		
		mFakefooter = (TextView) view.findViewById(R.id.fakefooter_button);
		// Manual refresh. It cancels a pending return to the last fetched date, rereads today's
		// date, and forces a network fetch for today that is also recorded as the target.
		mFakefooter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i(TAG, "=>mRefreshText");
				if(mfOnScreen){
					mUiHandler.removeMessages(RESTORE_LAST_AVAILABLE);
					systemTimeUpdate();
					gotoDate(mSystemMonth, mSystemDate, true, true);
				}else{
					Log.e(TAG, "mRefershText onClick(): not on screen!!" );
				}
				Log.i(TAG, "mRefreshText=>");
			}
		});
		
		mRefreshText.setOnLongClickListener(mOnLongClickListener);
		
		mListView = (HtcListView)view.findViewById(R.id.wiki_list);
		mListView.setFocusable(false);
		// A zero cache color hint and background leave the list transparent over the panel image.
		mListView.setCacheColorHint(0);
		mListView.setBackgroundColor(0);
		mListView.setTopDivider(null);
		mListView.setBottomDivider(null);
		mListView.setVerticalScrollBarEnabled(false);
		mListView.setVerticalFadingEdgeEnabled(false);
		mListView.setItemsCanFocus(false);
		// Scroll state changes toggle whether links in the visible rows react to touches; see
		// SET_LISTVIEW_LINK_ONSCREEN.
		mListView.setOnScrollListener(mOnScrollListener);
		mListView.setOnItemLongClickListener(mListItemLongClickListener);
		mListView.setOnLongClickListener(mOnLongClickListener);
		mListView.setVisibility(View.GONE);
		// Adapters from an earlier inflate are destroyed before new ones are made for the current
		// host view and activity.
		if(mEventAdapter != null){
			mEventAdapter.onDestroy();
			mEventAdapter = null;
		}
		if(mBirthAdapter != null){
			mBirthAdapter.onDestroy();
			mBirthAdapter = null;
		}
		if(mDeathAdapter != null){
			mDeathAdapter.onDestroy();
			mDeathAdapter = null;
		}
		mEventAdapter = new ItemListAdapter(mResContext , mHostView, mHostActivity);
		mBirthAdapter = new ItemListAdapter(mResContext , mHostView, mHostActivity);
		mDeathAdapter = new ItemListAdapter(mResContext , mHostView, mHostActivity);
		InitMonthDateStringFromRes();
		// Same for the entry groups and the database watcher: old ones are cleared before being
		// replaced, so a new inflate starts with empty data.
		if(mDataEntryGroup != null){
			mDataEntryGroup.clear();
			mDataEntryGroup = null;
		}
		if(mListViewEntryGroup != null){
			mListViewEntryGroup.clear();
			mListViewEntryGroup = null;
		}
		if(mWatcher != null){
			mWatcher.clear();
			mWatcher = null;
		}
		mDataEntryGroup = new YearEntryGroup(mResContext);
		mListViewEntryGroup = new YearEntryGroup(mResContext);
		mWatcher = new DatabaseWatcher(mResContext);
		systemTimeUpdate();
	}

	/**
	 * Each scroll state change sends SET_LISTVIEW_LINK_ONSCREEN, with arg1 set to 1 when the list
	 * becomes idle and 0 when it starts moving.
	 */
	HtcAbsListView.OnScrollListener mOnScrollListener = new HtcAbsListView.OnScrollListener() {

		@Override
		public void onScroll(HtcAbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {}
		@Override
		public void onScrollStateChanged(HtcAbsListView view, int scrollState) {
			// links are clickable only while the list is idle
			if (scrollState == SCROLL_STATE_IDLE) {
				Message msg = mUiHandler.obtainMessage(SET_LISTVIEW_LINK_ONSCREEN);
				msg.arg1 = 1;
				mUiHandler.sendMessage(msg);
			} else {
				Message msg = mUiHandler.obtainMessage(SET_LISTVIEW_LINK_ONSCREEN);
				msg.arg1 = 0;
				mUiHandler.sendMessage(msg);
			}
		}
		
	};
	
	/**
	 * An item long press is handed on to the host like other long presses; the return value
	 * reports whether the host took it.
	 */
	HtcAdapterView.OnItemLongClickListener mListItemLongClickListener = new HtcAdapterView.OnItemLongClickListener() {
		public boolean onItemLongClick(
				HtcAdapterView<?> parent, View view,
				int position, long id) {
			Log.i(TAG, "WidgetView1:mListItemLongClickListener.onItemLongClick");
			return emulateLongClickOnLauncher();
		}
	};
	private View.OnLongClickListener mOnLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			Log.i(TAG, "WidgetView1:OnLongClickListener.onLongClick");
			return emulateLongClickOnLauncher();
		}
	};
	 
	/**
	 * Publishes mDataEntryGroup to the list. It copies the group into mListViewEntryGroup, passes
	 * entries 0, 1 and 2 to the events, births and deaths adapters along with the locale's wiki
	 * home and license strings, and attaches the adapter for mCurrentTab. The link-enable message
	 * is sent even while off screen.
	 */
	private void onUpdateList(){
		Log.i(TAG, "WidgetView1:onUpdateList");
		if(mfOnScreen){
			Log.i(TAG, "=>onUpdateList()");
			mListViewEntryGroup.copyFrom(mDataEntryGroup);
			//localization
			final ArrayList<YearEntry>[] e = mListViewEntryGroup.getYearEntries();
			final String szWikiHome = getWikiHomeByLocale();
			// Index 0 of the license array is the link and 1..3 are the texts; the same four
			// values go to all three adapters.
			String []license = getLicenseByLocale();
			mEventAdapter.setEntries(e[0], szWikiHome, license[0], license[1], license[2], license[3]);
			mBirthAdapter.setEntries(e[1], szWikiHome, license[0], license[1], license[2], license[3]);
			mDeathAdapter.setEntries(e[2], szWikiHome, license[0], license[1], license[2], license[3]);
			if(mCurrentTab == EVENT_TAB){
				mListView.setAdapter(mEventAdapter);
			}else if(mCurrentTab == BIRTH_TAB){
				mListView.setAdapter(mBirthAdapter);
			}else if(mCurrentTab == DEATH_TAB){
				mListView.setAdapter(mDeathAdapter);
			}
			Log.i(TAG, "onUpdateList()=>");
		}
		Message msg = mUiHandler.obtainMessage(SET_LISTVIEW_LINK_ONSCREEN);
		msg.arg1 = 1;
		mUiHandler.sendMessage(msg);
	}
	
	/**
	 * Applies the background, bold typeface, sizes and adapter for the given tab. It does not
	 * change mCurrentTab; the SWITCH_TAB case does that after calling it. UpdateLayout also calls
	 * it with mNewTab, and it does nothing while off screen.
	 */
	private void switchTab(int iTabIndex){
		if(!mfOnScreen){
			return;
		}
		switch(iTabIndex){
		case EVENT_TAB:
			mTabBackground.setImageDrawable(mResContext.getResources().getDrawable(R.drawable.tab_bg_event));
			mEventText.setTypeface(Typeface.DEFAULT_BOLD);
			mBirthText.setTypeface(Typeface.DEFAULT);
			mDeathText.setTypeface(Typeface.DEFAULT);
			mEventText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mEventHighlightTextSize);
			mBirthText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mBirthTextSize);
			mDeathText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mDeathTextSize);
			mListView.setAdapter(mEventAdapter);
			break;
		case BIRTH_TAB:
			mTabBackground.setImageDrawable(mResContext.getResources().getDrawable(R.drawable.tab_bg_birth));
			mEventText.setTypeface(Typeface.DEFAULT);
			mBirthText.setTypeface(Typeface.DEFAULT_BOLD);
			mDeathText.setTypeface(Typeface.DEFAULT);
			mEventText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mEventTextSize);
			mBirthText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mBirthHighlightTextSize);
			mDeathText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mDeathTextSize);
			mListView.setAdapter(mBirthAdapter);
			break;
		case DEATH_TAB:
			mTabBackground.setImageDrawable(mResContext.getResources().getDrawable(R.drawable.tab_bg_death));
			mEventText.setTypeface(Typeface.DEFAULT);
			mBirthText.setTypeface(Typeface.DEFAULT);
			mDeathText.setTypeface(Typeface.DEFAULT_BOLD);
			mEventText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mEventTextSize);
			mBirthText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mBirthTextSize);
			mDeathText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mDeathHighlightTextSize);
			mListView.setAdapter(mDeathAdapter);
			break;
		}
	}
	
	 
	
	/**
	 * Percent-encodes a page title as UTF-8 form data with URLEncoder: spaces become '+' and each
	 * non-ASCII character becomes its UTF-8 bytes in %XX form. If the charset is refused, the text
	 * is returned unchanged.
	 */
	private String Unicode2Utf8(String szUnicode){
		Log.i(TAG, "WidgetView1:Unicode2Utf8");
		String szUtf8 = szUnicode;
		try {
			szUtf8 = URLEncoder.encode(szUnicode,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			szUtf8 = szUnicode;
			Log.e(TAG, "Url encode error");
		}
		return szUtf8;
	}
	/**
	 * Builds the page URL for a zero-based month and day. Full-locale matches are tested first,
	 * then language codes. Chinese and Japanese join month name and day name; most others join
	 * day, a category word and month. Everything after the host string is encoded except in the
	 * English branch. Indexes past 11 or 30 would throw, and gotoDate keeps requests within those
	 * ranges.
	 */
	private String getWikiUrlByLocale(int iMonth, int iDate){
		Log.i(TAG, "WidgetView1:getWikiUrlByLocale");
		String szUrl_Utf8 = "";
		String szCatName = "";
		String szUrlHome = "";
		// Locale.equals compares language, country and variant. A locale such as zh_HK matches
		// none of the Chinese tests, and since "zh" is not among the language checks below it
		// takes the English branch.
		if(mCurrentLocale.equals(Locale.TAIWAN) || mCurrentLocale.equals(Locale.TRADITIONAL_CHINESE)){
			//zhtc
			szUrlHome = mResContext.getResources().getString(R.string.zhtc_website);
			szUrl_Utf8 = szUrlHome + Unicode2Utf8(mMonthString[iMonth] + mDateString[iDate]);
		}else if(mCurrentLocale.equals(Locale.CHINA) || mCurrentLocale.equals(Locale.SIMPLIFIED_CHINESE) 
				|| mCurrentLocale.equals(Locale.CHINESE) || mCurrentLocale.equals(Locale.PRC)){
			//zhcn
			szUrlHome = mResContext.getResources().getString(R.string.zhsc_website);
			szUrl_Utf8 = szUrlHome + Unicode2Utf8(mMonthString[iMonth] + mDateString[iDate]);
		}else if(mCurrentLocale.equals(Locale.FRENCH) || mCurrentLocale.equals(Locale.FRANCE)){
			//fr
			szCatName = mResContext.getResources().getString(R.string.fr_date_cat);
			szUrlHome = mResContext.getResources().getString(R.string.fr_website);
			szUrl_Utf8 = szUrlHome + Unicode2Utf8(mDateString[iDate] + szCatName + mMonthString[iMonth]);
		}else if(mCurrentLocale.equals(Locale.GERMAN) || mCurrentLocale.equals(Locale.GERMANY)){
			//de
			szCatName = mResContext.getResources().getString(R.string.de_date_cat);
			szUrlHome = mResContext.getResources().getString(R.string.de_website);
			szUrl_Utf8 = szUrlHome + Unicode2Utf8(mDateString[iDate]+ szCatName + mMonthString[iMonth]);
		}else if(mCurrentLocale.equals(Locale.JAPAN) || mCurrentLocale.equals(Locale.JAPANESE)){
			//jp
			szUrlHome = mResContext.getResources().getString(R.string.jp_website);
			szUrl_Utf8 = szUrlHome + Unicode2Utf8(mMonthString[iMonth] + mDateString[iDate]);
		}else{
			// Below this point only the language code is compared, so any country variant of these
			// languages shares one site.
			if(mCurrentLocale.getLanguage().equals("ar")){
				//ar
				szUrlHome = mResContext.getResources().getString(R.string.ar_website);
				szCatName = mResContext.getResources().getString(R.string.ar_date_cat);
				szUrl_Utf8 = szUrlHome + Unicode2Utf8(mDateString[iDate] + szCatName + mMonthString[iMonth]);
			}else if(mCurrentLocale.getLanguage().equals("ru")){
				//ru
				szCatName = mResContext.getResources().getString(R.string.ru_date_cat);
				szUrlHome = mResContext.getResources().getString(R.string.ru_website);
				szUrl_Utf8 = szUrlHome + Unicode2Utf8(mDateString[iDate] + szCatName + mMonthString[iMonth]);
			}else if(mCurrentLocale.getLanguage().equals("it")){
				//it
				szCatName = mResContext.getResources().getString(R.string.it_date_cat);
				szUrlHome = mResContext.getResources().getString(R.string.it_website);
				szUrl_Utf8 = szUrlHome + Unicode2Utf8(mDateString[iDate] + szCatName + mMonthString[iMonth]);
			}else if(mCurrentLocale.getLanguage().equals("da")){
				//da
				szCatName = mResContext.getResources().getString(R.string.da_date_cat);
				szUrlHome = mResContext.getResources().getString(R.string.da_website);
				szUrl_Utf8 = szUrlHome + Unicode2Utf8(mDateString[iDate] + szCatName + mMonthString[iMonth]);
			}else if(mCurrentLocale.getLanguage().equals("cs")){
				//cs
				szCatName = mResContext.getResources().getString(R.string.cs_date_cat);
				szUrlHome = mResContext.getResources().getString(R.string.cs_website);
				szUrl_Utf8 = szUrlHome + Unicode2Utf8(mDateString[iDate] + szCatName + mMonthString[iMonth]);
			}else if(mCurrentLocale.getLanguage().equals("el")){
				//el
				szCatName = mResContext.getResources().getString(R.string.el_date_cat);
				szUrlHome = mResContext.getResources().getString(R.string.el_website);
				szUrl_Utf8 = szUrlHome + Unicode2Utf8(mDateString[iDate] + szCatName + mMonthString[iMonth]);
			}else if(mCurrentLocale.getLanguage().equals("es")){
				//es
				szCatName = mResContext.getResources().getString(R.string.es_date_cat);
				szUrlHome = mResContext.getResources().getString(R.string.es_website);
				szUrl_Utf8 = szUrlHome + Unicode2Utf8(mDateString[iDate] + szCatName + mMonthString[iMonth]);
			}else if(mCurrentLocale.getLanguage().equals("nb")){
				//nb
				szCatName = mResContext.getResources().getString(R.string.nb_date_cat);
				szUrlHome = mResContext.getResources().getString(R.string.nb_website);
				szUrl_Utf8 = szUrlHome + Unicode2Utf8(mDateString[iDate] + szCatName + mMonthString[iMonth]);
			}else if(mCurrentLocale.getLanguage().equals("nl")){
				//nl
				szCatName = mResContext.getResources().getString(R.string.nl_date_cat);
				szUrlHome = mResContext.getResources().getString(R.string.nl_website);
				szUrl_Utf8 = szUrlHome + Unicode2Utf8(mDateString[iDate] + szCatName + mMonthString[iMonth]);
			}else if(mCurrentLocale.getLanguage().equals("pl")){
				//pl
				szCatName = mResContext.getResources().getString(R.string.pl_date_cat);
				szUrlHome = mResContext.getResources().getString(R.string.pl_website);
				szUrl_Utf8 = szUrlHome + Unicode2Utf8(mDateString[iDate] + szCatName + mMonthString[iMonth]);
			}else if(mCurrentLocale.getLanguage().equals("pt")){
				//pt
				szCatName = mResContext.getResources().getString(R.string.pt_date_cat);
				szUrlHome = mResContext.getResources().getString(R.string.pt_website);
				szUrl_Utf8 = szUrlHome + Unicode2Utf8(mDateString[iDate] + szCatName + mMonthString[iMonth]);
			}else if(mCurrentLocale.getLanguage().equals("sv")){
				//sv
				szCatName = mResContext.getResources().getString(R.string.sv_date_cat);
				szUrlHome = mResContext.getResources().getString(R.string.sv_website);
				szUrl_Utf8 = szUrlHome + Unicode2Utf8(mDateString[iDate] + szCatName + mMonthString[iMonth]);
			}else if(mCurrentLocale.getLanguage().equals("tr")){
				//tr
				szCatName = mResContext.getResources().getString(R.string.tr_date_cat);
				szUrlHome = mResContext.getResources().getString(R.string.tr_website);
				szUrl_Utf8 = szUrlHome + Unicode2Utf8(mDateString[iDate] + szCatName + mMonthString[iMonth]);
			}else {
				//en
				szCatName = mResContext.getResources().getString(R.string.en_date_cat);
				szUrlHome = mResContext.getResources().getString(R.string.en_website);
				// Unlike every other branch, this one appends the parts unencoded and in month,
				// category, day order.
				szUrl_Utf8 = szUrlHome + mMonthString[iMonth] + szCatName + mDateString[iDate];
			}
		}
		return szUrl_Utf8;
	}
	/**
	 * Sets every text size to its default dimension, with all six tab sizes starting from
	 * tabs_textsize, and then overrides a few per language. Matching is on language only, so fr_CA
	 * gets the French sizes here even though the URL and category methods send fr_CA to the
	 * English branch.
	 */
	private void setTextSizeByLocale(){
		mHeaderTextSize = mResContext.getResources().getDimension(R.dimen.header_textsize);
		mLoadingTextSize = mResContext.getResources().getDimension(R.dimen.loading_textsize);
		mErrorMsgTextSize = mResContext.getResources().getDimension(R.dimen.errormsg_textsize);
		mRefreshTextSize = mResContext.getResources().getDimension(R.dimen.refresh_textsize);
		mEventTextSize = mResContext.getResources().getDimension(R.dimen.tabs_textsize);
		mBirthTextSize = mEventTextSize;
		mDeathTextSize = mEventTextSize;
		mEventHighlightTextSize = mEventTextSize;
		mBirthHighlightTextSize = mEventTextSize;
		mDeathHighlightTextSize = mEventTextSize;
		if(mCurrentLocale.getLanguage().equals("ru")){//ru
			mHeaderTextSize = mResContext.getResources().getDimension(R.dimen.ru_header_textsize);
			mDeathTextSize = mResContext.getResources().getDimension(R.dimen.ru_death_textsize);
			mDeathHighlightTextSize = mResContext.getResources().getDimension(R.dimen.ru_death_hightlight_textsize);
			mBirthHighlightTextSize = mResContext.getResources().getDimension(R.dimen.ru_birth_hightlight_textsize );
		}else if(mCurrentLocale.getLanguage().equals("it")){//it
			mBirthHighlightTextSize = mResContext.getResources().getDimension(R.dimen.it_birth_hightlight_textsize);
			mBirthTextSize = mResContext.getResources().getDimension(R.dimen.it_birth_textsize );
		}else if(mCurrentLocale.getLanguage().equals("da")){  //da
			mEventTextSize = mResContext.getResources().getDimension(R.dimen.da_event_textsize);
			mEventHighlightTextSize = mResContext.getResources().getDimension(R.dimen.da_event_hightlight_textsize);
		}else if(mCurrentLocale.getLanguage().equals("es")){//es
			mBirthHighlightTextSize = mResContext.getResources().getDimension(R.dimen.es_birth_hightlight_textsize);
			mDeathHighlightTextSize = mResContext.getResources().getDimension(R.dimen.es_death_hightlight_textsize);
			mBirthTextSize = mResContext.getResources().getDimension(R.dimen.es_birth_textsize);
			mDeathTextSize = mResContext.getResources().getDimension(R.dimen.es_death_textsize);
		}else if(mCurrentLocale.getLanguage().equals("pl")){//pl
			mHeaderTextSize = mResContext.getResources().getDimension(R.dimen.pl_header_textsize);
			mEventHighlightTextSize = mResContext.getResources().getDimension(R.dimen.pl_event_hightlight_textsize);
		}else if(mCurrentLocale.getLanguage().equals("nl")){//nl
			mEventTextSize = mResContext.getResources().getDimension(R.dimen.nl_event_textsize);
			mEventHighlightTextSize = mResContext.getResources().getDimension(R.dimen.nl_event_hightlight_textsize);
		}else if(mCurrentLocale.getLanguage().equals("pt")){//pt
			mBirthTextSize = mResContext.getResources().getDimension(R.dimen.pt_birth_textsize);
			mBirthHighlightTextSize = mResContext.getResources().getDimension(R.dimen.pt_birth_hightlight_textsize);
		}else if(mCurrentLocale.getLanguage().equals("fr")){//fr
			mHeaderTextSize = mResContext.getResources().getDimension(R.dimen.fr_header_textsize);
			mEventHighlightTextSize = mResContext.getResources().getDimension(R.dimen.fr_event_hightlight_textsize);
			mEventTextSize = mResContext.getResources().getDimension(R.dimen.fr_event_textsize);
			mBirthHighlightTextSize = mResContext.getResources().getDimension(R.dimen.fr_birth_hightlight_textsize);
		}
	}
	/**
	 * Returns four heading names that loadFromWiki uses to find the events, births and deaths
	 * sections. Index 3 stays empty except for French, which supplies a second events heading. The
	 * locale matching is the same as in getWikiUrlByLocale, so the headings fit the page that was
	 * fetched.
	 */
	private String[] getCategoryNamesByLocale(){
		Log.i(TAG, "WidgetView1:getCategoryNamesByLocale");
		String []category = new String[4];
		category[3] = "";
		if(mCurrentLocale.equals(Locale.TAIWAN) || mCurrentLocale.equals(Locale.TRADITIONAL_CHINESE)){
			//zhtc
			category[0] = mResContext.getResources().getString(R.string.zhtc_category_events);
			category[1] = mResContext.getResources().getString(R.string.zhtc_category_births);
			category[2] = mResContext.getResources().getString(R.string.zhtc_category_deaths);
		}else if(mCurrentLocale.equals(Locale.CHINA) || mCurrentLocale.equals(Locale.SIMPLIFIED_CHINESE) 
				|| mCurrentLocale.equals(Locale.CHINESE) || mCurrentLocale.equals(Locale.PRC)){
			//zhsc
			category[0] = mResContext.getResources().getString(R.string.zhsc_category_events);
			category[1] = mResContext.getResources().getString(R.string.zhsc_category_births);
			category[2] = mResContext.getResources().getString(R.string.zhsc_category_deaths);
		}else if(mCurrentLocale.equals(Locale.FRENCH) || mCurrentLocale.equals(Locale.FRANCE)){
			//fr
				category[0] = mResContext.getResources().getString(R.string.fr_category_events);
				category[1] = mResContext.getResources().getString(R.string.fr_category_births);
				category[2] = mResContext.getResources().getString(R.string.fr_category_deaths);
				category[3] = mResContext.getResources().getString(R.string.fr_category_events1);
		}else if(mCurrentLocale.equals(Locale.GERMAN) || mCurrentLocale.equals(Locale.GERMANY)){
			//de
			category[0] = mResContext.getResources().getString(R.string.de_category_events);
			category[1] = mResContext.getResources().getString(R.string.de_category_births);
			category[2] = mResContext.getResources().getString(R.string.de_category_deaths);
		}else if(mCurrentLocale.equals(Locale.JAPAN) || mCurrentLocale.equals(Locale.JAPANESE)){
			//jp
			category[0] = mResContext.getResources().getString(R.string.jp_category_events);
			category[1] = mResContext.getResources().getString(R.string.jp_category_births);
			category[2] = mResContext.getResources().getString(R.string.jp_category_deaths);
		}else{
			if(mCurrentLocale.getLanguage().equals("ar")){//ar
				category[0] = mResContext.getResources().getString(R.string.ar_category_events);
				category[1] = mResContext.getResources().getString(R.string.ar_category_births);
				category[2] = mResContext.getResources().getString(R.string.ar_category_deaths);
			}else if(mCurrentLocale.getLanguage().equals("ru")){//ru
				category[0] = mResContext.getResources().getString(R.string.ru_category_events);
				category[1] = mResContext.getResources().getString(R.string.ru_category_births);
				category[2] = mResContext.getResources().getString(R.string.ru_category_deaths);
			}else if(mCurrentLocale.getLanguage().equals("it")){//it
				category[0] = mResContext.getResources().getString(R.string.it_category_events);
				category[1] = mResContext.getResources().getString(R.string.it_category_births);
				category[2] = mResContext.getResources().getString(R.string.it_category_deaths);
			}else if(mCurrentLocale.getLanguage().equals("da")){//da
				category[0] = mResContext.getResources().getString(R.string.da_category_events);
				category[1] = mResContext.getResources().getString(R.string.da_category_births);
				category[2] = mResContext.getResources().getString(R.string.da_category_deaths);
			}else if(mCurrentLocale.getLanguage().equals("cs")){//cs
				category[0] = mResContext.getResources().getString(R.string.cs_category_events);
				category[1] = mResContext.getResources().getString(R.string.cs_category_births);
				category[2] = mResContext.getResources().getString(R.string.cs_category_deaths);
			}else if(mCurrentLocale.getLanguage().equals("el")){//el
				category[0] = mResContext.getResources().getString(R.string.el_category_events);
				category[1] = mResContext.getResources().getString(R.string.el_category_births);
				category[2] = mResContext.getResources().getString(R.string.el_category_deaths);
			}else if(mCurrentLocale.getLanguage().equals("es")){//es
				category[0] = mResContext.getResources().getString(R.string.es_category_events);
				category[1] = mResContext.getResources().getString(R.string.es_category_births);
				category[2] = mResContext.getResources().getString(R.string.es_category_deaths);
			}else if(mCurrentLocale.getLanguage().equals("nb")){//nb
				category[0] = mResContext.getResources().getString(R.string.nb_category_events);
				category[1] = mResContext.getResources().getString(R.string.nb_category_births);
				category[2] = mResContext.getResources().getString(R.string.nb_category_deaths);
			}else if(mCurrentLocale.getLanguage().equals("nl")){//nl
				category[0] = mResContext.getResources().getString(R.string.nl_category_events);
				category[1] = mResContext.getResources().getString(R.string.nl_category_births);
				category[2] = mResContext.getResources().getString(R.string.nl_category_deaths);
			}else if(mCurrentLocale.getLanguage().equals("pl")){//pl
				category[0] = mResContext.getResources().getString(R.string.pl_category_events);
				category[1] = mResContext.getResources().getString(R.string.pl_category_births);
				category[2] = mResContext.getResources().getString(R.string.pl_category_deaths);
			}else if(mCurrentLocale.getLanguage().equals("pt")){//pt
				category[0] = mResContext.getResources().getString(R.string.pt_category_events);
				category[1] = mResContext.getResources().getString(R.string.pt_category_births);
				category[2] = mResContext.getResources().getString(R.string.pt_category_deaths);
			}else if(mCurrentLocale.getLanguage().equals("sv")){//sv
				category[0] = mResContext.getResources().getString(R.string.sv_category_events);
				category[1] = mResContext.getResources().getString(R.string.sv_category_births);
				category[2] = mResContext.getResources().getString(R.string.sv_category_deaths);
			}else if(mCurrentLocale.getLanguage().equals("tr")){//tr
				category[0] = mResContext.getResources().getString(R.string.tr_category_events);
				category[1] = mResContext.getResources().getString(R.string.tr_category_births);
				category[2] = mResContext.getResources().getString(R.string.tr_category_deaths);
			}else{//en
				category[0] = mResContext.getResources().getString(R.string.en_category_events);
				category[1] = mResContext.getResources().getString(R.string.en_category_births);
				category[2] = mResContext.getResources().getString(R.string.en_category_deaths);
			}
		}
		return category;
	}
	/**
	 * Home address handed to the adapters. It uses the same locale branches as the URL builder, so
	 * the links match the site the data came from.
	 */
	private String getWikiHomeByLocale(){
		Log.i(TAG, "WidgetView1:getWikiHomeByLocale");
		String szWikiHome = "";
		if(mCurrentLocale.equals(Locale.TAIWAN) || mCurrentLocale.equals(Locale.TRADITIONAL_CHINESE)){
			szWikiHome = mResContext.getString(R.string.zhtc_wiki_home);
		}else if(mCurrentLocale.equals(Locale.CHINA) || mCurrentLocale.equals(Locale.SIMPLIFIED_CHINESE) 
				|| mCurrentLocale.equals(Locale.CHINESE) || mCurrentLocale.equals(Locale.PRC)){
			//zhsc
			szWikiHome = mResContext.getString(R.string.zhsc_wiki_home);
		}else if(mCurrentLocale.equals(Locale.FRENCH) || mCurrentLocale.equals(Locale.FRANCE)){
			//fr
			szWikiHome = mResContext.getString(R.string.fr_wiki_home);
		}else if(mCurrentLocale.equals(Locale.GERMAN) || mCurrentLocale.equals(Locale.GERMANY)){
			//de
			szWikiHome = mResContext.getString(R.string.de_wiki_home);
		}else if(mCurrentLocale.equals(Locale.JAPAN) || mCurrentLocale.equals(Locale.JAPANESE)){
			//jp
			szWikiHome = mResContext.getString(R.string.jp_wiki_home);
		}else{
			if(mCurrentLocale.getLanguage().equals("ar")){//ar
				szWikiHome = mResContext.getString(R.string.ar_wiki_home);
			}else if(mCurrentLocale.getLanguage().equals("ru")){//ru
				szWikiHome = mResContext.getString(R.string.ru_wiki_home);
			}else if(mCurrentLocale.getLanguage().equals("it")){//it
				szWikiHome = mResContext.getString(R.string.it_wiki_home);
			}else if(mCurrentLocale.getLanguage().equals("da")){//da
				szWikiHome = mResContext.getString(R.string.da_wiki_home);
			}else if(mCurrentLocale.getLanguage().equals("cs")){//cs
				szWikiHome = mResContext.getString(R.string.cs_wiki_home);
			}else if(mCurrentLocale.getLanguage().equals("el")){//el
				szWikiHome = mResContext.getString(R.string.el_wiki_home);
			}else if(mCurrentLocale.getLanguage().equals("es")){//es
				szWikiHome = mResContext.getString(R.string.es_wiki_home);
			}else if(mCurrentLocale.getLanguage().equals("nb")){//nb
				szWikiHome = mResContext.getString(R.string.nb_wiki_home);
			}else if(mCurrentLocale.getLanguage().equals("nl")){//nl
				szWikiHome = mResContext.getString(R.string.nl_wiki_home);
			}else if(mCurrentLocale.getLanguage().equals("pl")){//pl
				szWikiHome = mResContext.getString(R.string.pl_wiki_home);
			}else if(mCurrentLocale.getLanguage().equals("pt")){//pt
				szWikiHome = mResContext.getString(R.string.pt_wiki_home);
			}else if(mCurrentLocale.getLanguage().equals("sv")){//sv
				szWikiHome = mResContext.getString(R.string.sv_wiki_home);
			}else if(mCurrentLocale.getLanguage().equals("tr")){//tr
				szWikiHome = mResContext.getString(R.string.tr_wiki_home);
			}else{
				szWikiHome = mResContext.getString(R.string.en_wiki_home);
			}
		}
		return szWikiHome;
	}
	/**
	 * Four license strings: index 0 is the link and 1..3 the texts. There is no Arabic branch, so
	 * an "ar" locale gets the English strings even though its page comes from the Arabic site. The
	 * English first text gets a trailing space added.
	 */
	private String[] getLicenseByLocale(){
		Log.i(TAG, "WidgetView1:getLicenseByLocale");
		String[] license = new String[4];//0 is link
		if(mCurrentLocale.equals(Locale.TAIWAN) || mCurrentLocale.equals(Locale.TRADITIONAL_CHINESE)){
			license[0] = mResContext.getString(R.string.zhtc_license_link);
			license[1] = mResContext.getString(R.string.zhtc_license_text1);
			license[2] = mResContext.getString(R.string.zhtc_license_text2);
			license[3] = mResContext.getString(R.string.zhtc_license_text3);
		}else if(mCurrentLocale.equals(Locale.CHINA) || mCurrentLocale.equals(Locale.SIMPLIFIED_CHINESE) 
				|| mCurrentLocale.equals(Locale.CHINESE) || mCurrentLocale.equals(Locale.PRC)){
			//zhsc
			license[0] = mResContext.getString(R.string.zhsc_license_link);
			license[1] = mResContext.getString(R.string.zhsc_license_text1);
			license[2] = mResContext.getString(R.string.zhsc_license_text2);
			license[3] = mResContext.getString(R.string.zhsc_license_text3);
		}else if(mCurrentLocale.equals(Locale.FRENCH) || mCurrentLocale.equals(Locale.FRANCE)){
			//fr
			license[0] = mResContext.getString(R.string.fr_license_link);
			license[1] = mResContext.getString(R.string.fr_license_text1);
			license[2] = mResContext.getString(R.string.fr_license_text2);
			license[3] = mResContext.getString(R.string.fr_license_text3);
		}else if(mCurrentLocale.equals(Locale.GERMAN) || mCurrentLocale.equals(Locale.GERMANY)){
			//de
			license[0] = mResContext.getString(R.string.de_license_link);
			license[1] = mResContext.getString(R.string.de_license_text1);
			license[2] = mResContext.getString(R.string.de_license_text2);
			license[3] = mResContext.getString(R.string.de_license_text3);
		}else if(mCurrentLocale.equals(Locale.JAPAN) || mCurrentLocale.equals(Locale.JAPANESE)){
			//jp
			license[0] = mResContext.getString(R.string.jp_license_link);
			license[1] = mResContext.getString(R.string.jp_license_text1);
			license[2] = mResContext.getString(R.string.jp_license_text2);
			license[3] = mResContext.getString(R.string.jp_license_text3);
		}else{
			if(mCurrentLocale.getLanguage().equals("ru")){//ru
				license[0] = mResContext.getString(R.string.ru_license_link);
				license[1] = mResContext.getString(R.string.ru_license_text1);
				license[2] = mResContext.getString(R.string.ru_license_text2);
				license[3] = mResContext.getString(R.string.ru_license_text3);
			}else if(mCurrentLocale.getLanguage().equals("it")){//it
				license[0] = mResContext.getString(R.string.it_license_link);
				license[1] = mResContext.getString(R.string.it_license_text1);
				license[2] = mResContext.getString(R.string.it_license_text2);
				license[3] = mResContext.getString(R.string.it_license_text3);
			}else if(mCurrentLocale.getLanguage().equals("da")){//da
				license[0] = mResContext.getString(R.string.da_license_link);
				license[1] = mResContext.getString(R.string.da_license_text1);
				license[2] = mResContext.getString(R.string.da_license_text2);
				license[3] = mResContext.getString(R.string.da_license_text3);
			}else if(mCurrentLocale.getLanguage().equals("cs")){//cs
				license[0] = mResContext.getString(R.string.cs_license_link);
				license[1] = mResContext.getString(R.string.cs_license_text1);
				license[2] = mResContext.getString(R.string.cs_license_text2);
				license[3] = mResContext.getString(R.string.cs_license_text3);
			}else if(mCurrentLocale.getLanguage().equals("el")){//el
				license[0] = mResContext.getString(R.string.el_license_link);
				license[1] = mResContext.getString(R.string.el_license_text1);
				license[2] = mResContext.getString(R.string.el_license_text2);
				license[3] = mResContext.getString(R.string.el_license_text3);
			}else if(mCurrentLocale.getLanguage().equals("es")){//es
				license[0] = mResContext.getString(R.string.es_license_link);
				license[1] = mResContext.getString(R.string.es_license_text1);
				license[2] = mResContext.getString(R.string.es_license_text2);
				license[3] = mResContext.getString(R.string.es_license_text3);
			}else if(mCurrentLocale.getLanguage().equals("nb")){//nb
				license[0] = mResContext.getString(R.string.nb_license_link);
				license[1] = mResContext.getString(R.string.nb_license_text1);
				license[2] = mResContext.getString(R.string.nb_license_text2);
				license[3] = mResContext.getString(R.string.nb_license_text3);
			}else if(mCurrentLocale.getLanguage().equals("nl")){//nl
				license[0] = mResContext.getString(R.string.nl_license_link);
				license[1] = mResContext.getString(R.string.nl_license_text1);
				license[2] = mResContext.getString(R.string.nl_license_text2);
				license[3] = mResContext.getString(R.string.nl_license_text3);
			}else if(mCurrentLocale.getLanguage().equals("pl")){//pl
				license[0] = mResContext.getString(R.string.pl_license_link);
				license[1] = mResContext.getString(R.string.pl_license_text1);
				license[2] = mResContext.getString(R.string.pl_license_text2);
				license[3] = mResContext.getString(R.string.pl_license_text3);
			}else if(mCurrentLocale.getLanguage().equals("pt")){//pt
				license[0] = mResContext.getString(R.string.pt_license_link);
				license[1] = mResContext.getString(R.string.pt_license_text1);
				license[2] = mResContext.getString(R.string.pt_license_text2);
				license[3] = mResContext.getString(R.string.pt_license_text3);
			}else if(mCurrentLocale.getLanguage().equals("sv")){//sv
				license[0] = mResContext.getString(R.string.sv_license_link);
				license[1] = mResContext.getString(R.string.sv_license_text1);
				license[2] = mResContext.getString(R.string.sv_license_text2);
				license[3] = mResContext.getString(R.string.sv_license_text3);
			}else if(mCurrentLocale.getLanguage().equals("tr")){//tr
				license[0] = mResContext.getString(R.string.tr_license_link);
				license[1] = mResContext.getString(R.string.tr_license_text1);
				license[2] = mResContext.getString(R.string.tr_license_text2);
				license[3] = mResContext.getString(R.string.tr_license_text3);
			}else{
				license[0] = mResContext.getString(R.string.en_license_link);
				license[1] = mResContext.getString(R.string.en_license_text1);
				license[1] += " ";
				license[2] = mResContext.getString(R.string.en_license_text2);
				license[3] = mResContext.getString(R.string.en_license_text3);
			}
		}
		return license;
	}
	
	/**
	 * Tag name loadFromWiki uses to recognize section headings: "h3" for Danish and Polish. Null
	 * for every other language, which leaves loadFromWiki to apply its own choice.
	 */
	private String getCategoryBeginTagNameByLocale(){
		Log.i(TAG, "WidgetView1:getCategoryBeginTagNameByLocale");
		if(mCurrentLocale.getLanguage().equals("da")){//da
			return "h3";
		}else if(mCurrentLocale.getLanguage().equals("pl")){//pl
			return "h3";
		}
		return null;
	}
	/**
	 * Class name marking where the parsed content ends, for the five listed languages; null for
	 * the rest. A new language needs its code added to the array here.
	 */
	private String getCategoryEndTagClassNameByLocale(){
		Log.i(TAG, "WidgetView1:getCategoryEndTagClassNameByLocale");
		String []tags = {"da", "pl", "sv", "tr", "ar"}; 
		String lang = mCurrentLocale.getLanguage();
		int size = tags.length;
		for(int i = 0; i < size; i++){
			if(lang.equals(tags[i])){
				return "printfooter";
			}
		}
		return null;
	}
	/**
	 * Shared teardown for layout removal and activity destruction. It drops pending tab, list and
	 * fetch messages, forgets the worker threads without stopping them, clears data and watcher,
	 * and destroys the adapters. The adapter calls have no null check, so an inflate must have
	 * happened before this runs.
	 */
	private void clear(){
		Log.i(TAG, "WidgetView1:clear");
		mUiHandler.removeMessages(SWITCH_TAB);
		mUiHandler.removeMessages(UPDATE_LIST);
		mHandler.removeMessages(GET_WIKI_DATA);
		mXmlThread = null;//already being canceled at onPause
		mWait5Sec = null;
		if(mDataEntryGroup != null){
			mDataEntryGroup.clear();
			mDataEntryGroup = null;
		}
		if(mListViewEntryGroup != null){
			mListViewEntryGroup.clear();
			mListViewEntryGroup = null;
		}
		if(mWatcher != null){
			mWatcher.clear();
			mWatcher = null;
		}
		mLastSyncTime = null;
		mEventAdapter.onDestroy();
		mBirthAdapter.onDestroy();
		mDeathAdapter.onDestroy();
		// After this, the locale-based methods cannot run until the next onLayoutInflated sets the
		// field again.
		mCurrentLocale = null;
	}
	@Override
	public void onLayoutRemoved() {
		Log.i(TAG, "WidgetView1:onLayoutRemoved");
		super.onLayoutRemoved();
		// Runs after the base class's own handling.
		clear();
	}
	@Override
	public void onActivityDestroy() {
		Log.i(TAG, "WidgetView1:onActivityDestroy");
		super.onActivityDestroy();
		clear();
	}	
	/**
	 * Handles messages from mHandler: resume, pause and the request to start a fetch. The base
	 * class gets each message first.
	 */
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		Log.i(TAG, "WidgetView1:handleMessage");
		switch (msg.what) {
		// Decides what to load on return to the screen, in priority order: a fresh inflate, then a
		// changed calendar day, then an unfinished target request, all fetching from the network.
		// When none applies, only the sync label is refreshed.
		case WHAT_ON_RESUME:
			Log.i(TAG, "=>handleMessage():WHAT_ON_RESUME");
			mfOnScreen = true;
			// Every delay from calculateDelayMillis in this resume's gotoDate calls is measured
			// from this tick, so those messages fire about one second after resume.
			mlResumeTick = SystemClock.uptimeMillis();
			if(mfFirstInflated){
				mfFirstInflated = false;
				Log.i(TAG, "first inflated => gotoDate()");
				gotoDate(mSystemMonth, mSystemDate, true, true);
			}else if(systemTimeUpdate()){
				Log.i(TAG, "systemTimeUpdate()==true => gotoDate()");
				gotoDate(mSystemMonth, mSystemDate, true, true);
			}else if(mfTargetRequest){
				Log.i(TAG, "mfTargetRequest==true => gotoDate()");
				gotoDate(mTargetMonth, mTargetDate, true, true);
			}else{
				refreshSyncTime();
			}
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_TIME_CHANGED);
			filter.addAction(Intent.ACTION_DATE_CHANGED);
			filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
			filter.addAction(Intent.ACTION_TIME_TICK);
			// Registered on every resume and unregistered on every pause, so each resume needs a
			// matching pause before the next registration. ACTION_TIME_TICK makes the receiver run
			// once a minute while on screen.
			mApplication.registerReceiver(mDateTimeReceiver, filter);
			
			// Catches a tab click whose SWITCH_TAB was dropped or removed while off screen.
			if(mCurrentTab != mNewTab){
				mUiHandler.sendEmptyMessage(SWITCH_TAB);
			}
			Log.i(TAG, "handleMessage():WHAT_ON_RESUME=>");
			break;

		// Tells both worker threads to discard their results, reopens the fetch gate, stops
		// listening for time changes, and removes every pending delayed message so nothing updates
		// the hidden view.
		case WHAT_ON_PAUSE:
			Log.i(TAG, "=>handleMessage():WHAT_ON_PAUSE");
			mfOnScreen = false;
			if(mWait5Sec != null){
				mWait5Sec.disRun();
			}
			if(mXmlThread != null){
				mXmlThread.discardUpdate();
			}
			// Cleared here rather than by the discarded thread, so a resume can start a fresh
			// fetch at once while the old thread is still finishing its network read.
			mIsGetXml = false;
			mApplication.unregisterReceiver(mDateTimeReceiver);
			mHandler.removeMessages(GET_WIKI_DATA);
			mUiHandler.removeMessages(SHOW_UPDATING);
			mUiHandler.removeMessages(UPDATE_REFRESH_TEXT);
			mUiHandler.removeMessages(SWITCH_TAB);
			mUiHandler.removeMessages(RESTORE_LAST_AVAILABLE);
			mUiHandler.removeMessages(UPDATE_LIST);
			mUiHandler.removeMessages(ERROR_WIKI_DATA);
			Log.i(TAG, "handleMessage():WHAT_ON_PAUSE=>");
			break;
		// Starts at most one fetch. A request that arrives while mIsGetXml is set is dropped
		// rather than queued. Any pending Wait5Sec is cancelled first so it cannot bring back the
		// old list while the new fetch runs.
		case GET_WIKI_DATA:
			Log.i(TAG, "=>handleMessage():GET_WIKI_DATA");
			if(!mIsGetXml){
				if(mWait5Sec != null){
					mWait5Sec.disRun();
					mWait5Sec = null;
				}
				mIsGetXml = true;
				// The month and day come from arg1 and arg2 as filled in by gotoDate, already
				// checked against 0..11 and 0..30.
				mXmlThread = new GetXMLThread("TodayInHistoryThread", msg.arg1, msg.arg2);
				mXmlThread.start();
			}
			Log.i(TAG, "handleMessage():GET_WIKI_DATA=>");
			break;
		default:
			break;
		}
	}
	
	/**
	 * Handles messages from mUiHandler; codes not listed fall through to the base class.
	 */
	@Override
	public void handleUiMessage(Message msg) {
		Log.i(TAG, "WidgetView1:handleUiMessage");
		switch(msg.what){
		// Shows the list and refreshes the sync label, then republishes the data when the date in
		// the message is in range. A message for the pending target date clears mfTargetRequest,
		// so a later resume will not refetch it.
		case UPDATE_LIST:
			if(mfOnScreen){
				Log.i(TAG, "=>handleUiMessage():UPDATE_LIST");
				// Removing this stops the dot animation started by SHOW_UPDATING.
				mUiHandler.removeMessages(UPDATE_REFRESH_TEXT);
				mListView.setVisibility(View.VISIBLE);
				mLoadingText.setVisibility(View.GONE);
				mErrorInternetText.setVisibility(View.GONE);
				refreshSyncTime();
				if(msg.arg1 >=0 && msg.arg1 < 12 && msg.arg2 >= 0 && msg.arg2 < 31){
					int iNewMonth = msg.arg1;
					int iNewDate = msg.arg2;
					Log.i(TAG, "=>handleUiMessage():UPDATE_LIST:iNewMonth="+iNewMonth+",iNewDate="+iNewDate);
					if(iNewMonth == mTargetMonth && iNewDate == mTargetDate){
						mfTargetRequest = false;
					}
					// Guards against a group that has no entry arrays, for example after a failed
					// load; the list then keeps its earlier contents.
					if( null != mDataEntryGroup.getYearEntries()){
						onUpdateList();
					}else{
						Log.e(TAG, "handleUiMessage():null == mDataEntryGroup.getYearEntries()");
					}
				}else{
					Log.e(TAG, "=>handleUiMessage():UPDATE_LIST:msg.arg1="+msg.arg1+", msg.arg2="+msg.arg2);
				}
				Log.i(TAG, "handleUiMessage():UPDATE_LIST=>");
			}
			break;
		case UPDATE_REFRESH_TEXT:
			if(mfOnScreen){
				Log.i(TAG, "=>handleUiMessage():UPDATE_REFRESH_TEXT");
				beginUpdateAnimation(msg.arg1);
				Log.i(TAG, "handleUiMessage():UPDATE_REFRESH_TEXT=>");
			}
			break;
		// Sent by Wait5Sec five seconds after an error. It shows the list again with whatever the
		// adapters already hold and hides the error text, without loading anything. Unlike the
		// other cases, it does not check mfOnScreen.
		case SET_LISTVIEW_DATA:
			mListView.setVisibility(View.VISIBLE);
			mErrorInternetText.setVisibility(View.GONE);
			break;
		// Applies mNewTab only when it differs from mCurrentTab, then re-enables links on the
		// newly attached list.
		case SWITCH_TAB:
			if(mfOnScreen){
				Log.i(TAG, "=>handleUiMessage():SWITCH_TAB");
				if(mCurrentTab != mNewTab){
					switchTab(mNewTab);
					mCurrentTab = mNewTab;
					Message msg1 = mUiHandler.obtainMessage(SET_LISTVIEW_LINK_ONSCREEN);
					msg1.arg1 = 1;
					mUiHandler.sendMessage(msg1);
				}
				Log.i(TAG, "handleUiMessage():SWITCH_TAB=>");
			}
			break;
		// Fetch failed. The list and loading text are hidden and the error text shown. When an
		// earlier fetch succeeded, the widget returns to that date after
		// RESTORE_LAST_AVAILABLE_TIME. When a sync time exists, Wait5Sec is started to show the
		// old list again.
		case ERROR_WIKI_DATA:
			if(mfOnScreen){
				Log.i(TAG, "=>handleUiMessage():ERROR_WIKI_DATA");
				mUiHandler.removeMessages(UPDATE_REFRESH_TEXT);
					mListView.setVisibility(View.GONE);
					mLoadingText.setVisibility(View.GONE);
					mErrorInternetText.setVisibility(View.VISIBLE);
				refreshSyncTime();
				if( mLastAvailableMonth >= 0 && mLastAvailableDate >= 0 && mfOnScreen){
					mUiHandler.sendEmptyMessageDelayed(RESTORE_LAST_AVAILABLE, RESTORE_LAST_AVAILABLE_TIME);
				}
				if(mLastSyncTime != null){
					mWait5Sec = new Wait5Sec();
					mWait5Sec.start();
				}
				Log.i(TAG, "handleUiMessage():ERROR_WIKI_DATA=>");
			}
			break;
		// Hides the list and error text, shows the loading text, and starts the dot animation at
		// progress 0.
		case SHOW_UPDATING:
			if(mfOnScreen){
				Log.i(TAG, "=>handleUiMessage():SHOW_UPDATING");
				mListView.setVisibility(View.GONE);
				mLoadingText.setVisibility(View.VISIBLE);
				mErrorInternetText.setVisibility(View.GONE);
				beginUpdateAnimation(0);
				Log.i(TAG, "handleUiMessage():SHOW_UPDATING=>");
			}
			break;
		// Reloads the last successfully fetched date with fManual false, so the database is tried
		// first, and with fSetTarget false, so the target the user asked for stays pending.
		case RESTORE_LAST_AVAILABLE:
			if(mfOnScreen){
				Log.i(TAG, "=>handleUiMessage():RESTORE_LAST_AVAILABLE");
				gotoDate(mLastAvailableMonth, mLastAvailableDate, false, false);
				Log.i(TAG, "handleUiMessage():RESTORE_LAST_AVAILABLE=>");
			}
			break;
		// Gives the content text of every visible row the link movement method when arg1 is 1, or
		// none otherwise. Rows are expected to be LinearLayouts containing a content_text view.
		// getChildAt returns null for an index past the last child, and the null check skips it.
		case SET_LISTVIEW_LINK_ONSCREEN:{
			MovementMethod method =  msg.arg1 == 1 ? LinkMovementMethod.getInstance() : null;
			int screenCount = mListView.getChildCount();
		    for(int i = 0; i <= screenCount; i++){
		    	LinearLayout lay = (LinearLayout)mListView.getChildAt(i);
		    	if(lay != null){
		    		TextView txt = (TextView)lay.findViewById(R.id.content_text);
		    		txt.setMovementMethod(method);
		    	}
		    }
		    break;
		}
		default:
			super.handleUiMessage(msg);
			break;
		}
	}
	
	/**
	 * Passes a long press to the hosting activity as if the host view itself had been
	 * long-pressed, and returns true so the event counts as handled. It returns false when either
	 * host reference is missing. The host activity must implement View.OnLongClickListener, or the
	 * cast fails.
	 */
	private boolean emulateLongClickOnLauncher() {
		Log.i(TAG, "WidgetView1:emulateLongClickOnLauncher");
		if( (mHostView == null)||(mHostActivity == null) ) {
			return false;
		}
		((View.OnLongClickListener)mHostActivity).onLongClick(mHostView);
		return true;
	}

	/**
	 * Reapplies text sizes, the tab highlight and every size and margin from dimension resources,
	 * and resets the panel, header and logo images. Layout params are changed in place on the
	 * existing objects. Each view is null-checked, so this can run before inflate.
	 */
	private void UpdateLayout(){
		setTextSizeByLocale();
		switchTab(mNewTab);
		if(mTodayRoot != null){
			RelativeLayout.LayoutParams pm2 = (RelativeLayout.LayoutParams) mTodayRoot.getLayoutParams();
			pm2.width = (int)mResContext.getResources().getDimension(R.dimen.panel_width);
			pm2.height = (int)mResContext.getResources().getDimension(R.dimen.panel_height);
			pm2.topMargin = (int)mResContext.getResources().getDimension(R.dimen.panel_margintop);
		}
		if(mBackGround != null){
			mBackGround.setImageDrawable(mResContext.getResources().getDrawable(R.drawable.common_panel));
		}
		
		if(mEventTab != null){
			RelativeLayout.LayoutParams pm2 = (RelativeLayout.LayoutParams) mEventTab.getLayoutParams();
			pm2.height = (int)mResContext.getResources().getDimension(R.dimen.tap_area_height);
			pm2.width = (int)mResContext.getResources().getDimension(R.dimen.tab_button_width);
			pm2.topMargin = (int)mResContext.getResources().getDimension(R.dimen.tap_area_margintop);
			pm2.leftMargin = (int)mResContext.getResources().getDimension(R.dimen.event_button_marginleft);
		}
		if(mBirthTab != null){
			RelativeLayout.LayoutParams pm2 = (RelativeLayout.LayoutParams) mBirthTab.getLayoutParams();
			pm2.height = (int)mResContext.getResources().getDimension(R.dimen.tap_area_height);
			pm2.width = (int)mResContext.getResources().getDimension(R.dimen.tab_button_width);
			pm2.topMargin = (int)mResContext.getResources().getDimension(R.dimen.tap_area_margintop);
			pm2.leftMargin = (int)mResContext.getResources().getDimension(R.dimen.birth_button_marginleft);
		}
		if(mDeathTab != null){
			RelativeLayout.LayoutParams pm2 = (RelativeLayout.LayoutParams) mDeathTab.getLayoutParams();
			pm2.height = (int)mResContext.getResources().getDimension(R.dimen.tap_area_height);
			pm2.width = (int)mResContext.getResources().getDimension(R.dimen.tab_button_width);
			pm2.topMargin = (int)mResContext.getResources().getDimension(R.dimen.tap_area_margintop);
			pm2.leftMargin = (int)mResContext.getResources().getDimension(R.dimen.death_button_marginleft);
		}
		if(mHeaderbutton != null){
			RelativeLayout.LayoutParams pm2 = (RelativeLayout.LayoutParams) mHeaderbutton.getLayoutParams();
			pm2.height = (int)mResContext.getResources().getDimension(R.dimen.headerbutton_height);
			mHeaderbutton.setImageDrawable(mResContext.getResources().getDrawable(R.drawable.header));
		}
		if(mHeadertext != null){
			RelativeLayout.LayoutParams pm2 = (RelativeLayout.LayoutParams) mHeadertext.getLayoutParams();
			pm2.leftMargin = (int)mResContext.getResources().getDimension(R.dimen.header_text_marginleft);
			pm2.height = (int)mResContext.getResources().getDimension(R.dimen.header_hight);
		}
		if(mContentBlock != null){
			RelativeLayout.LayoutParams pm2 = (RelativeLayout.LayoutParams) mContentBlock.getLayoutParams();
			pm2.topMargin = (int)mResContext.getResources().getDimension(R.dimen.header_hight);
		}
		
		if(mEventText != null){
			RelativeLayout.LayoutParams pm2 = (RelativeLayout.LayoutParams) mEventText.getLayoutParams();
			pm2.height = (int)mResContext.getResources().getDimension(R.dimen.tab_button_height);
			pm2.width = (int)mResContext.getResources().getDimension(R.dimen.tab_button_width);
			pm2.topMargin =(int)mResContext.getResources().getDimension(R.dimen.tb_bg_margintop);
			pm2.leftMargin = (int)mResContext.getResources().getDimension(R.dimen.event_button_marginleft);
		}
		if(mBirthText != null){
			RelativeLayout.LayoutParams pm2 = (RelativeLayout.LayoutParams) mBirthText.getLayoutParams();
			pm2.height = (int)mResContext.getResources().getDimension(R.dimen.tab_button_height);
			pm2.width = (int)mResContext.getResources().getDimension(R.dimen.tab_button_width);
			pm2.topMargin =(int)mResContext.getResources().getDimension(R.dimen.tb_bg_margintop);
			pm2.leftMargin = (int)mResContext.getResources().getDimension(R.dimen.birth_button_marginleft);
		}
		if(mDeathText != null){
			RelativeLayout.LayoutParams pm2 = (RelativeLayout.LayoutParams) mDeathText.getLayoutParams();
			pm2.height = (int)mResContext.getResources().getDimension(R.dimen.tab_button_height);
			pm2.width = (int)mResContext.getResources().getDimension(R.dimen.tab_button_width);
			pm2.topMargin =(int)mResContext.getResources().getDimension(R.dimen.tb_bg_margintop);
			pm2.leftMargin = (int)mResContext.getResources().getDimension(R.dimen.death_button_marginleft);
		}
		
		if(mErrorInternetText != null){
			RelativeLayout.LayoutParams pm2 = (RelativeLayout.LayoutParams) mErrorInternetText.getLayoutParams();
			pm2.width = (int)mResContext.getResources().getDimension(R.dimen.err_text_width);
		}
		if(mFooterBlock != null){
			RelativeLayout.LayoutParams pm2 = (RelativeLayout.LayoutParams) mFooterBlock.getLayoutParams();
			pm2.height = (int)mResContext.getResources().getDimension(R.dimen.footer_height);
		}
		
		if(mFakefooter != null){
			RelativeLayout.LayoutParams pm2 = (RelativeLayout.LayoutParams) mFakefooter.getLayoutParams();
			pm2.topMargin = (int)mResContext.getResources().getDimension(R.dimen.fakefooter_margintop);
			pm2.height = (int)mResContext.getResources().getDimension(R.dimen.fakefooter_height);
			pm2.width = (int)mResContext.getResources().getDimension(R.dimen.panel_width);
		}
		if(mLogo != null){
			RelativeLayout.LayoutParams pm2 = (RelativeLayout.LayoutParams) mLogo.getLayoutParams();
			pm2.topMargin = (int)mResContext.getResources().getDimension(R.dimen.logo_margintop);
			pm2.leftMargin = (int)mResContext.getResources().getDimension(R.dimen.logo_marginleft);
			mLogo.setImageDrawable(mResContext.getResources().getDrawable(R.drawable.logo_today));
		}
	}
	
	/**
	 * Both orientations go through the same layout refresh; the dimension resources supply any
	 * difference between them.
	 */
	protected void onLandscape() {
		UpdateLayout();
	}

	protected void onPortrait() {
		onLandscape();
	}
	
	/**
	 * Fetches today's data when the calendar day changes through a clock, date or time-zone
	 * change, or when the minute tick finds a new day. Ticks on the same day do nothing beyond a
	 * date comparison.
	 */
	private BroadcastReceiver mDateTimeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(TAG, "WidgetView1:mDateTimeReceiver.onReceive");
			Log.i(TAG, "=>mDateTimeReceiver.onReceive()");
			final String action = intent.getAction();
			if ((action.equals(Intent.ACTION_TIME_CHANGED)) ||
					(action.equals(Intent.ACTION_DATE_CHANGED)) ||
					(action.equals(Intent.ACTION_TIMEZONE_CHANGED)) || 
					(action.equals(Intent.ACTION_TIME_TICK)) )
			{
					if(systemTimeUpdate()){
						// skip while data is being fetched, otherwise the running update would be messed up
						if(!mIsGetXml){
							mUiHandler.removeMessages(RESTORE_LAST_AVAILABLE);
							gotoDate(mSystemMonth, mSystemDate, true, true);
						}
					}
			}
			Log.i(TAG, "mDateTimeReceiver.onReceive()=>");
		} 
	};
	
	 
	
	/**
	 * Worker that downloads and parses one day's page off the UI thread. Its stop flag is checked
	 * before connecting, before reading, before parsing, and before each result is published, so a
	 * pause cuts off any later step. A network read already in progress is not interrupted.
	 */
	private class GetXMLThread extends Thread{
		private int mMonth; 
		private int mDate;
		private boolean mfContinue = true;
		GetXMLThread(String name, int iMonth, int iDate){
			super(name);
			mMonth = iMonth; 
			mDate = iDate;
			mfContinue = true;
		}
		public void discardUpdate(){
			mfContinue = false;
		}
		@Override
		public void run() {
			Log.i(TAG, "WidgetView1:GetXMLThread:run");
			Log.i(TAG, "=>GetXMLThread()");
			boolean fExit = false;
			// URL, headings and tab names are all computed on this thread from fields set at
			// inflate time.
			final String wikiUrl_Utf8 = getWikiUrlByLocale(mMonth, mDate);
			Log.i(TAG, "GetXMLThread():"+wikiUrl_Utf8);
			String []category = getCategoryNamesByLocale();
			final String []tabNames = {
					mResContext.getResources().getString(R.string.tab_events_name), 
					mResContext.getResources().getString(R.string.tab_births_name), 
					mResContext.getResources().getString(R.string.tab_deaths_name)};
			URLConnection ucon = null;
			InputStream is = null;
			try {
				URL aURL = new URL(wikiUrl_Utf8);
				if(mfContinue){
					ucon = aURL.openConnection();
				}else{
					Log.i(TAG, "not on screen when openConnection()");
					fExit = true;
				}
				
				if(!fExit && mfContinue){
					is = ucon.getInputStream();
				}else{
					Log.i(TAG, "not on screen when getInputStream()");
					fExit = true;
				}
				if(!fExit && mfContinue){
					// The stream is parsed straight into the shared mDataEntryGroup. The headings
					// tell the parser where each tab's section starts, and the two locale tag
					// hints where headings begin and content ends.
					int res = mDataEntryGroup.loadFromWiki(
							is, "UTF-8", category, tabNames, getCategoryBeginTagNameByLocale(), getCategoryEndTagClassNameByLocale());
					// A result from loadFromWiki other than OK is a failure and shows the error
					// text.
					if(res != YearEntryGroup.OK){
						Log.e(TAG, "GetXMLThread(): extractYearEntry error="+res);
						if(mfContinue){
							mUiHandler.sendEmptyMessageDelayed(ERROR_WIKI_DATA, 1);
						}
					}else{
						if(mfContinue){
							// The result is stored for this month and day so that a later gotoDate
							// without fManual can load it from the database, for example when
							// returning after an error.
							mDataEntryGroup.saveToDatabase(mMonth, mDate);
							mWatcher.check();
						}
						if(mfContinue){
							// Records where and when data last succeeded. The sync day comes from
							// systemTimeUpdate, so it is zero-based like mSystem* and compares
							// correctly in isLastSyncTimeToday and isLastSyncTimeYesterday.
							mLastAvailableMonth = mMonth;
							mLastAvailableDate = mDate;
							mLastSyncTime = new Date();
							systemTimeUpdate();
							mLastSyncYear = mSystemYear;
							mLastSyncMonth = mSystemMonth;
							mLastSyncDate = mSystemDate;
							Message newMessage = mUiHandler.obtainMessage(UPDATE_LIST);
							newMessage.arg1 = mMonth;
							newMessage.arg2 = mDate;
							Log.i(TAG, "GetXMLThread(): send UPDATE_LIST");
							mUiHandler.sendMessage(newMessage);
						}
					}
				}else{
					Log.i(TAG, "not on screen when loadFromWiki()");
				}
			}catch(Exception e){
				Log.e(TAG, "Exception in GetXMLThread()");
				e.printStackTrace();
				if(mfContinue){
					mUiHandler.sendEmptyMessageDelayed(ERROR_WIKI_DATA, 1);
				}
			}
			// Cleared on every path unless discarded, so the next GET_WIKI_DATA can start a new
			// thread. A discarded thread leaves it to the pause, which cleared it already and may
			// since have started another fetch.
			if(mfContinue)
				mIsGetXml = false;
			Log.i(TAG, "GetXMLThread()=>");
		}
	}
	 /**
	  * Waits five seconds and then asks the UI handler to show the list again. disRun does not
	  * interrupt the sleep; it only stops the message from being sent once the sleep ends.
	  * GET_WIKI_DATA and pause call it so an old timer cannot cover a newer state.
	  */
	 private class Wait5Sec extends Thread{
		 	private boolean mfContinue = true;
		 	Wait5Sec(){}
			public void disRun(){
				mfContinue = false;
			}
			@Override
			public void run() {
				Log.i(TAG, "Wait5Sec:run");
				try {
					Thread.sleep(5000);
					if(mfContinue){
						mUiHandler.sendEmptyMessageDelayed(SET_LISTVIEW_DATA, 1);
					}
				} catch (InterruptedException e) {
				}
			}
	 }
}
