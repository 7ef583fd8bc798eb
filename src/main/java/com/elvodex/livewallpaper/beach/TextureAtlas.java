package com.elvodex.livewallpaper.beach;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.opengl.GLUtils;

import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

/**
 * Manage a texture atlas from a given resources file
 *
 */
public class TextureAtlas {
	// Resource variables
	private Context mContext;
	/**
	 * Holds the flipped bitmap from loadTexture until createMultipleTexturesFromBitmap uploads and
	 * recycles it.
	 */
	private Bitmap bitmapHolder;
	/**
	 * Each resource gets this many GL texture names, so resource i owns the slots starting at i *
	 * NUM_TEXTURES_PER_RESOURCE in textures.
	 */
	private static final int NUM_TEXTURES_PER_RESOURCE = 1;

	// Texture variables
	private int[] textures;
	private int[] textureResourceArray = null;
	private boolean texturesLoaded = false;
	private TypedArray atlasImages;
	private HashMap<Integer, Integer> textureHashMap;

	// Setup default textures to dither
	private final static int[] TEXTURES_TO_DITHER = { R.drawable.bg };

	/**
	 * Class contructor that stores the resources and reads the list of
	 * texture resources to load later
	 * 
	 * @param context
	 */
	public TextureAtlas(Context context) {
		// Store resources
		mContext = context;

		// Get integer array of images from resources
		atlasImages = context.getResources().obtainTypedArray(
				R.array.texture_atlas);

		// Store into array to allow for easy zipping of textures
		textureResourceArray = new int[atlasImages.length()];
		for (int i = 0; i < atlasImages.length(); i++) {
			// An entry that is not a resource reference yields -1.
			textureResourceArray[i] = atlasImages.getResourceId(i, -1);
		}
		atlasImages.recycle();

		// Initialize the textures array
		textures = new int[textureResourceArray.length
				* NUM_TEXTURES_PER_RESOURCE];
	}

	/**
	 * Load multiple textures. Ensures textures are not loaded more than once
	 * 
	 * @param gl
	 */
	public void loadMultipleTextures(final GL10 gl) {
		// Don't load the textures more than once
		if (!texturesLoaded && textureResourceArray.length > 0) {
			// Load all the textures
			for (int i = 0; i < textureResourceArray.length; i++) {
				// With one texture per resource, the slot equals i, so textures[i] pairs with
				// textureResourceArray[i], which setHashMap relies on.
				loadTexture(gl, textureResourceArray[i], i
						* NUM_TEXTURES_PER_RESOURCE);
			}

			// Flag textures as loaded and set hash map
			texturesLoaded = true;
			// Must run after every texture is generated, because it reads the names stored in
			// textures.
			setHashMap();
		}
	}

	/**
	 * Load an individual texture into the texture map
	 * 
	 * @param gl
	 * @param textureResource
	 * @param textureID
	 */
	public void loadTexture(final GL10 gl, int textureResource, int textureID) {

		// Setup options to not scale the images
		BitmapFactory.Options options = new BitmapFactory.Options();
		// RGB_565 is 16 bits per pixel with no alpha channel, so transparency in the source image
		// is lost.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		// Without this the decoder scales by screen density and the texture size would vary by
		// device.
		options.inScaled = false;

		// Setup dithering if defined
		if (ditherTexture(textureResource)) {
			options.inDither = true;
		} else {
			options.inDither = false;
		}

		// Create a matrix for flipping the images
		Matrix flip = new Matrix();
		// Bitmaps have their origin at the top and GL textures at the bottom, so the image is
		// flipped vertically before upload.
		flip.postScale(1f, -1f);

		// Retrieve the bitmap and flip the image
		Bitmap temp = BitmapFactory.decodeResource(mContext.getResources(),
				textureResource, options);
		bitmapHolder = Bitmap.createBitmap(temp, 0, 0, temp.getWidth(),
				temp.getHeight(), flip, true);
		// createBitmap with a matrix produces a new bitmap, so the decoded one can be released
		// here.
		temp.recycle();

		// Create the texture
		createMultipleTexturesFromBitmap(gl, textureID);
	}

	/**
	 * Determine if a texture should be dithered
	 * 
	 * @param textureResource
	 * @return
	 */
	private boolean ditherTexture(int textureResource) {
		boolean isDithered = false;

		for (int i = 0; i < TEXTURES_TO_DITHER.length; i++) {
			if (TEXTURES_TO_DITHER[i] == textureResource) {
				isDithered = true;
				break;
			}
		}

		return isDithered;
	}

	/**
	 * Create multiple textures from the bitmap
	 * 
	 * @param gl
	 * @return - always returns -1
	 */
	public int createMultipleTexturesFromBitmap(final GL10 gl, int textureID) {
		// Nothing assigns returnID, so callers always get -1.
		int returnID = -1;

		if (bitmapHolder != null) {
			// Generate one texture pointer
			gl.glGenTextures(1, textures, textureID);

			createMediumQualityTexture(gl, textureID);

			// The pixels are already handed to GL by texImage2D, so the bitmap can be released;
			// bitmapHolder still references it until the next loadTexture.
			bitmapHolder.recycle();
		}
		return returnID;
	}

	/**
	 * Create a low quality texture
	 * 
	 * @param gl
	 * @param listPosition
	 */
	private void createLowQualityTexture(GL10 gl, int listPosition) {
		// Get first position of the texture
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[listPosition]);

		// Create Nearest Filtered Texture
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
				GL10.GL_NEAREST);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
				GL10.GL_NEAREST);

		// Different possible texture parameters, e.g. GL10.GL_CLAMP_TO_EDGE
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,
				GL10.GL_REPEAT);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,
				GL10.GL_REPEAT);

		// Modulate the texture with the current color
		gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE,
				GL10.GL_MODULATE);

		// Use Android GLUtils to specify a two-dimensional texture image from
		// our bitmap
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmapHolder, 0);
	}

	/**
	 * Create a medium quality texture
	 * 
	 * @param gl
	 * @param listPosition
	 */
	private void createMediumQualityTexture(GL10 gl, int listPosition) {
		// Get first position of the texture
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[listPosition]);

		// Create Linear Filtered Texture
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
				GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
				GL10.GL_LINEAR);

		// Different possible texture parameters, e.g. GL10.GL_CLAMP_TO_EDGE
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,
				GL10.GL_REPEAT);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,
				GL10.GL_REPEAT);

		// Modulate the texture with the current color
		gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE,
				GL10.GL_MODULATE);

		// Use Android GLUtils to specify a two-dimensional texture image from
		// our bitmap
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmapHolder, 0);
	}

	/**
	 * Create a high quality texture
	 * 
	 * @param gl
	 * @param listPosition
	 */
	private void createHighQualityTexture(GL10 gl, int listPosition) {
		// Get first position of the texture
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[listPosition]);

		// Create Linear Filtered Texture
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
				GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
				GL10.GL_LINEAR_MIPMAP_NEAREST);

		// Repeat the texture in both directions
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,
				GL10.GL_REPEAT);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,
				GL10.GL_REPEAT);

		// Blend the texture, keeping transparent portions of any overlaying
		// textures
		gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE,
				GL10.GL_MODULATE);

		buildMipmap(gl, bitmapHolder);
	}

	/**
	 * Use Android GLUtils to create a mipmap from the bitmap
	 * 
	 * @param bitmap
	 */
	private void buildMipmap(GL10 gl, Bitmap bitmap) {
		// Set the level to 0
		int level = 0;

		int height = bitmap.getHeight();
		int width = bitmap.getWidth();

		while (height >= 1 || width >= 1) {
			// Send the bitmap of the current level to opengl
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, level, bitmap, 0);

			// Stop once one of the dimensions has reached 1
			if (height == 1 || width == 1) {
				break;
			}

			// Increase the mipmap level
			level++;

			// Halve the dimensions
			height /= 2;
			width /= 2;
			Bitmap bitmap2 = Bitmap.createScaledBitmap(bitmap, width, height,
					true);

			// Clean up
			bitmap.recycle();
			bitmap = bitmap2;
		}
	}

	/**
	 * Delete all the textures
	 * 
	 * @param gl
	 */
	public void deleteAllTextures(final GL10 gl) {
		// Deletes one name per resource; this matches textures.length only while
		// NUM_TEXTURES_PER_RESOURCE is 1.
		gl.glDeleteTextures(textureResourceArray.length, textures, 0);
	}

	/**
	 * Return whether textures have been loaded
	 * 
	 * @return
	 */
	public boolean texturesLoaded() {
		return texturesLoaded;
	}

	/**
	 * Create mapping of zipped arrays
	 */
	private void setHashMap() {
		// Rebuilt from scratch, mapping resource id to GL texture name; a duplicate resource id
		// keeps the name of its last occurrence.
		textureHashMap = new HashMap<Integer, Integer>();

		for (int i = 0; i < textureResourceArray.length; i++) {
			textureHashMap.put(textureResourceArray[i], textures[i]);
		}
	}

	/**
	 * Get the texture that corresponds to the sent resource
	 * 
	 * @param int textureResource
	 */
	public int getTexture(int textureResource) {
		// Throws before loadMultipleTextures has run, because the map is still null. An unknown
		// resource gives null, and unboxing it throws NullPointerException.
		return textureHashMap.get(textureResource);
	}

	/**
	 * atlasTexIdArray must be at least as long as resourceArray; the atlas must already be loaded.
	 */
	public static void setAtlasTexIdArray(TextureAtlas textureAtlas,
			int[] atlasTexIdArray, int[] resourceArray) {
		for (int i = 0; i < resourceArray.length; i++) {
			atlasTexIdArray[i] = textureAtlas.getTexture(resourceArray[i]);
		}
	}
}
