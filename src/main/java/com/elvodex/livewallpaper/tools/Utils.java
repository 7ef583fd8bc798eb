package com.elvodex.livewallpaper.tools;

import android.graphics.Color;

import java.util.Random;

/**
 * Colour and random number helpers shared by the scene and its settings.
 */
public class Utils {

	/**
	 * Splits a colour int into its red, green and blue components, each from 0 to 1.
	 */
	public static float[] colorToRGB(int color) {
		return new float[] { Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f };
	}

	/**
	 * A float from min to max.
	 */
	public static float getRandomFloat(Random generator, float min, float max) {
		return min + generator.nextFloat() * (max - min);
	}

	/**
	 * An int from min to max, both ends included.
	 */
	public static int getRandomInt(Random generator, int min, int max) {
		return min + generator.nextInt(max - min + 1);
	}
}
