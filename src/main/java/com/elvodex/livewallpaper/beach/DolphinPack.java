/*
 * Runs one group of dolphins that jump together. The constructor builds the Dolphin objects,
 * schedules their first jump with an extra start-up delay, and picks a shared direction and nearby
 * positions. Each frame, draw renders every dolphin. Once all of them report their jumps finished
 * and at least one was drawn, the pack reschedules and picks a new direction and new positions.
 * resetAll, randomizeDirection and setDolphinPositions share the generator and the base and
 * current coordinates, and they run in that order both times.
 */
package com.elvodex.livewallpaper.beach;

import android.content.Context;

import com.elvodex.livewallpaper.tools.Utils;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

//------------------------------------------------------------------------------
// DolphinPack
//------------------------------------------------------------------------------

public class DolphinPack {
	/**
	 * Added to the pack delay only on the scheduling done by the constructor, so every pack's
	 * first jump comes later than its later ones.
	 */
	private static final int BASE_CREATION_DELAY_AMOUNT = 10000;

	private Dolphin[] dolphins = null;
	
	private int packNumber;

	private float baseX;
	private float baseY;
	private float baseZ;

	private int direction;

	private long nextPackJumpTime;
	private int variablePackDelay;

	private float x;
	private float y;
	private float z;
	
	private boolean packJumpsFinished = false;
	
	private boolean allDolphinsDrawn = false;
	private boolean atLeastOneDolphinDrawn = false;

    private boolean dolphinDrawn = false;
    
    /**
     * Scratch values reused by generateNextPackPosition; both signs are drawn each time and one of
     * them is picked.
     */
    private float tempNegative;
    private float tempPositive;

	private Random generator = new Random();

	//------------------------------------------------------------------------------
	// DolphinPack()
	//------------------------------------------------------------------------------
	public DolphinPack(Context context, Sprite sprite, int packNumber) {
		this.packNumber = packNumber;
		// A pack always holds Dolphin.NUMBER_IN_PACK (two) dolphins.
		dolphins = new Dolphin[Dolphin.NUMBER_IN_PACK];

		for (int i = 0; i < Dolphin.NUMBER_IN_PACK; i++) {
			dolphins[i] = new Dolphin(context, sprite, i);
		}
		resetAll(true);
		randomizeDirection();
		setDolphinPositions();
	}

	//------------------------------------------------------------------------------
	// draw()
	//------------------------------------------------------------------------------
	public void draw(GL10 gl) {
		allDolphinsDrawn = true;
		packJumpsFinished = true;
		atLeastOneDolphinDrawn = false;
		
		for (int i = 0; i < Dolphin.NUMBER_IN_PACK; i++) {
            // Dolphin.draw reports whether it drew this frame; the three flags are rebuilt from
            // scratch on every call.
            dolphinDrawn = dolphins[i].draw(gl);

            allDolphinsDrawn &= dolphinDrawn;
            atLeastOneDolphinDrawn |= dolphinDrawn;
			
            packJumpsFinished &= dolphins[i].jumpsFinished;
		}

		// Reschedules only when every dolphin's jumps are finished and at least one drew this
		// frame; otherwise the pack keeps its current schedule.
		if (packJumpsFinished && atLeastOneDolphinDrawn) {
			resetAll(false);
			randomizeDirection();
			setDolphinPositions();
		}
	}

	//------------------------------------------------------------------------------
	// setDolphinPositions()
	//------------------------------------------------------------------------------
	private void setDolphinPositions() {
		// The first dolphin sits exactly at the base point; each later one gets its own offset
		// from that base, not from the previous dolphin.
		randomizePosition();

		for (int i = 0; i < Dolphin.NUMBER_IN_PACK; i++) {
			if (i > 0) {
				generateNextPackPosition();
			}
			dolphins[i].setPosition(x, y, z);
		}
	}

	//------------------------------------------------------------------------------
	// randomizeDirection()
	//------------------------------------------------------------------------------
	private void randomizeDirection() {
		direction = generator.nextInt(2);
		for (int i = 0; i < Dolphin.NUMBER_IN_PACK; i++) {
			dolphins[i].setDirection(direction);
		}
	}

	//------------------------------------------------------------------------------
	// randomizePosition()
	//------------------------------------------------------------------------------
	private void randomizePosition() {
		baseX = Utils.getRandomFloat(generator, -0.4f, 0.4f);
		baseY = 0.055f;
		
		// Dolphins on the negative-x side may be placed up to 0.2 in z, the others only up to 0.1.
		if (baseX >= 0) {
			baseZ = Utils.getRandomFloat(generator, 0.0f, 0.1f);
		} else {
			baseZ = Utils.getRandomFloat(generator, 0.0f, 0.2f);
		}

		x = baseX;
		y = baseY;
		z = baseZ;
	}

	//------------------------------------------------------------------------------
	// generateNextPackPosition()
	//------------------------------------------------------------------------------
	private void generateNextPackPosition() {
		tempNegative = Utils.getRandomFloat(generator, -0.05f, -0.015f);
		tempPositive = Utils.getRandomFloat(generator, 0.015f, 0.05f);
		// The offset size lies between 0.015 and 0.05 with a random sign: base 0.2 with a picked
		// -0.03 gives x = 0.17. y varies far less around the fixed 0.055.
		x = baseX + (generator.nextBoolean() ? tempNegative : tempPositive);
		
		tempNegative = Utils.getRandomFloat(generator, -0.005f, -0.001f);
		tempPositive = Utils.getRandomFloat(generator, 0.001f, 0.005f);
		y = baseY + (generator.nextBoolean() ? tempNegative : tempPositive);
		
		tempNegative = Utils.getRandomFloat(generator, -0.05f, -0.015f);
		tempPositive = Utils.getRandomFloat(generator, 0.015f, 0.05f);
		z = baseZ + (generator.nextBoolean() ? tempNegative : tempPositive);
	}

	//------------------------------------------------------------------------------
	// resetAll()
	//------------------------------------------------------------------------------
	private void resetAll(boolean initialCreation) {
		// Later packs wait longer, and pack 0 gets no variable delay. With packNumber 2 and a draw
		// of 2000, the delay is 4000, or 14000 on first creation. The jump then lands between
		// delay+3000 and delay+7000 after the current frame start, here 7000 to 11000.
		variablePackDelay = packNumber * Utils.getRandomInt(generator, 1000, 3000);
		if (initialCreation) {
			variablePackDelay += BASE_CREATION_DELAY_AMOUNT;
		}
		nextPackJumpTime = SceneRenderer.currentFrameStartTime + Utils.getRandomInt(generator, variablePackDelay + 3000, variablePackDelay + 7000);

		for (int i = 0; i < Dolphin.NUMBER_IN_PACK; i++) {
			if (i == 0) {
				dolphins[i].reset(nextPackJumpTime);
			} else {
				// The lead dolphin jumps at nextPackJumpTime; each other one follows 250 to 750
				// later, which staggers the jumps.
				dolphins[i].reset(nextPackJumpTime + Utils.getRandomInt(generator, 250, 750));
			}
		}
	}

	//------------------------------------------------------------------------------
	// loadTextures()
	//------------------------------------------------------------------------------
	public void loadTextures(TextureAtlas textureAtlas) {
		for (int i = 0; i < Dolphin.NUMBER_IN_PACK; i++) {
			dolphins[i].setTextureAtlasId(textureAtlas);
		}
	}
	
	//------------------------------------------------------------------------------
	// release()
	//------------------------------------------------------------------------------
	public void release() {
		// Drops the dolphin references, so draw or loadTextures must not be called after this.
		for (int i = 0; i < Dolphin.NUMBER_IN_PACK; i++) {
			dolphins[i] = null;
		}
	}
}
