/*
 * Shows the settings screen from the settings XML and holds static getters that the wallpaper
 * reads for its scene options. A lite build without a verified in-app upgrade is sent to
 * SettingsActivity, and every getter then returns a fixed value and ignores the stored one.
 * Otherwise each getter reads the default SharedPreferences, where list choices are stored as
 * strings and parsed to int. The sku_name string resource selects per-build changes, such as
 * hiding the more-wallpapers button.
 */
package com.elvodex.livewallpaper.beach;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.elvodex.billing.InAppUtils;
import com.elvodex.livewallpaper.tools.Utils;

public class Prefs extends PreferenceActivity {
    public static final String  PRO_PACKAGE_NAME    = "com.elvodex.livewallpaper.beach";
    public static final String  LITE_PACKAGE_NAME   = "com.elvodex.livewallpaper.beach.lite";
    public static final boolean MASTER_DEBUG        = false;
    public static final String  SKU_MK              = "mk";
    public static final String  SKU_VZ              = "vz";
    public static final String  SKU_SE              = "se";
    public static final String  SKU_NS              = "ns";
    public static final String  SKU_AZ              = "az";
    
    /**
     * Both flags follow PRO_PACKAGE_NAME; with the value above, IS_LW is true and IS_SS is false.
     */
    public static final boolean IS_SS = PRO_PACKAGE_NAME.contains(".screensaver.");
    public static final boolean IS_LW = PRO_PACKAGE_NAME.contains(".livewallpaper.");
    
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		if (Prefs.isLite(this)) {
			// finish() does not end onCreate, so the lines below still run on this instance before
			// it closes.
			startActivity(new Intent(this, SettingsActivity.class));
			finish();
		}
		
		// settings_title is a format string that takes the app name as its argument.
		setTitle(String.format(getString(R.string.settings_title), getString(R.string.app_name)));
		addPreferencesFromResource(R.xml.settings);
		
		final boolean isSe = isSeSku(this);
		if (isSe) {
			// These keys must match the ones in the settings XML, or the lookups return null.
			PreferenceScreen prefScreen = (PreferenceScreen) findPreference("settings_root");
			Preference getMoreWallpapers = findPreference("get_more_live_wallpapers_button");
			prefScreen.removePreference(getMoreWallpapers);
		}
	}
	
	static boolean isLitePackagename() {
		// Checks the full class name of Prefs, so ".lite" can match anywhere in it, for example in
		// a class name ending in ".lite.Prefs".
		return Prefs.class.getName().indexOf(".lite") >= 0;
	}
	
	static boolean isLite(Context context) {
		// A lite package counts as full once InAppUtils.verifiedAppUpgrade confirms an upgrade for
		// this context.
		return isLitePackagename() && !InAppUtils.verifiedAppUpgrade(context); 
	}
	
	static String getSkuName(Context context) {
		return context.getString(R.string.sku_name);
	}
	static boolean isMkSku(Context context) {
		return getSkuName(context).equals(SKU_MK);
	}
	static boolean isVzSku(Context context) {
		return getSkuName(context).equals(SKU_VZ);
	}
	static boolean isSeSku(Context context) {
		return getSkuName(context).equals(SKU_SE);
	}
	
    public static int getCloudCount(Context context) {
    	// Each public getter takes the default preferences for the context and delegates to the
    	// private overload of the same name.
    	return getCloudCount(context, PreferenceManager.getDefaultSharedPreferences(context));
    }

	private static int getCloudCount(Context context, SharedPreferences prefs) {
		// The stored value is a string, with "3" used when the key is missing. A non-numeric
		// stored value would make Integer.valueOf throw NumberFormatException.
		return isLite(context) ? 3 : Integer.valueOf(prefs.getString("amount", "3"));
	}
    
    public static int getDolphinPackCount(Context context) {
    	return getDolphinPackCount(context, PreferenceManager.getDefaultSharedPreferences(context));
    }

	private static int getDolphinPackCount(Context context, SharedPreferences prefs) {
		return isLite(context) ? 1 : Integer.valueOf(prefs.getString("dolphin_pack_amount", "1"));
	}
    
    public static int getSeagullPackCount(Context context) {
    	return getSeagullPackCount(context, PreferenceManager.getDefaultSharedPreferences(context));
    }

	private static int getSeagullPackCount(Context context, SharedPreferences prefs) {
		return isLite(context) ? 1 : Integer.valueOf(prefs.getString("seagull_pack_amount", "1"));
	}
    
    public static int getCloudSpeed(Context context) {
    	return getCloudSpeed(context, PreferenceManager.getDefaultSharedPreferences(context));
    }

	private static int getCloudSpeed(Context context, SharedPreferences prefs) {
		return isLite(context) ? 5000 : Integer.valueOf(prefs.getString("cloud_speed", "5000"));
	}
    
    public static int getWaveSpeed(Context context) {
    	return getWaveSpeed(context, PreferenceManager.getDefaultSharedPreferences(context));
    }

	private static int getWaveSpeed(Context context, SharedPreferences prefs) {
		return isLite(context) ? 200 : Integer.valueOf(prefs.getString("wave_speed_v1_2", "200"));
	}

    public static int getSelectedBoatType(Context context) {
    	return getSelectedBoatType(context, PreferenceManager.getDefaultSharedPreferences(context));
    }

	private static int getSelectedBoatType(Context context, SharedPreferences prefs) {
		// Lite gives 0, while a missing key gives 100, so the two defaults differ.
		return isLite(context) ? 0 : Integer.valueOf(prefs.getString("boat_types", "100"));
	}
    public static int getColorFilterValue(Context context) {
    	return getColorFilterValue(context, PreferenceManager.getDefaultSharedPreferences(context));
    }

	private static int getColorFilterValue(Context context, SharedPreferences prefs) {
		// The default "-1" parses to the int value of Color.WHITE (0xFFFFFFFF), so lite mode and
		// an unset filter both mean white.
		return isLite(context) ? Color.WHITE : Integer.valueOf(prefs.getString("color_filter", "-1"));
	}
    public static float[] getColorFilterRGB(Context context) {
    	return getColorFilterRGB(context, PreferenceManager.getDefaultSharedPreferences(context));
    }

	private static float[] getColorFilterRGB(Context context, SharedPreferences prefs) {
		// The lite branch matches what getColorFilterValue already returns in lite mode, which is
		// white.
		return isLite(context) ? Utils.colorToRGB(Color.WHITE) : Utils.colorToRGB(getColorFilterValue(context, prefs));
	}

    public static boolean getBlackoutEnabled(Context context) {
    	return getBlackoutEnabled(context, PreferenceManager.getDefaultSharedPreferences(context));
    }

	private static boolean getBlackoutEnabled(Context context, SharedPreferences prefs) {
		return isLite(context) ? false : prefs.getBoolean("enable_black_out", false);
	}
}
