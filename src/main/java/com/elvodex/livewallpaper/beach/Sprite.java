package com.elvodex.livewallpaper.beach;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A 2-D bitmap object. Pretty much any object in the game world can be premade
 * as a Sprite.
 * 
 */
public class Sprite {

	private static final String LOGTAG = "Beach-Sprite";

	// A reference to our game context
	Context mContext;

	/**
	 * This scale amount is used to resize the fixed rectangle that this
	 * four-cornered image will be painted to. Scale by 1f if you don't want to
	 * change the scale of your image. Scale by .5f to make it half of its
	 * original size. Scale by 2f to double its original size.
	 */
	static final float DEFAULT_SCALE = 1f;

	/** The actual scale amount to apply on the image. **/
	private float scale = DEFAULT_SCALE;

	/**
	 * Set to true when this Sprite needs to modify its texture points instead
	 * of its vertices.
	 */
	private boolean changeTexturePoints = false;

	/**
	 * Set the default Z position to -.1 (more distant from the screen), versus
	 * -1 (RENDER_ORIENTATION_CORRECTION). Using -.1 will reduce the chance of
	 * objects clipping into the camera.
	 */
	static final float INITIAL_Z_OFFSET = -0.1f;

	/**
	 * How much to shift each vertice's values by. Drop it by .5
	 * (half), since we want to apply the scale factor equally on the right as
	 * the left, top and bottom as bottom, etc.
	 */
	static final float VERTICE_VALUE = 0.5f;

	/**
	 * Almost always a value of 1 since Sprites only use a 2-poly texture mesh
	 * (square).
	 */
	static final int NUM_TEXTURES_PER_RESOURCE = 1;

	private int mBitmapWidth;
	private int mBitmapHeight;

	/**
	 * Normally one of these is 1 for the longer side of the bitmap. The five-argument constructor
	 * sets them directly instead.
	 */
	private float mWidthRatio;
	private float mHeightRatio;

	// Custom vars
	Bitmap bitmapHolder = null;
	// bitmap source
	private int textureResource = DEFAULT_TEXTURE_RESOURCE;

	/**
	 * -1 marks "no single resource"; findImageAspectRatio then falls back to textureResourceArray.
	 */
	static final int DEFAULT_TEXTURE_RESOURCE = -1;

	private int[] textureResourceArray = null;

	/**
	 * This is the initial Z axis positioning, which is used to render the
	 * objects into the scene.
	 */
	private float initialZ = INITIAL_Z_OFFSET;

	// Texture ids, one per texture resource
	private int[] textures;

	// buffers needed
	private FloatBuffer vertexBuffer;
	private FloatBuffer textureBuffer;

	/**
	 * Used when the image has multiple vertex buffers (needed when the sprite
	 * has to shift different parts of its body, like a bird, so it can animate
	 * (flap the wings).
	 */
	private FloatBuffer vertexBuffers[];

	// and a byte buffer to hold the frame indexes (draw order)
	private ByteBuffer indexBuffer;

	// points arrays
	private float vertices[];
	private float texturePoints[];

	// Draw order stuff
	private byte indices[];

	public Sprite(Context context) {
		mContext = context;
	}

	public Sprite(Context context, int textureResourceId, float inputScale) {

		// Set up the initial context
		mContext = context;

		// Set the Scale
		scale = inputScale;

		// Set up the bitmap source
		textureResource = textureResourceId;

		// Sprites only use one texture
		textures = new int[NUM_TEXTURES_PER_RESOURCE];

		// Set up buffers
		init();

	}

	/**
	 * Uses the given ratios as they are; no bitmap bounds are read.
	 */
	public Sprite(Context context, int textureResourceId, float inputScale, float widthRatio, float heightRatio) {

		// Set up the initial context
		mContext = context;

		// Set the Scale
		scale = inputScale;

		// Set up the bitmap source
		textureResource = textureResourceId;

		// Sprites only use one texture
		textures = new int[NUM_TEXTURES_PER_RESOURCE];

		// Set the width ratio
		mWidthRatio = widthRatio;

		// Set the height ratio
		mHeightRatio = heightRatio;

		initWithRatiosSet();

	}

	/**
	 * Builds one vertex buffer per resource so each frame can have its own shape. The texture and
	 * index buffers are shared by all frames.
	 */
	public Sprite(Context context, int[] textureResourcesArray, float inputScale) {

		// Set up the initial context
		mContext = context;

		// Set the Scale
		scale = inputScale;

		// Set up the bitmap source
		textureResourceArray = textureResourcesArray;
		textures = new int[textureResourcesArray.length * NUM_TEXTURES_PER_RESOURCE];
		vertexBuffers = new FloatBuffer[textureResourcesArray.length];

		// Set up buffers
		initMultiple();

	}

	// Default constructor with a transparent no bitmap source
	public Sprite(Context context, float inputScale) {
		// With DEFAULT_TEXTURE_RESOURCE and no array, findImageAspectRatio decodes no bitmap.
		this(context, DEFAULT_TEXTURE_RESOURCE, inputScale);
	}

	/**
	 * This method is designed to allow sprites to be created on their own and
	 * not rely on an overridden constructor for the triangle strip. Note that
	 * the texture must be set before calling this init method.
	 */
	protected void initMultiple() {

		// For each item in the textureResourceArray
		for (int i = 0; i < textureResourceArray.length; i++) {

			// Set up the aspect ratio for that particuar array value
			findImageAspectRatio(i);

			// Initialize the vertices, texture and index drawing order
			vertices = initVertices(); // Mimic texture sizes
			// vertexBuffer ends holding the last frame's buffer; draw only falls back to it when
			// vertexBuffers is empty.
			vertexBuffer = SceneRenderer.makeFloatBuffer(vertices); // convert to vertex buffer

			// Add the vertex buffer to the array
			vertexBuffers[i] = vertexBuffer;

		}

		// Texture points and indices are the same for every frame, so they are built once after
		// the loop.
		initTexturePoints();

		initIndices();

		// Load the texture coordinate buffers (only happens once)
		if (textureBuffer == null) {
			textureBuffer = SceneRenderer.makeFloatBuffer(texturePoints); // convert to texture Buffer
		}

		// Load the index coordinate buffers (only happens once)
		if (indexBuffer == null) {
			indexBuffer = SceneRenderer.makeByteBuffer(indices); // convert to index Buffer
		}

	}

	/**
	 * This method is designed to allow sprites to be created on their own and
	 * not rely on an overridden constructor for the triangle strip. Note that
	 * the texture must be set before calling this init method.
	 */
	protected void init() {

		findImageAspectRatio();

		initWithRatiosSet();

	}

	/**
	 * This method is designed to assume that the mWidthRatio and mHeightRatio
	 * has already been set (via the findImageAspectRatio method) or otherwise.
	 */
	protected void initWithRatiosSet() {

		// Initialize the vertices, texture and index drawing order
		vertices = initVertices(); // Mimic texture sizes
		initTexturePoints();
		initIndices();

		// Load the texture coordinate buffers (only happens once)
		if (textureBuffer == null) {
			// Because of these null checks, calling init again does not replace existing buffers
			// even if the ratios or scale changed.
			textureBuffer = SceneRenderer.makeFloatBuffer(texturePoints); // convert to texture Buffer
		}

		// Load the vertex coordinate buffers (only happens once)
		if (vertexBuffer == null) {
			vertexBuffer = SceneRenderer.makeFloatBuffer(vertices); // convert to vertex buffer
		}

		// Load the index coordinate buffers (only happens once)
		if (indexBuffer == null) {
			indexBuffer = SceneRenderer.makeByteBuffer(indices); // convert to index Buffer
		}

	}

	/**
	 * Keeps an existing textures array and allocates a one-slot array only when none exists.
	 */
	protected void setTextureResource(int inputTextureResource) {
		textureResource = inputTextureResource;
		// Sprites only use one texture
		if (textures == null) {
			textures = new int[NUM_TEXTURES_PER_RESOURCE];
		}
	}

	protected int getTextureResource() {

		return textureResource;

	}

	/**
	 * Replaces the textures and vertexBuffers arrays; initMultiple must run afterwards to fill
	 * vertexBuffers.
	 */
	protected void setTextureResourceArray(int[] inputTextureResourceArray) {
		textureResourceArray = inputTextureResourceArray;
		textures = new int[textureResourceArray.length * NUM_TEXTURES_PER_RESOURCE];
		vertexBuffers = new FloatBuffer[inputTextureResourceArray.length];
	}

	private void findImageAspectRatio() {
		findImageAspectRatio(0);
	}

	/**
	 * This method is responsible for taking the BitmapTexture, getting its
	 * height and width and determining a width and height ratio, where one of
	 * them is 1. These can be used with an overall scaling factor for
	 * determining the mesh's dimensions with respect to other sprites who's
	 * images are of different sizes.
	 * 
	 * @param textureResourceArrayIndex
	 *            the texture resource array index of the texture who's aspect
	 *            ratio is needed. 0 is the default.
	 */
	private void findImageAspectRatio(int textureResourceArrayIndex) {

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true; // just get the height and width
		// A single resource takes precedence over the array. An out-of-range index decodes
		// nothing.
		if (textureResource != DEFAULT_TEXTURE_RESOURCE) {
			BitmapFactory.decodeResource(mContext.getResources(), textureResource, options);
		} else if (textureResourceArray != null && textureResourceArray.length >= 1 && textureResourceArrayIndex <= textureResourceArray.length - 1) {
			BitmapFactory.decodeResource(mContext.getResources(), textureResourceArray[textureResourceArrayIndex], options);
		}
		// With inJustDecodeBounds only the dimensions are filled in; no pixel memory is allocated.
		mBitmapWidth = options.outWidth;
		mBitmapHeight = options.outHeight;

		// Check for division by zero
		if (mBitmapHeight != 0) {

			// Find the ratio or aspect ratio of the bitmap
			// (width:height).
			float ratio = (float) mBitmapWidth / mBitmapHeight;

			// If wider than tall (horizontal)
			if (ratio > 1f) {

				// The widthRatio will always be 1 (representing full
				// width), while the height will be a decimal portion of
				// the width.
				mWidthRatio = 1f;
				mHeightRatio = 1f / ratio;

			}

			// If taller than wide (vertical)
			else if (ratio < 1) {

				// The heightRatio will always be 1 (representing full
				// height), while the width is the ratio itself.
				mWidthRatio = ratio;
				mHeightRatio = 1f;

			}

			// If the width and height are the same (the image will be
			// both 1)
			else if (ratio == 1) {

				// Set the values both at once.
				mWidthRatio = 1f;
				mHeightRatio = 1f;

			}

		}
	}

	/**
	 * The quad is centred on the origin. Example: widthRatio 1, heightRatio 0.5 and scale 2 give x
	 * = ±1, y = ±0.5, all at z = initialZ.
	 */
	private float[] initVertices() {

		return new float[] {
				// Mapping coordinates for the vertex buffer
				//
				// X, Y, Z
				mWidthRatio * -VERTICE_VALUE * scale, mHeightRatio * -VERTICE_VALUE * scale, initialZ, // bottom left
				mWidthRatio * -VERTICE_VALUE * scale, mHeightRatio * VERTICE_VALUE * scale, initialZ, // top left
				mWidthRatio * VERTICE_VALUE * scale, mHeightRatio * VERTICE_VALUE * scale, initialZ, // top right
				mWidthRatio * VERTICE_VALUE * scale, mHeightRatio * -VERTICE_VALUE * scale, initialZ }; // bottom right

	}

	private void initTexturePoints() {

		// When set, scale goes into the texture coordinates instead of changing the quad's size.
		if (changeTexturePoints) {

			// IS SCALED
			texturePoints = new float[] {

			// Mapping coordinates for your texture bitmap
			//
			// (0,1) ---- (1,1)
			// | |
			// | |
			// | |
			// | |
			// | |
			// | |
			// (0,0) ---- (1,0)
			//
			// X, Y
			0.0f,
					0.0f,
					0.0f,
					(1.0f * scale),
					(1.0f * scale),
					(1.0f * scale),
					(1.0f * scale),
					0.0f };

		} else {

			// NOT SCALED
			texturePoints = new float[] {

			// Mapping coordinates for your texture bitmap
			//
			// (0,1) ---- (1,1)
			// | |
			// | |
			// | |
			// | |
			// | |
			// | |
			// (0,0) ---- (1,0)
			//
			// X, Y
			0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 1.0f, 0.0f };

		}

	}

	private void initIndices() {

		// Corners 0-3 are bottom-left, top-left, top-right, bottom-right. Both triangles wind
		// counter-clockwise to match glFrontFace(GL_CCW) in draw.
		indices = new byte[] {

		// Indices for the vertex array
		0, 3, 1, // first triangle
				1, 3, 2 }; // second triangle

	}

	public void onResumeCallback() {
		// called to resume
	}

	// Supposed to be overridden
	public void onSurfaceChanged(GL10 gl, int width, int height) {

	}

	public void draw(GL10 gl, int textureIdPosition) {

		draw(gl, textureIdPosition, 0);

	}

	/**
	 * textureIdPosition is bound as the GL texture name itself. Client states are disabled at the
	 * end so later draws start from a clean state.
	 */
	public void draw(GL10 gl, int textureIdPosition, int vertexBufferPosition) {

		// Bind the texture to the target (whatever that is)
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIdPosition);

		// Point to our buffers
		// enable the vertex array action
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		// enable the texture coordinates array action
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		// Set the face direction to counter clockwise.
		gl.glFrontFace(GL10.GL_CCW);

		// Use the selected vertex buffer if there are multiple ones,
		// otherwise the single vertex buffer
		if (vertexBuffers != null && vertexBuffers.length > 0) {
			// vertexBufferPosition must be below vertexBuffers.length; it is ignored for
			// single-buffer sprites.
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffers[vertexBufferPosition]);
		} else {
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
		}

		// Set the texture to the texture buffer(s)
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);

		// Draw the vertices as triangles, using the indexBuffer
		gl.glDrawElements(GL10.GL_TRIANGLES, indices.length, GL10.GL_UNSIGNED_BYTE, indexBuffer);

		// Disable the first set
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		// Disable the second set
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

	}

	/**
	 * Size in scene units, matching the quad built by initVertices.
	 */
	public float getWidth() {

		return mWidthRatio * scale;

	}

	public float getHeight() {

		return mHeightRatio * scale;

	}

}
