package com.elvodex.livewallpaper.beach;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import javax.microedition.khronos.opengles.GL10;

/**
 * Holds Sprites, but draw, sort and setTextureAtlasId cast children to Cloud, so they fail with
 * ClassCastException unless the children involved are Clouds. draw also needs maxNumberToDraw to
 * be no more than size().
 */
public class SpriteGroup {

	/** Number of items in the group (currently unused). */
	private int childrenSize;

	/** The container for all of the items in the SpriteGroup. */
	private ArrayList<?> children = new ArrayList<>();

	/**
	 * Draw the first sprites in this group as clouds.
	 * 
	 * @param gl
	 *            the OpenGL graphic library reference
	 */
	public void draw(GL10 gl, int maxNumberToDraw) {

		// Draw the requested number of items
		for (int w = 0; w < maxNumberToDraw; w++) {

			((Cloud) children.get(w)).draw(gl); // For the cloud

		}

	}

	/**
	 * 
	 * Walks all items in the SpriteGroup; nothing is released yet.
	 */
	public void release() {

		// Only walks the list; nothing is released or removed.
		Iterator<?> iterator = children.iterator();

		while (iterator.hasNext()) {
			@SuppressWarnings("unused")
			Sprite sprite = (Sprite) iterator.next();
			// TODO: Do a non-gl/non-surface disposal of bitmaps
		}

	}

	/**
	 * Inserting at location shifts later items one place to the right.
	 */
	public void add(int location, Sprite object) {
		((ArrayList<Sprite>) children).add(location, object);
	}

	public boolean add(Sprite object) {
		return ((ArrayList<Sprite>) children).add(object);
	}

	public void clear() {
		children.clear();
	}	

	public Sprite get(int location) {
		return (Sprite) children.get(location);
	}

	public Sprite remove(GL10 gl, int location) {
		return (Sprite) children.remove(location);
	}

	public boolean remove(Object object) {
		return children.remove(object);
	}

	public int size() {
		return children.size();
	}

	public void sort() {
		// Ascending size puts smaller clouds first, so they are drawn first and larger ones end up
		// on top. Collections.sort is stable, so equal sizes keep their order.
		Collections.sort((ArrayList<Cloud>) children, new CloudLayerComparator());
	}

	/************************************************************************
	 * Utility Methods
	 ************************************************************************/

	public void setTextureAtlasId(TextureAtlas textureAtlas) {

		for (Cloud cloud : (ArrayList<Cloud>) children){
			cloud.setTextureAtlasId(textureAtlas);
		}

	}

	// Override this method for more specific surface changed functionality.
	public void onSurfaceChanged(GL10 gl, int width, int height) {

		for (Sprite sprite : (ArrayList<Sprite>) children){
			sprite.onSurfaceChanged(gl, width, height);
		}		

	}

	public void onResumeCallback() {

		for (Sprite sprite : (ArrayList<Sprite>) children){
			sprite.onResumeCallback();
		}

	}

	/************************************************************************
	 * Inner Classes
	 ************************************************************************/

	/**
	 * 
	 * Used in conjunction with sort() to sort the cloud sizes, so that
	 * larger-sized clouds appear on top of smaller-sized clouds.
	 * 
	 */
	public static class CloudLayerComparator implements Comparator<Cloud> {
		/**
		 * Orders by getCloudSize only; other cloud fields do not affect the order.
		 */
		public final int compare(Cloud a, Cloud b) {

			int val1 = a.getCloudSize();
			int val2 = b.getCloudSize();

			if (val1 < val2) {
				return -1;
			} else if (val1 > val2) {
				return +1;
			} else {
				return 0;
			}

		}
	}

}
