/*
 * Builds the Prefs settings screen under Robolectric and checks three things. The screen must list
 * every setting that Prefs reads, and a value chosen in each list must reach the matching getter
 * as an int. The last item on the screen must open the more-wallpapers address.
 */
package com.elvodex.livewallpaper.beach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.ListPreference;
import android.preference.PreferenceScreen;

import java.util.function.ToIntFunction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrefsTest {

	@Test
	public void showsEverySettingThatPrefsReads() {
		Prefs prefs = Robolectric.buildActivity(Prefs.class).setup().get();

		assertEquals("Beach Scene Settings", prefs.getTitle().toString());
		// Keys are looked up under settings_root, so a setting passes only if it sits in that
		// screen.
		PreferenceScreen root = (PreferenceScreen) prefs.findPreference("settings_root");
		for (String key : new String[] { "amount", "dolphin_pack_amount", "seagull_pack_amount", "cloud_speed",
				"wave_speed_v1_2", "boat_types", "color_filter", "enable_black_out",
				"get_more_live_wallpapers_button" }) {
			assertNotNull(key, root.findPreference(key));
		}
	}

	@Test
	public void chosenValuesReachTheGetters() {
		Prefs prefs = Robolectric.buildActivity(Prefs.class).setup().get();

		// The index picks from the list's own entry values, so the test holds for whatever values
		// the XML defines. For example, index 1 of amount must parse to the same int that
		// getCloudCount returns.
		choose(prefs, "amount", 1, Prefs::getCloudCount);
		choose(prefs, "dolphin_pack_amount", 3, Prefs::getDolphinPackCount);
		choose(prefs, "seagull_pack_amount", 0, Prefs::getSeagullPackCount);
		choose(prefs, "cloud_speed", 0, Prefs::getCloudSpeed);
		choose(prefs, "wave_speed_v1_2", 2, Prefs::getWaveSpeed);
		choose(prefs, "boat_types", 0, Prefs::getSelectedBoatType);
		choose(prefs, "color_filter", 3, Prefs::getColorFilterValue);
	}

	private static void choose(Prefs prefs, String key, int index, ToIntFunction<Prefs> getter) {
		ListPreference list = (ListPreference) prefs.findPreference(key);
		String value = list.getEntryValues()[index].toString();
		list.setValue(value);
		// The chosen value is kept as a string, so a value that is not an int fails here in
		// parseInt before the getter is compared.
		assertEquals(key, Integer.parseInt(value), getter.applyAsInt(prefs));
	}

	@Test
	public void getMoreWallpapersOpensItsAddress() {
		Prefs prefs = Robolectric.buildActivity(Prefs.class).setup().get();
		PreferenceScreen root = (PreferenceScreen) prefs.findPreference("settings_root");

		// Positions count from zero, so the count minus one clicks the last top-level item; the
		// null views are not used by the click.
		root.onItemClick(null, null, root.getPreferenceCount() - 1, 0);

		Intent view = shadowOf(prefs).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(prefs.getString(R.string.get_more_live_wallpapers_url), view.getDataString());
	}
}
