/*
 * Settings entry that, when clicked, opens the get-more-live-wallpapers URL from the string
 * resources in whatever app handles a view intent.
 */
package com.elvodex.livewallpaper.beach;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.util.AttributeSet;

/** 
 * Preference that opens the "get more live wallpapers" page when clicked.
 */
public class ButtonPreference extends Preference {
	Context mContext;

	public ButtonPreference(Context context) {
		super(context);
		mContext = context;
	}

	public ButtonPreference(Context context, AttributeSet as) {
		super(context, as);
		mContext = context;
	}

	public ButtonPreference(Context context, AttributeSet as, int i) {
		super(context, as, i);
		mContext = context;
	}

	/**
	 * Uses the context passed to the constructor; the URL comes from resources, so changing the
	 * link needs no code change.
	 */
	@Override
	public void onClick() {
		String url = mContext.getString(R.string.get_more_live_wallpapers_url);
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		mContext.startActivity(i);
	}

}
