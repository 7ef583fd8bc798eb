/*
 * Checks the confirm dialog of ManageSpaceActivity. Pressing OK deletes the app's databases, its
 * files and every shared preferences file, then finishes. Pressing Cancel or Back finishes and
 * leaves the data exactly as makeData created it.
 */
package com.elvodex.livewallpaper.beach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ManageSpaceActivityTest {
	private Context app;

	@Before
	public void makeData() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// makeData leaves one database, one one-byte file and a preferences file named "scene", so
		// each kind of data has something to delete.
		app.openOrCreateDatabase("scene.db", Context.MODE_PRIVATE, null).close();
		try (FileOutputStream out = app.openFileOutput("scene.txt", Context.MODE_PRIVATE)) {
			out.write(1);
		}
		app.getSharedPreferences("scene", Context.MODE_PRIVATE).edit().putString("amount", "6").commit();
	}

	/**
	 * A button value of 0 means Back, which cancels the dialog instead of clicking one of its
	 * buttons. Idling the looper then runs the queued handlers before the caller checks the
	 * result.
	 */
	private ManageSpaceActivity confirm(int button) {
		ManageSpaceActivity activity = Robolectric.buildActivity(ManageSpaceActivity.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (button == 0) {
			dialog.cancel();
		} else {
			dialog.getButton(button).performClick();
		}
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void okDeletesAllDataAndFinishes() {
		// As on a device whose wallpaper is set, the wallpaper's engine listens to its settings.
		WallpaperHost wallpaper = new WallpaperHost();
		// Writing amount 4 makes the default preferences file exist before OK is pressed. The
		// finally block destroys the engine even when confirming throws.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("amount", "4").commit();
		ManageSpaceActivity activity;
		try {
			activity = confirm(DialogInterface.BUTTON_POSITIVE);
		} finally {
			wallpaper.destroy();
		}

		assertEquals(0, app.databaseList().length);
		assertEquals(0, app.fileList().length);
		assertTrue(app.getSharedPreferences("scene", Context.MODE_PRIVATE).getAll().isEmpty());
		// This counts every file in the shared_prefs directory beside files, so the default
		// preferences file written above must be gone as well as "scene".
		assertEquals(0, new File(app.getFilesDir().getParentFile(), "shared_prefs").list().length);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void cancelOrBackFinishesAndDeletesNothing() {
		// The same data serves both passes, since neither path should delete anything.
		for (int button : new int[] { DialogInterface.BUTTON_NEGATIVE, 0 }) {
			ManageSpaceActivity activity = confirm(button);

			assertTrue(activity.isFinishing());
			assertEquals(1, app.fileList().length);
			assertEquals("6", app.getSharedPreferences("scene", Context.MODE_PRIVATE).getString("amount", ""));
			assertTrue(app.databaseList().length > 0);
		}
	}
}
