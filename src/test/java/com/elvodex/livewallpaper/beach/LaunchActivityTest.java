/*
 * Runs LaunchActivity under Robolectric down both of its paths. When a live wallpaper chooser is
 * available, the activity shows a toast naming the service, starts the chooser for a result and
 * finishes when that result arrives. When no chooser is available, it shows an alert, and pressing
 * OK on the alert finishes it.
 */
package com.elvodex.livewallpaper.beach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

	@Test
	public void opensChooserAndFinishesOnItsResult() {
		LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();

		assertTrue(ShadowToast.getTextOfLatestToast().contains(activity.getString(R.string.service_name)));
		ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, chooser.intent.getAction());
		assertFalse(activity.isFinishing());

		// The activity stays open until the chooser answers, and a RESULT_OK delivered for the
		// chooser intent is enough to finish it.
		shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, null);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void withoutChooserAlertsAndItsOkFinishes() {
		// With checkActivities(true), starting an activity that nothing resolves fails, as it
		// would on a device without a chooser, and that failure leads to the alert.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();

		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Problem Loading Live Wallpaper", shadowOf(alert).getTitle().toString());
		assertFalse(activity.isFinishing());

		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The button's listener runs through the main looper's queue, so the looper must idle
		// before isFinishing is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}
}
