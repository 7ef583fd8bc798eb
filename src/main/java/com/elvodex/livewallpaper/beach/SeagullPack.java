package com.elvodex.livewallpaper.beach;

import android.content.Context;

import com.elvodex.livewallpaper.tools.Utils;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

/**
 * The seagull pack is a collection of three seagulls that fly across the screen
 * at the same time. Each seagull looks the same as the other seagull. This
 * mainly to mimic a flying group of seagulls ("a pack of seagulls").
 * 
 */
public class SeagullPack {

	/**
	 * Different flyby times will be generated for each seagull pack. This
	 * variable tells you which numbered seagull pack this is.
	 */
	private int packNumber;

	/**
	 * The amount of time in milliseconds between successive pack flybys that
	 * will be added to the 3-7 seconds that is generated for that pack of
	 * Seagulls.
	 */
	private int variablePackDelay;

	/**
	 * Total number of actual seagulls to create is 3.
	 */
	private Seagull[] seagulls = null;

	/**
	 * A flag to determine whether every seagull in the group has finished
	 * flying by.
	 */
	private boolean allFlybysFinished = false;

	/**
	 * This flag determines whether all of the Seagulls in this pack have been
	 * drawn to the screen.
	 */
	private boolean allSeagullsDrawn = false;

	/**
	 * This flag determines whether at least one of the Seagulls in this pack
	 * have been drawn to the screen.
	 */
	private boolean atLeastOneSeagullDrawn = false;

	/**
	 * This flag indicates whether a particular seagull has been drawn to the
	 * screen.
	 */
	private boolean seagullDrawn = false;

	/**
	 * The delay amount added to the pack delay when a pack is first created.
	 */
	private static final int BASE_CREATION_DELAY_AMOUNT = 10000;
	
	/**
	 * The time when the seagull pack's next flyby starts.
	 */
	private long nextAllSeagullsFlybyTime;

	/**
	 * The direction (left or right) to fly. Must be a random value.
	 */
	private int direction;

	/*
	 * This holds the random generator for the pack, to determine direction and delays.
	 */
	private Random generator = new Random();

	/**
	 * Create a Seagull pack, which contains 3 seagulls that fly by together
	 * after a random delay.
	 */
	public SeagullPack(Context context, Sprite sprite, int packNumber) {
		
		// packNumber multiplies the per-pack delay in resetAll, so pack 0 gets only the 3-7 second
		// window and later packs start progressively later.
		this.packNumber = packNumber;
		
		// Create three seagulls
		seagulls = new Seagull[Seagull.NUMBER_IN_PACK];

		// Create the seagulls
		for (int i = 0; i < Seagull.NUMBER_IN_PACK; i++) { 
			// All three seagulls share the one Sprite; the index 0-2 is each seagull's place in
			// the pack.
			seagulls[i] = new Seagull(context, sprite, i);
		}

		// Must run after the array is filled, since resetAll resets every seagull. Passing true
		// adds BASE_CREATION_DELAY_AMOUNT so the first pass waits longer than later ones.
		resetAll(true);		// Set the flyby times.
		
		// Randomize the initial direction of the seagulls
		randomizeDirection();
		
	}

	/**
	 * Draws every seagull in the pack and restarts the pack once all flybys
	 * have finished.
	 */
	public void draw(GL10 gl) {

		// Assume that all of the seagulls have been drawn
		allSeagullsDrawn = true;

		// Reset allFlybysFinished for checking later
		allFlybysFinished = true;

		// Reset atLeastOneSeagullDrawn to false for checking later
		atLeastOneSeagullDrawn = false;

		// For each seagull in seagulls
		for (int i = 0; i < seagulls.length; i++) {

			// Draw each seagull
			seagullDrawn = seagulls[i].draw(gl);

			// If this hasn't been flipped to false
			if (allSeagullsDrawn) {
				// Determine if all seagulls have been drawn
				allSeagullsDrawn = allSeagullsDrawn & seagullDrawn; 
			}
			
			// If this hasn't been flipped to true, and it's been flipped from
			// false to true
			if (!atLeastOneSeagullDrawn) {
				// Determine if one seagull has been drawn
				atLeastOneSeagullDrawn = atLeastOneSeagullDrawn | seagullDrawn; 
			}

			// If this hasn't been flipped to false
			if (allFlybysFinished) {
				// Determine if all seagulls completed their flyby
				allFlybysFinished = allFlybysFinished & seagulls[i].flybyFinished; 
			}

		}

		// If all seagull flybys are complete
		if (allFlybysFinished && atLeastOneSeagullDrawn) {
			// Reset the drawing flags
			resetAll(false);
			// Set all of the seagull's to fly either to the left or the right
			randomizeDirection();
		}
	}

	/**
	 * nextInt(2) yields 0 or 1, and the same value goes to every seagull so the whole pack flies
	 * one way. It runs after resetAll both at creation and on each restart.
	 */
	private void randomizeDirection() {
		// Randomly set the direction that the seagulls in this pack will fly
		direction = generator.nextInt(2);

		// Initialize the direction for each seagull in this pack
		for (int i = 0; i < seagulls.length; i++) {

			// Set the direction
			seagulls[i].setDirection(direction);

		}
	}
	
	/**
	 * Reset the seagulls in this Seagull pack to set values.
	 * @param fromScratch True if from scratch, false if just reset
	 */
	private void resetAll(boolean fromScratch) {
		
		// The pack delay, plus the individual delay, creates a unique delay for
		// each Seagull pack before the first pass. The pack delay is the pack
		// number times a random value between 1 and 3 seconds.
		
		variablePackDelay = packNumber * Utils.getRandomInt(generator, 1000, 3000);
		
		// Example: packNumber 2 and a random 1500 give 3000 ms; on creation this becomes 13000 ms,
		// and the flyby then starts 16000 to 20000 ms after the current frame start.
		if (fromScratch) {
			// Give the entire flyby process time to complete before it starts
			variablePackDelay += BASE_CREATION_DELAY_AMOUNT;
		}
		
		// 3 - 7 seconds on top of the pack delay
		int fullFlybyRandomDelay = Utils.getRandomInt(generator, variablePackDelay + 3000, variablePackDelay + 7000); 
		// Measured from the frame start time, not the wall clock, so the delay counts from the
		// frame in which the reset happens.
		nextAllSeagullsFlybyTime = SceneRenderer.currentFrameStartTime + fullFlybyRandomDelay;

		// Set up the individual fly-by times
		for (int i = 0; i < seagulls.length; i++) {
			// Every seagull in the pack is reset against this one shared start time.
			seagulls[i].reset(nextAllSeagullsFlybyTime);
		}
	}

	// TODO: Probably should create an interface in both Cloud and Seagull
	public void loadTextures(TextureAtlas textureAtlas) {
		// Every slot is read here, so this must not run after release().
		for (int i = 0; i < seagulls.length; i++) { 
			seagulls[i].setTextureAtlasId(textureAtlas);
		}
	}

	public void release() {
		
		for (int i = 0; i < seagulls.length; i++) {
			// After this the array holds nulls; draw and loadTextures index every slot.
			seagulls[i] = null; // hoping the GC will free it up
		}
		
	}
		
}
