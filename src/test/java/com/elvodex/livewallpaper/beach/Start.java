package com.elvodex.livewallpaper.beach;

import static com.elvodex.livewallpaper.beach.WallpaperHost.count;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.List;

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
	private long shown;

	@Test
	public void start() throws Exception {
		Robolectric.buildActivity(LaunchActivity.class).setup();
		System.out.println("LaunchActivity toast: " + ShadowToast.getTextOfLatestToast().trim().replaceAll("\\s+", " "));

		WallpaperHost host = new WallpaperHost();
		host.show(true);
		shown = System.currentTimeMillis();
		try {
			List<String> frame = host.nextFrame();
			print("first frame", frame);
			// Dolphins and seagulls first come 13 to 20 s in: print the first frame with each.
			boolean dolphins = false;
			boolean seagulls = false;
			while (System.currentTimeMillis() - shown < 20000) {
				frame = host.nextFrame();
				if (!dolphins && count(frame, "dolphin_") > 0) {
					dolphins = true;
					print("first dolphin", frame);
				}
				if (!seagulls && count(frame, "seagull") > 0) {
					seagulls = true;
					print("first seagull", frame);
				}
			}
			print("last before", frame);

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
			prefs.edit().putString("amount", "6").putString("boat_types", "-1").commit();
			System.out.println("amount set to 6, boat_types to -1; hidden and shown again");
			host.show(false);
			host.show(true);
			for (int i = 0; i < 3; i++) {
				print("after", host.nextFrame());
			}
		} finally {
			host.destroy();
		}
	}

	private void print(String what, List<String> frame) {
		System.out.printf("%5.1f s %-13s %s%n", (System.currentTimeMillis() - shown) / 1000f, what, frame);
	}
}
