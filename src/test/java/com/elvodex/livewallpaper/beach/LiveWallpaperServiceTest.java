/*
 * Runs the wallpaper inside a WallpaperHost and checks the sprite names drawn in one frame. A
 * frame starts with the background and ends with the palm, and its cloud and boat counts follow
 * the settings. Changed settings reach the scene only once the engine is shown again, which
 * resume() does by hiding and reshowing it.
 */
package com.elvodex.livewallpaper.beach;

import static com.elvodex.livewallpaper.beach.WallpaperHost.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LiveWallpaperServiceTest {
	private WallpaperHost host;
	private SharedPreferences prefs;

	@Before
	public void startWallpaper() {
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		host = new WallpaperHost();
		// Each test starts with the engine visible, and stopWallpaper destroys the engine after
		// every test.
		host.show(true);
	}

	@After
	public void stopWallpaper() {
		host.destroy();
	}

	@Test
	public void shownEngineDrawsTheScene() throws Exception {
		List<String> frame = host.nextFrame();

		assertEquals("bg", frame.get(0));
		assertTrue(frame.toString(), count(frame, "water_") >= 1);
		// With default settings the frame holds six clouds and one boat.
		assertEquals(frame.toString(), 6, count(frame, "cloud_"));
		assertEquals(frame.toString(), 1, count(frame, "boat_"));
		assertEquals("palm", frame.get(frame.size() - 1));
	}

	@Test
	public void settingsReachTheSceneOnResume() throws Exception {
		// With amount 6 the frame holds 12 clouds instead of the default six, and boat type -1
		// leaves no boat at all.
		prefs.edit().putString("amount", "6").putString("boat_types", "-1").commit();
		List<String> frame = resume();
		assertEquals(frame.toString(), 12, count(frame, "cloud_"));
		assertEquals(frame.toString(), 0, count(frame, "boat_"));
		assertEquals(1, count(frame, "bg"));

		// Black out, color filter 1 and color filter 5 each drop the background from the frame,
		// while color filter -22016 brings it back.
		prefs.edit().putBoolean("enable_black_out", true).commit();
		assertEquals(0, count(resume(), "bg"));

		prefs.edit().putBoolean("enable_black_out", false).putString("color_filter", "1").commit();
		assertEquals(0, count(resume(), "bg"));
		prefs.edit().putString("color_filter", "5").commit();
		assertEquals(0, count(resume(), "bg"));
		prefs.edit().putString("color_filter", "-22016").commit();
		assertEquals(1, count(resume(), "bg"));
	}

	@Test
	public void tallSpriteIsNarrowerThanItIsTall() {
		// palm is 32 x 64
		Sprite palm = new Sprite(RuntimeEnvironment.getApplication(), R.drawable.palm, 1f);
		// At scale 1 the sprite's longer side measures 1 and the shorter side keeps the ratio, so
		// a 32 by 64 drawable gives 0.5 wide by 1 tall.
		assertEquals(0.5f, palm.getWidth(), 0f);
		assertEquals(1f, palm.getHeight(), 0f);
	}

	private List<String> resume() throws InterruptedException {
		// Hiding and showing the engine again is the step that passes the saved settings on to the
		// renderer.
		host.show(false);
		host.show(true);
		return host.nextFrame();
	}
}
