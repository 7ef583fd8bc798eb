package com.elvodex.livewallpaper.beach;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start under Robolectric (README): the system's part only. Not a test; the default
 * test run leaves it out. Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Robolectric.buildActivity(LaunchActivity.class).setup();
		System.out.println("LaunchActivity toast: " + ShadowToast.getTextOfLatestToast().trim().replaceAll("\\s+", " "));

		WallpaperHost host = new WallpaperHost();
		host.show(true);
		long shown = System.currentTimeMillis();
		try {
			print(host, shown, 1);
			// Dolphins and seagulls first come 13 to 20 s in.
			for (int second = 13; second <= 20; second++) {
				Thread.sleep(Math.max(0, second * 1000 - (System.currentTimeMillis() - shown)));
				print(host, shown, 1);
			}

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
			prefs.edit().putString("amount", "6").putString("boat_types", "-1").commit();
			System.out.println("amount set to 6, boat_types to -1; hidden and shown again");
			host.show(false);
			host.show(true);
			print(host, shown, 3);
		} finally {
			host.destroy();
		}
	}

	private static void print(WallpaperHost host, long shown, int frames) throws InterruptedException {
		for (int i = 0; i < frames; i++) {
			System.out.printf("%5.1f s: %s%n", (System.currentTimeMillis() - shown) / 1000f, host.nextFrame());
		}
	}
}
