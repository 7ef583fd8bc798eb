/*
 * Animates one dolphin of a pack: once reset schedules a start time, each draw renders the current
 * one of eight frames at its position, mirrored in reverse, advancing a frame every 75 ms of
 * SceneRenderer's frame clock. After each eight-frame jump the dolphin moves 0.05 along its
 * direction and pauses for a random time from Utils.getRandomInt between 250 and 750. After its
 * set of jumps it sets jumpsFinished and waits 30 minutes unless reset is called again. The Sprite
 * is passed in by the caller.
 */
package com.elvodex.livewallpaper.beach;

import android.content.Context;

import com.elvodex.livewallpaper.tools.Utils;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public class Dolphin {
	private static final String LOGTAG = "Beach"; 
	private static final int[] DOLPHIN_TEXTURE_ARRAY = { R.drawable.dolphin_1, R.drawable.dolphin_2, R.drawable.dolphin_3, R.drawable.dolphin_4, R.drawable.dolphin_5, R.drawable.dolphin_6, R.drawable.dolphin_7, R.drawable.dolphin_8 };

	public static final int NUMBER_IN_PACK = 2;
	public static final int TOTAL_PACKS = 3;

	private static final int DIR_FORWARD = 0;
	private static final int DIR_REVERSE = 1;

	private static final int WAIT_MS = 1800000; // 1,800,000ms = 30min

	private static final long NEXT_DOLPHIN_FRAME_MS = 75L; // 0.075seconds = 75 milliseconds

	private Sprite sprite;
	private int[] DOLPHIN_TEXTURE_ATLAS_ARRAY = new int[DOLPHIN_TEXTURE_ARRAY.length];

	private int number;
	private int direction;
	private float x, y, z;
	private int numberOfJumps;
	private long betweenJumpMs;
	private int jumpsCompleted;
	private int currentFrameIndex = 0;

	private long nextDolphinAnimationTime;
	private long nextDolphinFrameTime;
	
	// Whether this dolphin has completed its set of jumps
	public boolean jumpsFinished = true;

	private Random generator;

	public Dolphin(Context context, Sprite sprite, int number) {
		this.sprite = sprite;
		this.number = number;

		generator = new Random();
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public void setPosition(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/**
	 * Returns whether it drew this frame; nothing is drawn or advanced until
	 * nextDolphinAnimationTime has passed.
	 */
	public boolean draw(GL10 gl) {
		boolean animating = false;

		if (isAnimating()) {
			gl.glPushMatrix();
			gl.glTranslatef(x, y, z);

			if (direction == DIR_REVERSE) {
				// Mirror the sprite; culling is off while it is mirrored
				gl.glDisable(GL10.GL_CULL_FACE);
				gl.glScalef(-1.0f, 1.0f, 1.0f);
			}
			sprite.draw(gl, DOLPHIN_TEXTURE_ATLAS_ARRAY[currentFrameIndex]);
			if (direction == DIR_REVERSE) {
				gl.glEnable(GL10.GL_CULL_FACE);
			}

			gl.glPopMatrix();

			// Frame advance is tied to elapsed clock time, not draw calls: eight frames take at
			// least 8 × 75 = 600 ms per jump.
			if (showNextFrame()) {
				nextFrame();
			}

			animating = true;
		}

		return animating;
	}

	private boolean isAnimating() {
		return (SceneRenderer.currentFrameStartTime > nextDolphinAnimationTime);
	}

	private boolean showNextFrame() {
		return (SceneRenderer.currentFrameStartTime > nextDolphinFrameTime);
	}

	private void setNextDolphinJumpAnimationTime() {
		this.nextDolphinAnimationTime = SceneRenderer.currentFrameStartTime + betweenJumpMs;	
		this.nextDolphinFrameTime = nextDolphinAnimationTime + NEXT_DOLPHIN_FRAME_MS;
	}

	private void nextFrame() {
		currentFrameIndex++;
		
		jumpsFinished = false;

		// 75 ms - 0.075 seconds
		nextDolphinFrameTime = SceneRenderer.currentFrameStartTime + NEXT_DOLPHIN_FRAME_MS;

		// Index 8 means the jump's last frame was shown; wrapping to 0 counts the jump.
		if (currentFrameIndex >= DOLPHIN_TEXTURE_ARRAY.length) {
			currentFrameIndex = 0;
			jumpsCompleted++;
			
			// Move to the next jump spot
			moveToNextJumpSpot();
			
			// Time between jumps
			betweenJumpMs = Utils.getRandomInt(generator, 250, 750);
			
			// With jumps left, the next one starts after the pause; example: 3 jumps at 0.05 each
			// move x by 0.15 in total.
			if (jumpsCompleted < numberOfJumps) {
				setNextDolphinJumpAnimationTime();
			} 
		} 

		// Set the times for when ALL jumps have been completed
		if (jumpsCompleted >= numberOfJumps) {
			// Checked on every frame advance but only true after the last jump wraps, or at once
			// if numberOfJumps is still 0 because reset was never called.
			jumpsCompleted = 0;

			// A frame time of 0 lets the first draw after the wait advance a frame at once.
			nextDolphinFrameTime = 0L;
			
			jumpsFinished = true;

			waitForOthers();
		}
	}

	// 30 Minutes until next Jump
	private void waitForOthers() {
		nextDolphinAnimationTime = SceneRenderer.currentFrameStartTime + WAIT_MS;
	}

	public void reset(long newJumpTime) {
		this.nextDolphinAnimationTime = newJumpTime;
		this.nextDolphinFrameTime = newJumpTime + NEXT_DOLPHIN_FRAME_MS;
		// Sets how many jumps the next set has, 2 to 4 from Utils.getRandomInt; the caller chooses
		// the start time.
		randomizeJumpNumber();
	}

	private void moveToNextJumpSpot() {
		if (direction == DIR_REVERSE) {
			x -= 0.05f;
		} else {
			x += 0.05f;
		}
	}

	private void randomizeJumpNumber() {
		this.numberOfJumps = Utils.getRandomInt(generator, 2, 4);
	}

	// Get the texture id for all dolphins
	void setTextureAtlasId(TextureAtlas textureAtlas) {
		TextureAtlas.setAtlasTexIdArray(textureAtlas, DOLPHIN_TEXTURE_ATLAS_ARRAY, DOLPHIN_TEXTURE_ARRAY);
	}
}
