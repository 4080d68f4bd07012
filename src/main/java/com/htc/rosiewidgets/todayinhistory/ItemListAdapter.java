/*
 * Feeds a list view with one row per YearEntry, where each row is a single TextView. The text is
 * built by joining the entry's year and items as styled spans. Items that are HyperLinkStrings
 * become clickable spans that open their address with ACTION_VIEW. setEntries must run before
 * getView, and it appends a license entry to the caller's list, so that entry is counted as the
 * last row.
 */
package com.htc.rosiewidgets.todayinhistory;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.htc.home.HostActivity;

import java.util.ArrayList;

/**
 * The list adapter for the history entry list
 */
public class ItemListAdapter extends BaseAdapter {
	private static final String TAG = "TodayInHistory";
	private LayoutInflater mInflater = null;
	private ArrayList<YearEntry> mEntries = null;
	private String mszWikiHome = null;
	/**
	 * Dimension values in pixels from getDimension; they are truncated to int when passed to
	 * AbsoluteSizeSpan.
	 */
	private float miUriTextSize = 0;
	private float miNormalTextSize = 0;
	private int miNormalTextColor = 0;
	
	/**
	 * Constructor
	 * @param context The context which used to get the inflater and resources
	 * @param hostView The host view
	 * @param hostActivity The host activity
	 */
	public ItemListAdapter(Context context, View hostView, HostActivity hostActivity) {
		Log.i(TAG, "ItemListAdapter:Constroct");
		mInflater = LayoutInflater.from(context);
		miUriTextSize = context.getResources().getDimension(R.dimen.uri_textsize);
		miNormalTextSize = context.getResources().getDimension(R.dimen.item_textsize);
		miNormalTextColor= context.getResources().getColor(R.color.item_textcolor);
	}
	
	/**
	 * Call if this adapter will no longer be used
	 */
	public void onDestroy() {
		Log.i(TAG, "ItemListAdapter:onDestroy");
	}
	
	/**
	 * Appends to the list it receives rather than a copy, so each call adds one more license row
	 * to the caller's list. text1 becomes the year piece, text2 the label of a link to
	 * szLicenseLink, and a non-empty text3 a trailing plain item.
	 */
	public void setEntries(ArrayList<YearEntry> entries, String szWikiHome, String szLicenseLink, String text1, String text2, String text3) {
		Log.i(TAG, "ItemListAdapter:setEntries");
		mEntries = entries;
		
		YearEntry license = new YearEntry();
		
		WikiString strTemp = new WikiString(text1);
		license.addYear(strTemp);
		
		HyperLinkString strHttp = new HyperLinkString();
		strHttp.setName(text2);
		strHttp.setHref(szLicenseLink);
		license.addItem(strHttp);
		
		if(!TextUtils.isEmpty(text3)) {
			WikiString strTemp1 = new WikiString(text3);
			license.addItem(strTemp1);
		}
		mEntries.add(license);
		// Prefix that getView puts in front of hrefs that do not start with "http".
		mszWikiHome = szWikiHome;
		Log.i(TAG, "setEntries()=>");
	}
	
	/** @see android.widget.ListAdapter#getCount() */
	public int getCount() {
		return (null != mEntries) ? mEntries.size() : 0;
	}
	
	/** @see android.widget.ListAdapter#getItem(int) */
	public Object getItem(int position) {
		return mEntries != null ? mEntries.get(position) : null;
	}
	
	/** @see android.widget.ListAdapter#getItemId(int) */
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * See ListView#getView()
	 * @param position As ListView#getView()
	 * @param convertView As ListView#getView()
	 * @param parent As ListView#getView()
	 * @return Do not return null
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = null;
		
		ViewHolder holder;
		if(null == convertView) {
			v = mInflater.inflate(R.layout.wiki_row, null);
			
			holder = new ViewHolder();
			holder.contentText = (TextView)v.findViewById(R.id.content_text);
			v.setTag(holder);
			
		} else {
			v = convertView;
			holder = (ViewHolder)v.getTag();
		}
		
		// Requires setEntries to have run; with mEntries still null this dereference fails.
		YearEntry e = mEntries.get(position);
		SpannableStringBuilder ssWikiContent = null;
		if(null != e) {
			ArrayList<WikiString> wikiItems = e.getItem();
			// index -1 stands for the year, the rest for the items
			for( int i =-1; i<wikiItems.size(); i++ ) {
				WikiString currentWikiString = null;
				if( -1 == i) 
					currentWikiString = e.getYear();
				else
					currentWikiString = wikiItems.get(i);
				String szDisplay = currentWikiString.getName();
				SpannableStringBuilder ssWikiString = null;
				// Pieces with null or empty names add nothing; if every piece is empty, setText
				// receives null and clears text left from a reused view.
				if(!TextUtils.isEmpty(szDisplay)) {
					if( currentWikiString instanceof HyperLinkString )
					{
						HyperLinkString szHttp = (HyperLinkString)currentWikiString;
						String szLink = szHttp.getHref();
						String szUri = null;
						if( 0 == (szLink.substring(0,4)).compareToIgnoreCase("http") ) {
							szUri = szLink;
						} else
							szUri = mszWikiHome + szLink;
						
						ssWikiString = new SpannableStringBuilder(szDisplay);
						ssWikiString.setSpan(new AbsoluteSizeSpan((int) miUriTextSize), 0, ssWikiString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						ssWikiString.setSpan(new WikiUrlSpan(szUri), 0, ssWikiString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						ssWikiString.setSpan(new ForegroundColorSpan(Color.WHITE), 0, ssWikiString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					else {
						ssWikiString = new SpannableStringBuilder(szDisplay);
						ssWikiString.setSpan(new AbsoluteSizeSpan((int) miNormalTextSize), 0, ssWikiString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						ssWikiString.setSpan(new ForegroundColorSpan(miNormalTextColor), 0, ssWikiString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					// The first non-empty piece becomes the builder itself and later pieces are
					// appended to it; append keeps each piece's spans.
					if( null == ssWikiContent )
						ssWikiContent = ssWikiString;
					else 
					{
						ssWikiContent.append(ssWikiString);
					}
				}
			}
		} else {
			Log.e(TAG, "null==e");
		}
		
		holder.contentText.setText(ssWikiContent);
		return v;
	}
	
    /**
     * Opens the span's URL in a viewing activity when the link text is tapped.
     */
    public class WikiUrlSpan extends URLSpan {

		public WikiUrlSpan(String url) {
			super(url);
		}

		@Override
    	public void onClick(View widget) {
			Log.i(TAG, "ItemListAdapter:WikiUrlSpan.onClick");
			Uri uri = Uri.parse(getURL());
            Context context = widget.getContext();
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed when the widget's context is not
            // an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
		}
	};
	
    /**
     * Cached in each row view's tag so a recycled convertView skips findViewById.
     */
    static class ViewHolder {
        TextView contentText;
    }
}
