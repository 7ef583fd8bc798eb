package com.elvodex.livewallpaper.beach;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.elvodex.billing.Consts;
import com.elvodex.billing.InAppBillingService;
import com.elvodex.billing.InAppUtils;
import com.elvodex.billing.PurchaseObserver;
import com.elvodex.billing.ResponseHandler;

/**
 * Upgrade screen for the lite build. It offers the full version through in-app billing when
 * Prefs.isMkSku, otherwise through a market link. It also links to more wallpapers.
 */
public class SettingsActivity extends Activity {

	private static final String LOGTAG = "SettingsActivity";

	// Private constants
	private static final int PURCHASE_STATE_CHANGED_TIMEOUT_MILLIS = 10000;

	// gui vars
	private Button buttonFullVersion;
	private Button buttonMoreWallpapers;
	private Button buttonClose;

	// this
	Activity thisActivity = this;

	// handler and observers
	private Handler mHandler = null; // the handler that we'll use to update the UI
	private InAppPurchaseObserver mInAppPurchaseObserver = null;

	// Billing vars
	private InAppBillingService mBillingService = null;
	/**
	 * Only onBillingSupported(true) sets this to true. Until that callback arrives, the Full
	 * Version button goes to the market instead of in-app.
	 */
	private boolean isBillingSupported = false; // If we can bill or not
	private String skuMarketPrefix;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// finish() only asks for the activity to close; the rest of onCreate still runs and the
		// views below are still set up.
		if (!Prefs.isLite(this)){
			this.finish();
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.settings_activity_layout);

		// All of the google play/checkout stuff.
		String skuName = getString(R.string.sku_name);
		skuMarketPrefix = getString(R.string.sku_market_prefix);

		// mHandler, the observer and mBillingService exist only under this check. onStart and
		// onDestroy use the same check before touching them, so all three checks must stay in
		// step.
		if (Prefs.isMkSku(this)) {

			// Create the handler
			mHandler = new Handler();

			// Create the observer
			mInAppPurchaseObserver = new InAppPurchaseObserver(mHandler);

			// Start the service
			createService();

			// Attach the observer
			ResponseHandler.register(mInAppPurchaseObserver);

			// Make sure service started
			if (!mBillingService.checkBillingSupported()) {
				isBillingSupported = false;
			}
		}

		// Full Version button
		buttonFullVersion = (Button) findViewById(R.id.button_full_version);

		// Hide the button when no SKU or market prefix is set.
		if (skuName.equals("ns") || skuMarketPrefix.equals("")) {
			buttonFullVersion.setVisibility(View.GONE); // hide the button
		}

		// More Wallpapers button
		buttonMoreWallpapers = (Button) findViewById(R.id.button_more_wallpapers);

		// Close button
		buttonClose = (Button) findViewById(R.id.button_close);

		// Set up the click for Full Version button Click Listener
		buttonFullVersion.setOnClickListener(new View.OnClickListener() {
			// "app_upgrade" must match the itemId tested in onPurchaseStateChange, or a completed
			// purchase shows no toast and does not reach the full settings.
			public void onClick(View view) {
				// First try in-app
				if (Prefs.isMkSku(SettingsActivity.this) && isBillingSupported){
					
					// send request to google!
					if (!mBillingService.requestPurchase("app_upgrade", null)) {
						// in-app request failed, go to market
						openSkuMarketToPro();
					}
				}else{
					// go to market
					openSkuMarketToPro();
				}
			}
		});

		buttonMoreWallpapers.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The target comes from a string resource; the screen closes once the viewer is
				// started.
				String lw_url = getApplicationContext().getResources().getString(R.string.get_more_live_wallpapers_url);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(lw_url));
				thisActivity.startActivity(intent);
				thisActivity.finish();
			}
		});

		// Set up the click for Close button Click Listener
		buttonClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				thisActivity.finish();
			}
		});
	}

	/**
	 * Vz builds use a fixed store address. Others append the package name to skuMarketPrefix; the
	 * button is hidden when that prefix is empty. The screen closes afterwards.
	 */
	private void openSkuMarketToPro(){
		String skuMarketUrl = "";
		if (Prefs.isVzSku(this)) {
			skuMarketUrl = "http://store.example/tools/vz_id_map.php?rd=true&package_name=com.elvodex.livewallpaper.beach";
		}else{	
			skuMarketUrl = skuMarketPrefix + "com.elvodex.livewallpaper.beach";
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(skuMarketUrl));
		thisActivity.startActivity(intent);
		thisActivity.finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Check that we have permission from the store for in_app_upgrade.
		if (Prefs.isMkSku(this)) {
			// Re-checked each time the screen becomes visible, so a purchase made elsewhere
			// disables the button.
			handleFullVersionButtonState();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dispose of objects to avoid leaks
		if (Prefs.isMkSku(this)){
			// The timeout callback must be removed before mHandler is dropped. Otherwise a pending
			// run would call restoreTransactions on a released service.
			removeService();
			ResponseHandler.unregister(mInAppPurchaseObserver);
			mInAppPurchaseObserver = null;
			mHandler.removeCallbacks(mPurchaseStateChangedTimeoutRunnable);
			mHandler = null;
		}
	}

	/************************************* Private method(s) ********************************/

	// Creates and binds the billing service if it doesn't exist yet
	private void createService() {
		// Repeated calls keep the existing service instead of binding a second one.
		if (mBillingService == null) {
			mBillingService = new InAppBillingService();
			mBillingService.setContext(this);
		}
	}

	// Unbinds and drops the billing service
	private void removeService() {
		if (mBillingService != null) {
			mBillingService.unbind();
			mBillingService = null;
		}
	}

	/**
	 * The {@link Runnable} that is posted when a purchase request is sent to
	 * Android Market. This Runnable forces a restore of purchased items if more
	 * than a specific amount of time has elapsed since the purchase request was
	 * sent and Android Market has still not responded with a purchase state
	 * change.
	 */
	private Runnable mPurchaseStateChangedTimeoutRunnable = new Runnable() {
		// Posted on mHandler PURCHASE_STATE_CHANGED_TIMEOUT_MILLIS (10 s) after a successful
		// purchase request. It is cancelled by any purchase state change or a successful restore.
		public void run() {
			Log.i(LOGTAG, "timeout waiting for purchase state change");

			// Force a check to restore the purchased content
			Log.i(LOGTAG, "Forcing a check for purchased content...");
			mBillingService.restoreTransactions();
		}
	};

	/**
	 * The button stays enabled until InAppUtils confirms the upgrade.
	 */
	private void handleFullVersionButtonState() {
		// First check if we need to do anything at all
		if (InAppUtils.verifiedAppUpgrade(this)) {
			// Disable the Full Version button
			buttonFullVersion.setEnabled(false);
		} else {
			// Enable the Full Version button
			buttonFullVersion.setEnabled(true);
		}
	}

	/**
	 * Needs mBillingService to exist, which holds only on the isMkSku path where the observer is
	 * registered.
	 */
	private void restoreInAppPrefs() {
		// Restore transactions from in-app service. Will create SKU entries if
		// they don't exist
		mBillingService.restoreTransactions();

		Log.i(LOGTAG, "Checking for previously purchased content...");
		Toast.makeText(this, "Checking for previously purchased content...", Toast.LENGTH_LONG).show();
	}

	/************************************* In App Purchase Observer ********************************/

	/**
	 * An observer class that listens for billing service asynchronous responses
	 * to our service requests from which we need purchase information:<br> 1.
	 * Service boot success<br> 2. Purchase state changes<br> 3. Purchase
	 * success or failure<br> Subscribes to several string or response code
	 * results and pulls those out of the service to perform the functionality
	 * required.
	 */
	private class InAppPurchaseObserver extends PurchaseObserver {

		// Calls parent's constructor
		public InAppPurchaseObserver(Handler handler) {
			super(SettingsActivity.this, handler);
		}

		@Override
		public void onBillingSupported(boolean supported) {
			// Previous purchases are restored before the flag lets the button use in-app billing.
			if (supported) {
				// Restore InApp Prefs
				restoreInAppPrefs();
				isBillingSupported = true;
			} else {
				isBillingSupported = false;
			}
		}

		@Override
		public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId, int quantity, long purchaseTime, String developerPayload) {

			// Any state change answers the pending request, so the forced restore is no longer
			// needed.
			mHandler.removeCallbacks(mPurchaseStateChangedTimeoutRunnable);

			// Check if the Full Version button should be enabled / disabled.
			SettingsActivity.this.handleFullVersionButtonState();

			if (purchaseState == Consts.PurchaseState.PURCHASED && itemId.equals("app_upgrade")) {
				Toast.makeText(SettingsActivity.this, "App has been upgraded!", Toast.LENGTH_LONG).show();

				// Go back to settings screen, this time with full version
				// options
				if (Prefs.IS_LW) {
					// IS_LW opens Prefs directly. IS_SS finds its settings class by name at run
					// time, as the package name plus ".ProjectPrefs".
					SettingsActivity.this.startActivity(new Intent(SettingsActivity.this, Prefs.class));
				} else if (Prefs.IS_SS) {
					try {
						Class<?> prefsClass = Class.forName(SettingsActivity.this.getPackageName() + ".ProjectPrefs");
						SettingsActivity.this.startActivity(new Intent(SettingsActivity.this, prefsClass));
					} catch (ClassNotFoundException e) {
						// A missing class is only logged; the activity still finishes below.
						Log.e(LOGTAG, "error finding upgraded settings for screensaver", e);
					}
				}else{
					Log.e(LOGTAG, "error finding upgraded settings");
				}
				// finish this activity so back goes where expected
				SettingsActivity.this.finish();
			}
		}

		@Override
		public void onRequestPurchaseResponse(InAppBillingService.RequestPurchase request, Consts.ResponseCode responseCode) {
			// Only RESULT_OK starts the timeout. Cancel and other codes leave no callback pending,
			// and only service-unavailable shows a toast.
			if (responseCode == Consts.ResponseCode.RESULT_OK) {
				// Purchase order was successfully sent. Set up a delay that
				// gets canceled if the state changes.

				// First remove existing callbacks (there should be none)
				mHandler.removeCallbacks(mPurchaseStateChangedTimeoutRunnable);
				// Post the runnable that will get called if we don't get a
				// state change some amount of time after the user confirms
				// payment.
				mHandler.postDelayed(mPurchaseStateChangedTimeoutRunnable, SettingsActivity.PURCHASE_STATE_CHANGED_TIMEOUT_MILLIS);
			} else if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED) {
				// No need to do anything
			} else if (responseCode == Consts.ResponseCode.RESULT_SERVICE_UNAVAILABLE) {
				Toast.makeText(SettingsActivity.this, "No network connection", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onRestoreTransactionsResponse(InAppBillingService.RestoreTransactions request, Consts.ResponseCode responseCode) {
			// A successful restore also clears the purchase timeout.
			if (responseCode == Consts.ResponseCode.RESULT_OK) {
				// Remove the timeout runnable
				mHandler.removeCallbacks(mPurchaseStateChangedTimeoutRunnable);
			} else if (responseCode == Consts.ResponseCode.RESULT_SERVICE_UNAVAILABLE) {
				Toast.makeText(SettingsActivity.this, "No network connection", Toast.LENGTH_SHORT).show();
			}
		}

	}
	
}
