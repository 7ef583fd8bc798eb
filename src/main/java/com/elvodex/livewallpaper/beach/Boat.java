/*
 * Moves one boat sprite across the water between x = -0.75 and 0.75. The boat type comes from the
 * lite flag and the user's boat-type preference, and the direction is random. Each draw renders
 * the sprite, mirrored when going in reverse, then steps x by speed times a delay taken from
 * SceneRenderer's frame clock. Reaching the far end re-picks type and direction. setTextureAtlasId
 * must fill the atlas ids before drawing, and onResumeCallback and onSurfaceChanged reload the
 * preference.
 */
package com.elvodex.livewallpaper.beach;

import android.content.Context;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public class Boat {
	private static final String LOGTAG = "Boat";

	/**
	 * Index is the boat type and matches BOAT_SCALES, BOAT_Y_POS, BOAT_X_SPEED and the atlas id
	 * array.
	 */
	private static final int[] BOAT_TEXTURE_ARRAY = { R.drawable.boat_1, R.drawable.boat_2, R.drawable.boat_3 };

	private static final int BOAT_1 = 0;
	private static final int BOAT_2 = 1;
	private static final int BOAT_3 = 2;

	private static final int[] BOATS = { BOAT_1, BOAT_2, BOAT_3 };
	private static final float[] BOAT_SCALES = { 0.15f, 0.15f, 0.75f };
	private static final float[] BOAT_Y_POS = { 0.108f, 0.069f, 0.120f };
	private static final float[] BOAT_X_SPEED = { 0.001f, 0.001f, 0.0005f };

	private static final int DIR_FORWARD = 0;
	private static final int DIR_REVERSE = 1;

	// Boat type preference values
	private static final int NO_BOATS = -1;
	private static final int SAILBOATS_ONLY = 0;
	private static final int YACHTS_ONLY = 1;
	private static final int CRUISE_SHIPS_ONLY = 2;
	private static final int RANDOM_BOATS = 100;
	private int oldUserSelectedPreferenceBoatType;
	
	private Context context;
	private Sprite[] sprites;
	private Random generator;
	private int type;
	private int direction;
	private float xSpeed;
	private float xStartPos;
	private float xEndPos;
	private float x, y, z;
	private int[] BOAT_TEXTURE_ATLAS_ARRAY = new int[BOAT_TEXTURE_ARRAY.length];
	/**
	 * -10 matches no case in setType, so the first loadPrefs normally sees a change and re-picks
	 * the type; until then type holds its default of 0.
	 */
	private int userSelectedPreferenceBoatType = -10;

	private float drawDelay;
	private long drawDelta;
	private long lastDrawnTime;

	public Boat(Context context) {
		this.context = context;
		generator = new Random();
		sprites = new Sprite[BOATS.length];
		
		// Add boat sprites to array
		for (int i = 0; i < BOATS.length; i++) {
			sprites[i] = new Sprite(context, BOAT_TEXTURE_ARRAY[i], BOAT_SCALES[i]);
		}
		
		init();
	}

	private void init() {
		xStartPos = -0.75f;
		xEndPos = 0.75f;

		randomize();
	}

	private void setBoatParams() {
		// Skipped for NO_BOATS because -1 cannot index the per-type arrays.
		if (type != NO_BOATS) {
			this.y = BOAT_Y_POS[type];
			this.z = 0f;
			this.xSpeed = BOAT_X_SPEED[type];
		}
	}

	private void setXPosition() {
		switch (direction) {
		case DIR_FORWARD:
			this.x = xStartPos;
			break;
		case DIR_REVERSE:
			this.x = xEndPos;
			break;
		}
	}

	private void randomize() {
		setType();
		changeDirection();
	}

	private void setType() {
		if (Prefs.isLite(context) == true) {
			this.type = BOAT_1;
		} else { 
			switch (userSelectedPreferenceBoatType) {
			case NO_BOATS:
				this.type = NO_BOATS;
				break;
			case SAILBOATS_ONLY:
				this.type = BOAT_1;
				break;
			case YACHTS_ONLY:
				this.type = BOAT_2;
				break;
			case CRUISE_SHIPS_ONLY:
				this.type = BOAT_3;
				break;
			case RANDOM_BOATS:
				// The only case where a reset can bring a different boat type.
				this.type = generator.nextInt(BOATS.length);
				break;
			}
		}
	}

	private void changeDirection() {
		// Either DIR_FORWARD or DIR_REVERSE
		this.direction = generator.nextInt(2);
		setXPosition();
		setBoatParams();
	}

	public void draw(GL10 gl) {
		if (type != NO_BOATS) {
			gl.glPushMatrix();
			gl.glTranslatef(x, y, z);

			if (direction == DIR_REVERSE) {
				// Mirror the sprite; culling is off while it is mirrored
				gl.glDisable(GL10.GL_CULL_FACE);
				gl.glScalef(-1.0f, 1.0f, 1.0f);
			}
			sprites[type].draw(gl, BOAT_TEXTURE_ATLAS_ARRAY[type]);
			
			if (direction == DIR_REVERSE) {
				gl.glEnable(GL10.GL_CULL_FACE);
			}

			gl.glPopMatrix();

			// The delay uses the time since this boat was last drawn; while type is NO_BOATS
			// nothing here runs and lastDrawnTime stays old.
			setDrawDelay();
			handleDirection();
		}
	}

	private void handleDirection() {
		if (drawDelay != 0f) {
			if (direction == DIR_FORWARD) {
				// Example: BOAT_1 at 0.001 with a delay of 1 per frame needs 1500 frames to cover
				// the 1.5-unit path.
				x += (xSpeed * drawDelay);
			} 
			else {
				x -= (xSpeed * drawDelay);
			}
			
			if (direction == DIR_FORWARD && x >= xEndPos) {
				reset();
			} 
			else if (direction == DIR_REVERSE && x <= xStartPos) {
				reset();
			} 
		} 
	}

	private void reset() {
		randomize();
	}
	
	// 45.454544 ms per frame is 22 FPS
	private void setDrawDelay() {
		if (SceneRenderer.RUN_SLOW) {
			drawDelay = 1f;
		}
		else {
			// Elapsed time is scaled so a DRAW_DELAY_SCALE_FACTOR's worth gives a delay of 1; the
			// first frame and gaps over MAX_TIME_TO_DRAW give 0 so the boat does not jump.
			drawDelta = SceneRenderer.currentFrameStartTime - lastDrawnTime;		
			drawDelay = drawDelta / SceneRenderer.DRAW_DELAY_SCALE_FACTOR;
			if (lastDrawnTime == 0L || drawDelta > SceneRenderer.MAX_TIME_TO_DRAW) { drawDelay = 0f; }
		}
		
		lastDrawnTime = SceneRenderer.currentFrameStartTime; 
	}

	void setTextureAtlasId(TextureAtlas textureAtlas) {
		TextureAtlas.setAtlasTexIdArray(textureAtlas, BOAT_TEXTURE_ATLAS_ARRAY, BOAT_TEXTURE_ARRAY);
	}
	
	private void loadPrefs()
	{
		oldUserSelectedPreferenceBoatType = userSelectedPreferenceBoatType;
		userSelectedPreferenceBoatType = Prefs.getSelectedBoatType(context);
		
		// Only a changed preference re-picks the type; direction and x are kept, so the boat
		// carries on with the new type's height and speed.
		if (oldUserSelectedPreferenceBoatType != userSelectedPreferenceBoatType) {
			setType();
			setBoatParams();
		}
	}
	
	// Load the Boat Type Prefs
	public void onResumeCallback() {
		loadPrefs();	
	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {
		loadPrefs();
	}

}
