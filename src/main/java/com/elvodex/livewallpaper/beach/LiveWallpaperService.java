/*
 * Gives each wallpaper engine its own SceneRenderer, which draws through the GL engine. While the
 * engine lives, the renderer also listens to the default shared preferences for settings changes.
 * Visibility changes pause and resume the renderer and the engine together, and destroying the
 * engine stops the listening and releases the renderer.
 */
package com.elvodex.livewallpaper.beach;

import android.preference.PreferenceManager;
import android.view.SurfaceHolder;

import net.rbgrn.opengl.GLWallpaperService;

/**
 * The live wallpaper the manifest declares: each engine draws the scene through a SceneRenderer.
 */
public class LiveWallpaperService extends GLWallpaperService {

	@Override
	public Engine onCreateEngine() {
		return new SceneEngine();
	}

	class SceneEngine extends GLEngine {
		private final SceneRenderer renderer;

		SceneEngine() {
			renderer = new SceneRenderer(LiveWallpaperService.this);
			setRenderer(renderer);
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			PreferenceManager.getDefaultSharedPreferences(LiveWallpaperService.this)
					.registerOnSharedPreferenceChangeListener(renderer);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			super.onVisibilityChanged(visible);
			// The steps are mirrored: the renderer hears of a resume before the engine resumes
			// drawing, and it hears of a pause only after drawing has paused.
			if (visible) {
				renderer.onResumeCallback();
				onResume();
			} else {
				onPause();
				renderer.onPauseCallback();
			}
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			PreferenceManager.getDefaultSharedPreferences(LiveWallpaperService.this)
					.unregisterOnSharedPreferenceChangeListener(renderer);
			renderer.release();
		}
	}
}
