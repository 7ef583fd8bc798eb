/*
 * Drives SettingsActivity against a MarketBillingService run by Robolectric, whose binder the
 * shadow application hands out for the store's bind intent once registerStore has run. The tests
 * buy, restore, refund and alter the app_upgrade purchase, then check
 * InAppUtils.verifiedAppUpgrade, the Full Version button and the activities started. Without
 * registerStore, the buttons open view intents instead. Answers arrive through the main looper, so
 * each step idles the looper before asserting, and idleFor times the forced restore.
 */
package com.elvodex.livewallpaper.beach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.Button;

import com.android.vending.billing.MarketBillingService;
import com.elvodex.billing.Consts;
import com.elvodex.billing.InAppBillingService;
import com.elvodex.billing.InAppUtils;
import com.elvodex.billing.ResponseHandler;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
	private Application app;
	private MarketBillingService store;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// setupService creates the service, but nothing reaches it until registerStore links its
		// onBind result to the bind intent.
		store = Robolectric.setupService(MarketBillingService.class);
	}

	/** The host's part: the stand-in store answers the store's bind intent. */
	private void registerStore() {
		Intent bind = new Intent(Consts.MARKET_BILLING_SERVICE_ACTION).setPackage(Consts.MARKET_PACKAGE);
		// The intent carries the same action and package that InAppBillingService.setContext binds
		// with, so the activity's bind resolves to this binder.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(Consts.MARKET_PACKAGE, MarketBillingService.class.getName()), store.onBind(bind));
	}

	private SettingsActivity open() {
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// Idling lets the store answer whatever the activity asks for on opening before the caller
		// checks anything.
		idle();
		return activity;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Button button(SettingsActivity activity, int id) {
		return (Button) activity.findViewById(id);
	}

	private void pressFullVersion(SettingsActivity activity) {
		button(activity, R.id.button_full_version).performClick();
		idle();
	}

	/** Opens the screen, then the store records the purchase and Full Version is pressed. */
	private SettingsActivity buyUpgrade() {
		registerStore();
		SettingsActivity activity = open();
		// The purchase is recorded only after opening, so the restore on opening finds nothing and
		// only pressing Full Version brings the upgrade in.
		store.recordPurchase("app_upgrade");
		pressFullVersion(activity);
		return activity;
	}

	@Test
	public void boughtUpgradeIsStoredAndOpensPrefs() {
		SettingsActivity activity = buyUpgrade();

		assertTrue(InAppUtils.verifiedAppUpgrade(app));
		assertFalse(button(activity, R.id.button_full_version).isEnabled());
		assertEquals("App has been upgraded!", ShadowToast.getTextOfLatestToast());
		// A successful purchase shows in three places: the stored record verifies, the button is
		// disabled, and Prefs is started.
		assertEquals(Prefs.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void unpaidPressLeavesTheLiteVersion() {
		registerStore();
		SettingsActivity activity = open();

		pressFullVersion(activity);

		assertFalse(InAppUtils.verifiedAppUpgrade(app));
		assertTrue(button(activity, R.id.button_full_version).isEnabled());
		assertEquals(null, shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void earlierPurchaseIsRestoredOnOpening() {
		registerStore();
		store.recordPurchase("app_upgrade");

		SettingsActivity activity = open();

		assertTrue(InAppUtils.verifiedAppUpgrade(app));
		assertFalse(button(activity, R.id.button_full_version).isEnabled());
	}

	@Test
	public void withoutStoreButtonsOpenTheirAddresses() {
		SettingsActivity activity = open();

		// No store is registered here, so both buttons open addresses with ACTION_VIEW: the market
		// page for this package and the more-wallpapers URL.
		pressFullVersion(activity);
		Intent market = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.elvodex.livewallpaper.beach", market.getDataString());

		button(activity, R.id.button_more_wallpapers).performClick();
		Intent more = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, more.getAction());
		assertEquals(app.getString(R.string.get_more_live_wallpapers_url), more.getDataString());
	}

	@Test
	public void acceptedRequestForcesRestoreAfterTenSeconds() {
		registerStore();
		open();
		store.recordPurchase("app_upgrade");

		// requestAnswered hands a RESULT_OK straight to ResponseHandler, as if the store had
		// accepted a purchase request, and no purchase state change follows it.
		requestAnswered(Consts.ResponseCode.RESULT_OK);
		// Ten seconds after the accepted request, the activity restores transactions itself. At
		// 9.9 s nothing has been restored yet, and by 10.1 s the restore has found the recorded
		// purchase.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9900));
		assertFalse(InAppUtils.verifiedAppUpgrade(app));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(InAppUtils.verifiedAppUpgrade(app));
	}

	@Test
	public void stateChangeCancelsTheForcedRestore() {
		registerStore();
		open();
		store.recordPurchase("app_upgrade");

		requestAnswered(Consts.ResponseCode.RESULT_OK);
		// A purchase state change within the ten seconds stops the forced restore. This change is
		// CANCELED, so after 11 s the recorded purchase is still not restored.
		ResponseHandler.purchaseResponse(app, Consts.PurchaseState.CANCELED, "app_upgrade", "order", 0L, null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));

		assertFalse(InAppUtils.verifiedAppUpgrade(app));
	}

	@Test
	public void closingTheScreenCancelsTheForcedRestore() {
		registerStore();
		ActivityController<SettingsActivity> screen = Robolectric.buildActivity(SettingsActivity.class).setup();
		idle();
		store.recordPurchase("app_upgrade");

		requestAnswered(Consts.ResponseCode.RESULT_OK);
		// Destroying the screen before the ten seconds pass must also drop the forced restore, or
		// the restore at 10 s would verify the upgrade.
		screen.destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));

		assertFalse(InAppUtils.verifiedAppUpgrade(app));
	}

	@Test
	public void serviceUnavailableSaysNoNetwork() {
		registerStore();
		open();

		// A service-unavailable answer reaches the user as a toast about the network.
		requestAnswered(Consts.ResponseCode.RESULT_SERVICE_UNAVAILABLE);

		assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void refundRemovesTheRecord() {
		buyUpgrade();
		assertTrue(InAppUtils.verifiedAppUpgrade(app));

		store.refund("app_upgrade");
		// The refund reaches the app through the main looper, so the looper is idled before the
		// record is checked.
		idle();

		assertFalse(InAppUtils.verifiedAppUpgrade(app));
	}

	@Test
	public void alteredRecordIsNotVerified() {
		registerStore();
		store.recordPurchase("app_upgrade");
		open();
		SharedPreferences record = InAppUtils.getInAppPrefs(app);
		// The record key is built from check_, then the package name, then the product id.
		String checkKey = "check_com.elvodex.livewallpaper.beach.app_upgrade";
		String check = record.getString(checkKey, "");

		// Changing only the first character of the stored check, A to B or anything else to A,
		// must be enough to make verification fail. The value is read after opening, by which time
		// the restore has stored it.
		record.edit().putString(checkKey, (check.charAt(0) == 'A' ? 'B' : 'A') + check.substring(1)).commit();

		assertFalse(InAppUtils.verifiedAppUpgrade(app));
	}

	private static void requestAnswered(Consts.ResponseCode code) {
		// The test builds the request itself, so the answer skips InAppBillingService's map of
		// sent requests and reaches the observer through ResponseHandler with a null developer
		// payload.
		ResponseHandler.responseCodeReceived(new InAppBillingService.RequestPurchase("app_upgrade", null), code);
		idle();
	}
}
