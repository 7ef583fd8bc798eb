package com.elvodex.livewallpaper.beach;

import android.content.Context;

import javax.microedition.khronos.opengles.GL10;

/**
 * Animates the shoreline by stepping through eight water images in a 15-frame cycle, crossfading
 * between them.
 */
public class Waves extends Sprite {

	// Tag for the log file
	private static final String LOGTAG = "Beach-Wave";

	// Image array of wave images
	private static final int[] WATER_TEXTURE_ARRAY = { R.drawable.water_0,
			R.drawable.water_1, R.drawable.water_2, R.drawable.water_3,
			R.drawable.water_4, R.drawable.water_5, R.drawable.water_6,
			R.drawable.water_7 };

	private static final int NUM_INTERMEDIATE_WAVES = 3;
	/**
	 * 1/3, the width of each alpha band used in setAlphaFadeInOut.
	 */
	private static final float NUM_INTERMEDIATE_WAVES_FACTOR = 1f / NUM_INTERMEDIATE_WAVES;

	// Wave variables to determine the flow of wave progression
	private int frameIndex = 0;
	private long currentFrameTime = SceneRenderer.currentFrameStartTime;
	/**
	 * Static, so constructing or resuming any instance changes the timing for all of them.
	 */
	private static int FORWARD_NEXT_WAVE_MS;
	private static int BACKWARD_NEXT_WAVE_MS;
	/**
	 * Starts at 0, so the first draw moves past frame 0 at once.
	 */
	private long nextWaveTime;

	// Define alpha values for smooth transition of waves
	private float alphaFadeOut;
	private float alphaFadeIn;

	// Define medium image alpha values for a smooth transition of waves
	private float mediumFadeOut;
	private float mediumFadeIn;

	// Define small image alpha values for a smooth transition of waves
	private float smallFadeOut;
	private float smallFadeIn;
	
	// Define the waves to pass into the sprite engine
	private int[] WATER_TEXTURE_ATLAS_ARRAY = new int[WATER_TEXTURE_ARRAY.length];

	// Retrieve the RGB values of the wave
	private float[] waveRGB;

	// Resource variables
	private Context mContext;
	
	private float largeFadeIn;
	private float largeFadeOut;
	
	/**
	 * Create the waves object
	 * 
	 * @param mContext
	 */
	public Waves(Context mContext) {
		super(mContext, WATER_TEXTURE_ARRAY, 1f);

		// Store resources
		this.mContext = mContext;
		
		// Wave variables
		FORWARD_NEXT_WAVE_MS = Prefs.getWaveSpeed(this.mContext);
		// The receding part of the wave lasts half again as long, e.g. 1000 ms forward gives 1500
		// ms backward.
		BACKWARD_NEXT_WAVE_MS = (int) (FORWARD_NEXT_WAVE_MS * 1.5f);

		// Initialize wave color
		waveRGB = SceneRenderer.colorFilterRGB;
	}

	/**
	 * Draw the waves
	 * 
	 * @param gl
	 */
	public void draw(GL10 gl) {
		
		// Define the alpha fades for large, medium and small images along with
		// the progression of the waves
		setAlphaFadeInOut();
		// Frames 0-5 advance toward image 5, with up to three later images fading in ahead. Frames
		// 6-11 fall back over images 6 and 5, and frames 12-14 fade image 0 back in over image 7.
		if (frameIndex == 0) {
            drawWave(gl, 1.0f, 0);
            // Frame 14 ends on image 7, so frame 0 fades it out to avoid a jump when the cycle
            // wraps.
            drawWave(gl, alphaFadeOut, 7);
            
            drawWave(gl, largeFadeIn, 1);
            drawWave(gl, mediumFadeIn, 2);
            drawWave(gl, smallFadeIn, 3);
        } else if(frameIndex == 1) {
            drawWave(gl, 1.0f, 1);
            drawWave(gl, largeFadeIn, 2);
            drawWave(gl, mediumFadeIn, 3);
            drawWave(gl, smallFadeIn, 4);
        } else if(frameIndex == 2) {
        	drawWave(gl, 1.0f, 2);
        	drawWave(gl, largeFadeIn, 3);
            drawWave(gl, mediumFadeIn, 4);
            drawWave(gl, smallFadeIn, 5);
        } else if(frameIndex == 3) {
        	drawWave(gl, 1.0f, 3);
        	drawWave(gl, largeFadeIn, 4);
            drawWave(gl, mediumFadeIn, 5);
        } else if(frameIndex == 4) {
        	drawWave(gl, 1.0f, 4);
            drawWave(gl, largeFadeIn, 5);
        } else if(frameIndex == 5) {
        	drawWave(gl, 1.0f, 5);
        } else if(frameIndex == 6) {
        	drawWave(gl, 1.0f, 6);
            drawWave(gl, largeFadeOut, 5);
        } else if(frameIndex == 7) {
        	drawWave(gl, 1.0f, 6);
            drawWave(gl, mediumFadeOut, 5);
        } else if(frameIndex == 8) {
        	drawWave(gl, 1.0f, 6);
            drawWave(gl, smallFadeOut, 5);
        } else if(frameIndex == 9) {
        	drawWave(gl, 1.0f, 7);
            drawWave(gl, largeFadeOut, 6);
        } else if(frameIndex == 10) {
        	drawWave(gl, 1.0f, 7);
            drawWave(gl, mediumFadeOut, 6);
        } else if(frameIndex == 11) {
        	drawWave(gl, 1.0f, 7);
            drawWave(gl, smallFadeOut, 6);
        } else if(frameIndex == 12) {
        	drawWave(gl, 1.0f, 7);
            drawWave(gl, smallFadeIn, 0);
        } else if(frameIndex == 13) {
        	drawWave(gl, 1.0f, 7);
            drawWave(gl, mediumFadeIn, 0);
            drawWave(gl, smallFadeIn, 1);
        } else if(frameIndex == 14) {
        	drawWave(gl, 1.0f, 7);
            drawWave(gl, largeFadeIn, 0);
            drawWave(gl, mediumFadeIn, 1);
            drawWave(gl, smallFadeIn, 2);
        }
		
		// Restore the color, initial blend and proceed to the next frame
        SceneRenderer.setToPrefsColor(gl);
		SceneRenderer.setToInitialBlendFunc(gl);
		// The frame only advances once the current time has passed nextWaveTime.
		if (changeWaveImage()) nextFrame();
	}

	/**
	 * Draw an individual wave using the parameters passed in
	 * 
	 * @param gl
	 * @param alpha
	 * @param textureIndex
	 */
	private void drawWave(GL10 gl, float alpha, int textureIndex) {
		
		// RGB is multiplied by alpha as well, so the colour passed is premultiplied.
		gl.glColor4f(waveRGB[0] * alpha, waveRGB[1] * alpha, waveRGB[2]
				* alpha, alpha);
		super.draw(gl, WATER_TEXTURE_ATLAS_ARRAY[textureIndex]);
	}
	
	private boolean changeWaveImage() {
		return SceneRenderer.currentFrameStartTime > nextWaveTime;
	}

	/**
	 * Whether the current frame belongs to the backward part of the wave,
	 * which uses the longer timing
	 * 
	 * @return
	 */
	private boolean useDecreasingWaveMs() {
		// Frames 6 through 11 use BACKWARD_NEXT_WAVE_MS.
		return frameIndex > 5 && frameIndex < 12;
	}

	/**
	 * Go to the next wave in this sequence and identify the next time to
	 * switch
	 */
	private void nextFrame() {
		// Update the current frame time
		currentFrameTime = SceneRenderer.currentFrameStartTime;

		frameIndex++;

		// Wraps after 14, giving 15 frames per cycle.
		if (frameIndex > 14) {
			// Return to first wave
			frameIndex = 0;
		}

		// The interval is chosen from the new frameIndex, the same one the fades use.
		if (useDecreasingWaveMs()) {
			nextWaveTime = currentFrameTime + BACKWARD_NEXT_WAVE_MS;
		} else {
			nextWaveTime = currentFrameTime + FORWARD_NEXT_WAVE_MS;
		}
	}

	/**
	 * Manipulate the current waves so that they fade from one image to another
	 */
	private void setAlphaFadeInOut() {
		// Use different time values for a longer back wave
		if (useDecreasingWaveMs()) {
			// Fraction of the interval still remaining; it runs from 1 to 0. E.g. 250 ms left of
			// 1000 gives 0.25.
			alphaFadeOut = (float) (nextWaveTime - SceneRenderer.currentFrameStartTime)
					/ BACKWARD_NEXT_WAVE_MS;
		} else {
			alphaFadeOut = (float) (nextWaveTime - SceneRenderer.currentFrameStartTime)
					/ FORWARD_NEXT_WAVE_MS;
		}
		
		// Round to hundredth
		alphaFadeOut = (Math.round(alphaFadeOut * 100f) / 100f);

		// Calculate gradient of fading texture
		alphaFadeIn = 1f - alphaFadeOut;

		// Round to hundredth
		alphaFadeIn = (Math.round(alphaFadeIn * 100f) / 100f);
		
		// Keep values within the range of zero to one
		if(alphaFadeOut < 0) {
			// Goes negative when the draw happens after nextWaveTime but before nextFrame runs,
			// and on the first draw.
			alphaFadeOut = 0;
			alphaFadeIn = 1;
		} else if(alphaFadeOut > 1) {
			// Exceeds 1 when the remaining time is longer than the interval used as divisor.
			alphaFadeOut = 1;
			alphaFadeIn = 0;
		}

		// Adjust other values on a gradient - assumes that the frames are equal
		// with regards to the time during the wave.
		largeFadeIn = (alphaFadeIn / NUM_INTERMEDIATE_WAVES) + NUM_INTERMEDIATE_WAVES_FACTOR * 2f;
		// Each image gets its own third of the range: large 2/3-1, medium 1/3-2/3, small 0-1/3.
		// E.g. alphaFadeIn 0.5 gives large 0.83, medium 0.5, small 0.17.
		mediumFadeIn = (alphaFadeIn / NUM_INTERMEDIATE_WAVES) + NUM_INTERMEDIATE_WAVES_FACTOR;
		smallFadeIn = (alphaFadeIn / NUM_INTERMEDIATE_WAVES);
		
		largeFadeOut = (alphaFadeOut / NUM_INTERMEDIATE_WAVES) + NUM_INTERMEDIATE_WAVES_FACTOR * 2f;
		mediumFadeOut = (alphaFadeOut / NUM_INTERMEDIATE_WAVES) + NUM_INTERMEDIATE_WAVES_FACTOR;
		smallFadeOut = (alphaFadeOut / NUM_INTERMEDIATE_WAVES);
	}

	/**
	 * Reread the speed and colour, since the preferences may have changed while the wallpaper was
	 * hidden.
	 */
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// Wave variables
		FORWARD_NEXT_WAVE_MS = Prefs.getWaveSpeed(this.mContext);
		BACKWARD_NEXT_WAVE_MS = (int) (FORWARD_NEXT_WAVE_MS * 1.5f);

		// Remap wave color in case it changed in the preferences
		waveRGB = SceneRenderer.colorFilterRGB;
	}

	@Override
	public void onResumeCallback() {
		FORWARD_NEXT_WAVE_MS = Prefs.getWaveSpeed(this.mContext);
		BACKWARD_NEXT_WAVE_MS = (int) (FORWARD_NEXT_WAVE_MS * 1.5f);
		
		// update wave color
		waveRGB = SceneRenderer.colorFilterRGB;
	}

	/**
	 * Call only after the atlas has loaded its textures; otherwise getTexture throws.
	 */
	void setTextureAtlasId(TextureAtlas textureAtlas) {
		setAtlasTexIdArray(textureAtlas, WATER_TEXTURE_ATLAS_ARRAY, WATER_TEXTURE_ARRAY);
	}

	private void setAtlasTexIdArray(TextureAtlas textureAtlas, int[] atlasTexIdArray, int[] resourceArray)
	{
		for(int i = 0; i < resourceArray.length; i++) {
			atlasTexIdArray[i] = textureAtlas.getTexture(resourceArray[i]);
		}
	}
}
