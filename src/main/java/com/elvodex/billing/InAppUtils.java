package com.elvodex.billing;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

/** 
 * InAppUtils deals with interaction with {@link SharedPreferences} for in app billing.  
 */
public class InAppUtils {
	/**
	 * The key_ and check_ prefixes plus the product id form the two entry names; updateInAppPrefs
	 * and verifyPref must build them the same way.
	 */
	private static final String LOGTAG = "InAppUtils";
	
	static void updateInAppPrefs (Context context, Consts.PurchaseState purchaseState, String productId, String orderId, 
			long purchaseTime, String developerPayload) {
		
		SharedPreferences inAppPrefs = getInAppPrefs(context);
		SharedPreferences.Editor edit = inAppPrefs.edit();
		
		if (purchaseState == Consts.PurchaseState.REFUNDED || purchaseState == Consts.PurchaseState.CANCELED) {
			edit.remove("key_com.elvodex.livewallpaper.beach." + productId);
			edit.remove("check_com.elvodex.livewallpaper.beach." + productId);
			edit.commit();
		}
		else if (purchaseState == Consts.PurchaseState.PURCHASED) {
			// Must be built from the same inputs as in verifyPref, or check_ will not decode back
			// to key_.
			AESObfuscator obfuscator	= InAppUtils.getObfuscator(context);
			String obOrderId			= UUID.randomUUID().toString();
			edit.putString("key_com.elvodex.livewallpaper.beach." + productId, obOrderId);
			String obCheckString		= obfuscator.obfuscate(obOrderId);
			edit.putString("check_com.elvodex.livewallpaper.beach." + productId, obCheckString);		
			edit.commit();	
		}
	}
	
	/**
	 * Gets the SharedPreferences that hold the in-app purchase data.
	 * @param context
	 * @return {@link SharedPreferences} for in-app purchases.
	 */
	public static SharedPreferences getInAppPrefs(Context context) {
		return context.getSharedPreferences("in_app_purchases", android.content.Context.MODE_PRIVATE);
	}
	
	/**
	 * Checks to see if the user's phone has the "Pro" app upgrade purchased.
	 * @param context	Application context
	 * @return			A boolean where 'true' means the user purchased the upgrade and 'false' means it was not and they are using the lite version.
	 */
	public static boolean verifiedAppUpgrade(Context context) {
		return verifyPref(context, "app_upgrade");
	}
	
	/** 
	 * Checks the prefs for an in-app item.
	 */
	private static boolean verifyPref(Context context, String item) {
		boolean		match		= false;
		
		SharedPreferences	prefs	= getInAppPrefs(context);
		String		key		= prefs.getString("key_com.elvodex.livewallpaper.beach." + item, "");
		String		check	= prefs.getString("check_com.elvodex.livewallpaper.beach." + item, "");
		
		if (!key.equals("") && !check.equals("")) {
			try {
				AESObfuscator obfuscator 		= getObfuscator(context);
				
				match = key.equals(obfuscator.unobfuscate(check));
			} catch (ValidationException ve) {
				try {
					AESObfuscator obfuscator	= getObfuscator(context);
					match = key.equals(obfuscator.unobfuscate(check));
				}
				catch (Exception e) {}
			}
			catch (Exception e) {}
		}
		
		return match;
	}
	
	/** 
	 * Creates an obfuscator to hide the pref data.
	 * 
	 * @param context	Application context so the Obfuscator's salt value can be unique
	 */
	private static AESObfuscator getObfuscator(Context context) {
		AESObfuscator	obfuscator	= null;
		
		// When isReady() is true, the device values are not read. Otherwise the secret joins the
		// device id and ANDROID_ID, each replaced by a fixed fallback when unavailable, and the
		// package name is passed too.
		if (AESObfuscator.isReady()) {
			obfuscator = new AESObfuscator("", "");
		}
		else {
			TelephonyManager tm				= (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String deviceId					= "nodeviceid758gab70as14h8sd8f9sf";
			
			if (tm != null && tm.getDeviceId() != null) {
				deviceId = tm.getDeviceId();
			}
			
			String deviceSecurityId			= Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (deviceSecurityId == null) {
				deviceSecurityId = "noandroidid0239547sbqeif12357a";
			}
			
			String secretKey				= deviceId + deviceSecurityId;
			obfuscator = new AESObfuscator(context.getPackageName(), secretKey);
		}
		
		return obfuscator;
	}
}
