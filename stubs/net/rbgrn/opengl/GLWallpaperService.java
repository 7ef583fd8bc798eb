/*
 * STAND-IN for the GLWallpaperService library (net.rbgrn.opengl), which no package registry
 * serves. It renders nothing: it keeps only the members the wallpaper calls and runs the
 * renderer as the library does, on a thread of its own while the wallpaper is visible and has a
 * surface (onSurfaceCreated, onSurfaceChanged with the surface's size, then onDrawFrame again and
 * again). The GL10 it hands over draws nothing but keeps the bookkeeping the scene relies on:
 * glGenTextures gives out distinct names, and the texture bound at each glDrawElements is
 * recorded, so a run can tell what each frame drew.
 */
package net.rbgrn.opengl;

import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public abstract class GLWallpaperService extends WallpaperService {

	public interface Renderer {
		void onSurfaceCreated(GL10 gl, EGLConfig config);

		void onSurfaceChanged(GL10 gl, int width, int height);

		void onDrawFrame(GL10 gl);
	}

	public class GLEngine extends Engine {
		private static final long FRAME_MS = 16;

		private final Object lock = new Object();
		private final List<Integer> textureNames = new ArrayList<>();
		private List<Integer> drawing = new ArrayList<>();
		private List<Integer> lastFrame;
		private long framesDrawn;
		private int boundTexture;
		private final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
				new Class<?>[] { GL10.class }, (proxy, method, args) -> record(method, args));

		private Renderer renderer;
		private boolean resumed;
		private boolean hasSurface;
		private volatile int width;
		private volatile int height;
		private volatile boolean running;
		private volatile Throwable failure;
		private Thread glThread;

		public void setRenderer(Renderer renderer) {
			this.renderer = renderer;
		}

		public void onResume() {
			resumed = true;
			startDrawing();
		}

		public void onPause() {
			resumed = false;
			stopDrawing();
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
			hasSurface = true;
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			this.width = width;
			this.height = height;
			startDrawing();
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			stopDrawing();
			hasSurface = false;
			super.onSurfaceDestroyed(holder);
		}

		@Override
		public void onDestroy() {
			stopDrawing();
			super.onDestroy();
		}

		/** The texture names glGenTextures has handed out, in order. */
		public List<Integer> generatedTextures() {
			synchronized (lock) {
				return new ArrayList<>(textureNames);
			}
		}

		/**
		 * Waits for a frame that starts after this call and returns the texture bound at each of its
		 * draws, or null when none comes within timeoutMs.
		 */
		public List<Integer> nextFrame(long timeoutMs) throws InterruptedException {
			long deadline = System.currentTimeMillis() + timeoutMs;
			synchronized (lock) {
				long wanted = framesDrawn + 2;
				while (framesDrawn < wanted && failure == null) {
					long left = deadline - System.currentTimeMillis();
					if (left <= 0) {
						return null;
					}
					lock.wait(left);
				}
				if (failure != null) {
					throw new IllegalStateException("the renderer failed", failure);
				}
				return lastFrame;
			}
		}

		private synchronized void startDrawing() {
			if (glThread == null && renderer != null && resumed && hasSurface && width > 0) {
				running = true;
				glThread = new Thread(this::drawLoop, "GLThread");
				glThread.start();
			}
		}

		private void stopDrawing() {
			Thread thread;
			synchronized (this) {
				thread = glThread;
				glThread = null;
				running = false;
			}
			if (thread != null) {
				try {
					thread.join();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}

		private void drawLoop() {
			try {
				renderer.onSurfaceCreated(gl, null);
				int drawnWidth = 0;
				int drawnHeight = 0;
				while (running) {
					if (drawnWidth != width || drawnHeight != height) {
						drawnWidth = width;
						drawnHeight = height;
						renderer.onSurfaceChanged(gl, drawnWidth, drawnHeight);
					}
					renderer.onDrawFrame(gl);
					synchronized (lock) {
						lastFrame = drawing;
						drawing = new ArrayList<>();
						framesDrawn++;
						lock.notifyAll();
					}
					Thread.sleep(FRAME_MS);
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			} catch (Throwable t) {
				failure = t;
				synchronized (lock) {
					lock.notifyAll();
				}
			}
		}

		private Object record(Method method, Object[] args) {
			switch (method.getName()) {
			case "glGenTextures":
				int[] names = (int[]) args[1];
				synchronized (lock) {
					for (int i = 0; i < (Integer) args[0]; i++) {
						names[(Integer) args[2] + i] = textureNames.size() + 1;
						textureNames.add(textureNames.size() + 1);
					}
				}
				break;
			case "glBindTexture":
				boundTexture = (Integer) args[1];
				break;
			case "glDrawElements":
				drawing.add(boundTexture);
				break;
			case "hashCode":
				return System.identityHashCode(this);
			case "equals":
				return args[0] == gl;
			case "toString":
				return "GL10 stand-in";
			}
			Class<?> type = method.getReturnType();
			return type == int.class ? (Object) 0 : type == boolean.class ? (Object) false : null;
		}
	}
}
