package com.elvodex.livewallpaper.beach;

import android.content.Context;

import com.elvodex.livewallpaper.tools.Utils;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

// A cloud sprite with its reflection on the water

public class Cloud extends Sprite {
	private static final String LOGTAG = "B-C";
	private static final int[] CLOUD_TEXTURE_ARRAY = { R.drawable.cloud_1, R.drawable.cloud_2,
			R.drawable.cloud_3, R.drawable.cloud_4, R.drawable.cloud_5 };
	
	// Cloud Types
	static final int NUM_CLOUD_TYPES = 5;
	
	// Cloud Sizes
	private static final int SMALL = 0;
	private static final int MEDIUM = 1;
	private static final int LARGE = 2;
	
	// Velocities
	static final int NUM_DIFFERENT_VELOCITIES = 3;

	// Generator
	private Random generator;
	
	private Context mContext;

	// Clouds
	static int TOTAL_NUM_OF_CLOUDS = 9;
	private int cloudNumber;
	private int cloudType;
	private int cloudSize;
	private float cloudVelocity;
	
	private float yPos;
	private float zPos;
	
	private int[] cloudTextureAtlasIdArray = new int[CLOUD_TEXTURE_ARRAY.length];
	
	// Constants used for determining cloud size
	private float baseCloudScaleFactor;
	private float baseYPos;
	private float baseZPos;
	
	// Calculated based on the above base values
	private float cloudScaleFactor;

	// Location
	private float xPos = -100f;
	private float xStartPos;
	private float xEndPos;
	
	// Velocity
	private float baseVelocity; // Base velocity depends on the user chosen cloud speed
	private float velocityMultiplier;
	private float velocityVariance;

	// Cloud Shadow
	private float[] cloudShadowRGB;

	// Frame Drawing
	private float drawDelay;
	private long drawDelta;
	private long lastDrawnTime;

	// Constructor for cloud
	public Cloud(Context context, int cloudNumber) {
		// All five textures go to Sprite at scale 1.0. The real size is applied later with
		// glScalef in drawCloud.
		super(context, CLOUD_TEXTURE_ARRAY, 1.0f);

		this.generator = new Random();
		//@formatter:off
		init(
				context, 
				cloudNumber, 
				generator.nextInt(NUM_CLOUD_TYPES), 
				generator.nextInt(NUM_DIFFERENT_VELOCITIES)
		);
		//@formatter:on
	}

	private void init(Context context, int cloudNumber, int cloudType, int velocityMultiplier) {
		this.mContext = context;

		// Cloud shadow color is derived from the scene color filter
		cloudShadowRGB = decreaseColors(SceneRenderer.colorFilterRGB);

		// Base scale
		baseCloudScaleFactor = 0.10f;
		baseYPos = 0.125f;
		baseZPos = -0.90f;
		
		// Cloud Number
		this.cloudNumber = cloudNumber;
		this.cloudType = cloudType;
		// Order matters: cloudSize and baseVelocity must be set before initMoreSettings, which
		// reads both.
		setCloudSize();

		// Load Prefs
		loadPrefValues();

		// Finish initialization
		initMoreSettings();
	}

	private void setCloudSize() {
		// -1 stays for any type outside 0-4, which matches no size case.
		cloudSize = -1;
		
		// Types 0-2 are medium or large, types 3-4 are small or medium
		//@formatter:off
		switch(cloudType) {
			case 0:
			case 1:
			case 2:
				cloudSize = generator.nextInt(2) + 1; // Will either be 1 or 2
				break;
			case 3:
			case 4:
				cloudSize = generator.nextInt(2); // Will either be 0 or 1
				break;
		}
		//@formatter:on
	}

	private void loadPrefValues() {
		// The user chosen cloud speed is used as a divisor
		float baseVelocityDivisor = Prefs.getCloudSpeed(mContext);

		// A speed of 2 gives 0.5, so larger values mean slower clouds. A speed of 0 gives float
		// Infinity rather than an exception.
		baseVelocity = (1.0f / baseVelocityDivisor);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		cloudShadowRGB = decreaseColors(SceneRenderer.colorFilterRGB);
		
		loadPrefValues();
		setCloudVelocity();

		// Set start and end position based off screen size
		if (height > width) {
			xStartPos = -1.0f; // X Start Pos for Portrait Mode 
		} else { 
			xStartPos = -1.5f; // X Start Pos for Landscape Mode
		}
		// The end is 75% of the mirrored start: portrait runs -1.0 to 0.75, landscape -1.5 to
		// 1.125.
		xEndPos = -xStartPos - (0.25f * -xStartPos);

		// -100 marks a cloud never placed, so the first layout scatters it along its path. Later
		// layouts only pull it right to the new start. A cloud past the new end resets on the next
		// frame.
		if (xPos == -100f) { // -100 is the default value
			xPos = Utils.getRandomFloat(generator, xStartPos, xEndPos);
		} else if (xPos < xStartPos){ 
			// Make sure the cloud is always within the screen edges
			xPos = xStartPos;
		}
	}
	
	@Override
	public void onResumeCallback() {
		cloudShadowRGB = decreaseColors(SceneRenderer.colorFilterRGB);
		
		loadPrefValues();
		setCloudVelocity();
	}

	public void draw(GL10 gl) {
		drawCloud(gl);
		drawCloudReflection(gl);
		nextFrame();
	}
	
	private void setDrawDelay() {
		if (SceneRenderer.RUN_SLOW) {
			drawDelay = 1f;
		}
		else {
			// Same timing as Boat: the delay is in 22 fps frames, and 0 on the first frame or
			// after a gap over 500 ms.
			drawDelta = SceneRenderer.currentFrameStartTime - lastDrawnTime;		
			drawDelay = drawDelta / SceneRenderer.DRAW_DELAY_SCALE_FACTOR;
			if (lastDrawnTime == 0L || drawDelta > SceneRenderer.MAX_TIME_TO_DRAW) { drawDelay = 0f; }
		}
		
		lastDrawnTime = SceneRenderer.currentFrameStartTime; 
	}

	private void nextFrame() {
		setDrawDelay();
		// xPos only grows while the velocity is positive. At xEndPos the cloud restarts at the
		// left with a new type, size and variance.
		xPos += (cloudVelocity * drawDelay);

		if (xPos >= xEndPos) {
			resetCloud();
		}
	}

	private void drawCloud(GL10 gl) {
		gl.glPushMatrix();
		gl.glTranslatef(xPos, yPos, zPos);
		gl.glScalef(cloudScaleFactor, cloudScaleFactor, 0.0f);
		super.draw(gl, cloudTextureAtlasIdArray[cloudType], cloudType);
		gl.glPopMatrix();
	}

	private void drawCloudReflection(GL10 gl) {
		gl.glPushMatrix();

		gl.glDisable(GL10.GL_CULL_FACE);

		// The reflection sits below the water line at -baseYPos, offset further by the cloud's
		// height above baseYPos divided by 2, 4 or 10 according to size. A medium cloud at yPos
		// 0.25 gives -0.125 - 0.03125 = -0.15625.
		float translateYWithYPosShadowFactor = -baseYPos;

		switch (cloudSize) {
		//@formatter:off
		case Cloud.SMALL:
			translateYWithYPosShadowFactor += -((yPos - baseYPos) / 2);
			determineBlendingFunc(gl);
			break;
		case Cloud.MEDIUM:
			translateYWithYPosShadowFactor += -((yPos - baseYPos) / 4);
			determineBlendingFunc(gl);
			break;
		case Cloud.LARGE:
			translateYWithYPosShadowFactor += -((yPos - baseYPos) / 10);
			useShadowBlending(gl);
			break;
		}
		//@formatter:on

		gl.glColor4f(cloudShadowRGB[0], cloudShadowRGB[1], cloudShadowRGB[2], 0.25f); // Reflection Color
		gl.glTranslatef(xPos, (translateYWithYPosShadowFactor), zPos);
		// The negative y scale flips the sprite and reverses face winding, which is why culling is
		// disabled for the reflection.
		gl.glScalef((cloudScaleFactor * 0.75f), (-cloudScaleFactor * 0.75f), 0.0f);
		gl.glRotatef(75f, 1, 0, 0); // Rotate the Shadow

		super.draw(gl, cloudTextureAtlasIdArray[cloudType], cloudType);

		// Blend func and color are global GL state. Restoring them keeps later sprites from
		// drawing with the shadow settings.
		SceneRenderer.setToInitialBlendFunc(gl);
		SceneRenderer.setToPrefsColor(gl);
		
		gl.glEnable(GL10.GL_CULL_FACE);
		
		gl.glPopMatrix();
	}

	private void useReflectionBlending(GL10 gl) {
		gl.glBlendFunc(GL10.GL_DST_ALPHA, GL10.GL_ONE_MINUS_SRC_COLOR);
	}
	
	private void useWhiteShadowBlending(GL10 gl) {
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_COLOR);
	}

	private void useShadowBlending(GL10 gl) {
		gl.glBlendFunc(GL10.GL_ZERO, GL10.GL_ONE_MINUS_SRC_ALPHA); // Dark and subtle shadow
	}

	private void determineBlendingFunc(GL10 gl) {
		if (SceneRenderer.blackoutEnabled) {
			useWhiteShadowBlending(gl);
		} else {
			useReflectionBlending(gl);
		}
	}

	private void resetCloud() {
		// Reset all Cloud attributes
		xPos = xStartPos;

		// Choose a new random cloud type
		cloudType = generator.nextInt(NUM_CLOUD_TYPES);
		
		setCloudSize();

		// Reset more cloud settings
		initMoreSettings();
	}

	private void initMoreSettings() {
		// Size-dependent scale, position and velocity, plus random variance
		//@formatter:off
		velocityVariance = generator.nextFloat(); // 0.0 - 1.0
		float yPosVariance = (0.20f * generator.nextFloat()) - 0.10f; // -0.10 - 0.10f
		float cloudScaleVariance = (0.10f * generator.nextFloat()) - 0.05f;  // -0.05f - 0.05f
		
		// Values before variance: small has scale 0.10, y 0.125, z -0.90, speed x0.75; medium
		// 0.20, 0.25, -0.60, x1.0; large 0.40, 0.3125, -0.45, x1.25. Size -1 keeps the previous
		// values.
		switch (cloudSize) {
			case Cloud.SMALL:
				cloudScaleFactor = (baseCloudScaleFactor * 1.0f);
				yPos = baseYPos + 0.0f;
				zPos = baseZPos;
				velocityMultiplier = 0.75f;
				break;
			case Cloud.MEDIUM:
				cloudScaleFactor = (baseCloudScaleFactor * 2.0f);
				yPos = (baseYPos * 2.0f) + 0.0f;
				zPos = (baseZPos / 1.5f);
				velocityMultiplier = 1.0f;
				break;
			case Cloud.LARGE:
				cloudScaleFactor = (baseCloudScaleFactor * 4.0f);
				yPos = (baseYPos * 2.5f) + 0.0f;
				zPos = (baseZPos / 2.0f);
				velocityMultiplier = 1.25f;
				break;
		}
		//@formatter:on

		yPos += yPosVariance;
		cloudScaleFactor += cloudScaleVariance;

		setCloudVelocity();
	}
	
	public int getCloudNumber() {
		return cloudNumber;
	}
	
	public int getCloudSize() {
		return cloudSize;
	}

	/**
	 * Returns a new array, so SceneRenderer.colorFilterRGB itself is not changed. It is recomputed
	 * on resume and on layout because the filter can change.
	 */
	private float[] decreaseColors(float[] rgb) {
		// Reduce the cloud shadow's color by 1/2 while still maintaining
		// the same hue for the cloud shadows on water
		float[] tempRGB = new float[rgb.length];

		for (int i = 0; i < tempRGB.length; i++) {
			tempRGB[i] = rgb[i] * 0.5f;
		}

		return tempRGB;
	}

	/**
	 * The effective speed is baseVelocity x multiplier x (1 + variance), between 1x and 2x the
	 * multiplier. baseVelocity 0.5, a medium cloud and variance 0.4 give 0.7 per 22 fps frame.
	 */
	private void setCloudVelocity() {
		// Set the velocity
		cloudVelocity = baseVelocity * (velocityMultiplier + (velocityMultiplier * velocityVariance));
	}

	// Get the texture id
	public void setTextureAtlasId(TextureAtlas textureAtlas) {
		setAtlasTexIdArray(textureAtlas, cloudTextureAtlasIdArray, CLOUD_TEXTURE_ARRAY);
	}

	// Get the texture id - Common Code
	private void setAtlasTexIdArray(TextureAtlas textureAtlas, int[] atlasTexIdArray, int[] resourceArray) {
		// Fills ids by index, so atlasTexIdArray must be at least as long as resourceArray.
		for (int i = 0; i < resourceArray.length; i++) {
			atlasTexIdArray[i] = textureAtlas.getTexture(resourceArray[i]);
		}
	}
}
