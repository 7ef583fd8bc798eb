/*
 * Checks that Utils' random ranges reach both of their ends and that a packed colour splits into
 * red, green and blue fractions, using a Random that only ever gives its extremes.
 */
package com.elvodex.livewallpaper.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	/** A generator that always gives its lowest or its highest value. */
	private static Random extreme(boolean highest) {
		return new Random() {
			@Override
			public int nextInt(int bound) {
				return highest ? bound - 1 : 0;
			}

			@Override
			public float nextFloat() {
				// Math.nextDown(1f) is the largest float below 1, the top of nextFloat's range.
				return highest ? Math.nextDown(1f) : 0f;
			}
		};
	}

	@Test
	public void rangesHoldBothEnds() {
		assertEquals(2, Utils.getRandomInt(extreme(false), 2, 4));
		assertEquals(4, Utils.getRandomInt(extreme(true), 2, 4));
		assertEquals(-0.05f, Utils.getRandomFloat(extreme(false), -0.05f, -0.015f), 0f);
		// The tolerance allows for the top float landing just short of -0.015.
		assertEquals(-0.015f, Utils.getRandomFloat(extreme(true), -0.05f, -0.015f), 1e-6f);
	}

	@Test
	public void colourSplitsIntoRedGreenBlue() {
		// 51 / 255 gives 0.2.
		assertArrayEquals(new float[] { 1f, 0f, 0.2f }, Utils.colorToRGB(Color.rgb(255, 0, 51)), 1e-6f);
	}
}
