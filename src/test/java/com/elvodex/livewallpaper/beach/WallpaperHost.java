package com.elvodex.livewallpaper.beach;

import android.content.res.TypedArray;
import android.graphics.PixelFormat;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.List;

import net.rbgrn.opengl.GLWallpaperService;

import org.robolectric.Robolectric;

/**
 * The system's part for the wallpaper under Robolectric: creates the service and its engine,
 * gives it a 480x800 surface, shows and hides it, and names what each frame drew.
 */
class WallpaperHost {
	final GLWallpaperService.GLEngine engine;
	private final List<String> atlas = new ArrayList<>();

	WallpaperHost() {
		LiveWallpaperService service = Robolectric.setupService(LiveWallpaperService.class);
		engine = (GLWallpaperService.GLEngine) service.onCreateEngine();
		SurfaceHolder holder = engine.getSurfaceHolder();
		engine.onCreate(holder);
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGBX_8888, 480, 800);
		TypedArray textures = service.getResources().obtainTypedArray(R.array.texture_atlas);
		for (int i = 0; i < textures.length(); i++) {
			atlas.add(service.getResources().getResourceEntryName(textures.getResourceId(i, -1)));
		}
		textures.recycle();
	}

	void show(boolean visible) {
		engine.onVisibilityChanged(visible);
	}

	/**
	 * The texture resource bound at each draw of the next frame. The atlas generates one name per
	 * entry, in its order, so name k is entry k - 1; a name it did not load fails here.
	 */
	List<String> nextFrame() throws InterruptedException {
		List<Integer> frame = engine.nextFrame(20000);
		if (frame == null) {
			throw new AssertionError("no frame drawn");
		}
		List<Integer> loaded = engine.generatedTextures();
		if (loaded.size() != atlas.size()) {
			throw new AssertionError(loaded.size() + " textures loaded for " + atlas.size() + " in the atlas");
		}
		List<String> names = new ArrayList<>();
		for (int texture : frame) {
			if (!loaded.contains(texture)) {
				throw new AssertionError("texture " + texture + " was not loaded by the atlas");
			}
			names.add(atlas.get(texture - 1));
		}
		return names;
	}

	static long count(List<String> frame, String prefix) {
		return frame.stream().filter(name -> name.startsWith(prefix)).count();
	}

	void destroy() {
		engine.onDestroy();
	}
}
