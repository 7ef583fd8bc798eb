/*
 * Drives the GL wallpaper. It sets up GL state when the surface is created, sets the projection
 * and a portrait depth offset when the surface changes, and on each frame clears the screen and
 * asks SceneObj to draw. Preferences for colour tint, blackout and colour filter are reread into
 * static fields on create, change and resume; SceneObj reads those statics. Animated objects also
 * read currentFrameStartTime and RUN_SLOW, which onDrawFrame updates before drawing, so they all
 * time their movement from the same frame start. Static helpers build direct buffers and apply the
 * tint and blend settings.
 */
package com.elvodex.livewallpaper.beach;

import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.GLDebugHelper;
import android.opengl.GLU;
import android.view.Display;
import android.view.WindowManager;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import net.rbgrn.opengl.GLWallpaperService;

public class SceneRenderer implements GLWallpaperService.Renderer, SharedPreferences.OnSharedPreferenceChangeListener {

    private static final String LOGTAG = "Beach-SR";

    static final int FG = 1;
    static final int MIDDLE = 2;
    static final int BG = 3;

    /**
     * These shared statics are read by SceneObj (blackoutEnabled directly, the filter value
     * through acceptableColorFilter) and by setToPrefsColor.
     */
    static float[] colorFilterRGB;
    private static int colorFilterValue;
    static boolean blackoutEnabled;
    float x, y, z;
    float mViewAngleX;
    float mViewAngleY;
    float mStrafeX = .0f;
    float mStrafeY = .0f;

    boolean screenPressed;
    boolean tap;
    boolean drop;
    int pressedX;
    int pressedY;

    private static float WHOLE_SCENE_Z_OFFSET;

    boolean blend = true;

    /**
     * This is the start time of the current frame, the common clock for every animated object.
     * RUN_SLOW tells those objects to move one fixed step per frame instead of by elapsed time.
     */
    static long currentFrameStartTime;
    static boolean RUN_SLOW = false;
    static final int THIRTY_FPS_PER_FRAME_MS = 1000 / 30;
    long lastFrameTime = 0;
    long lastDrawnFrameTime = 0;
    long currentFrameTime = 0;
    private long currentFrameEndTime = 0;
    private long deltaTime;
    private int fps;

    private Context mContext;

    private Display display;
    private int deviceOrientation;

    SceneObj sceneObj;

    /**
     * Elapsed milliseconds are divided by DRAW_DELAY_SCALE_FACTOR to get a step multiplier; gaps
     * longer than MAX_TIME_TO_DRAW ms count as zero.
     */
    static final float DRAW_DELAY_SCALE_FACTOR = 45.454544f;
    static final int MAX_TIME_TO_DRAW = 500;

    public SceneRenderer(Context context) {
        mContext = context;
        // Set before SceneObj is built, so anything that reads the frame clock while the scene is
        // being built sees the current time rather than 0.
        currentFrameStartTime = System.currentTimeMillis();
        loadPrefsColor();
        loadBlackoutSetting();
        loadColorFilterSetting();

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = wm.getDefaultDisplay();
        deviceOrientation = display.getOrientation();

        sceneObj = new SceneObj(mContext);
    }

    void onPauseCallback() {
        sceneObj.onPauseCallback();
    }

    void onResumeCallback() {
        // refresh preferences settings
        loadPrefsColor();
        loadBlackoutSetting();
        loadColorFilterSetting();
        // refresh scene settings
        sceneObj.onResumeCallback();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // The wrapper checks for GL errors after calls and logs argument names; it only affects
        // calls made inside this method.
        gl = (GL10) GLDebugHelper.wrap(gl, GLDebugHelper.CONFIG_CHECK_GL_ERROR |
                GLDebugHelper.CONFIG_LOG_ARGUMENT_NAMES, null);

        sceneObj.loadTextures(gl);

        gl.glEnable(GL10.GL_DITHER);
        gl.glPointSize(5f);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glShadeModel(GL10.GL_FLAT);
        gl.glClearColor(1.0f, 1.0f, 1.0f, 1.0f);

        loadPrefsColor();
        // The preference tint becomes the current colour, which then tints the textured sprites
        // drawn afterwards.
        setToPrefsColor(gl);
        gl.glEnable(GL10.GL_BLEND);
        gl.glDisable(GL10.GL_DEPTH_TEST);

        loadBlackoutSetting();
        setToInitialBlendFunc(gl);

        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);

        // Back faces are culled; Seagull turns culling off while it draws its mirrored sprite.
        gl.glEnable(GL10.GL_CULL_FACE);
        gl.glCullFace(GL10.GL_BACK);
        gl.glDisable(GL10.GL_LIGHTING);

        loadColorFilterSetting();
        System.gc();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Portrait pushes the whole scene back by 0.5 minus half the aspect ratio; for example,
        // 1080x1920 gives -0.5 + 0.5625/2 = -0.21875. Landscape uses 0.
        if (height > width) {
            WHOLE_SCENE_Z_OFFSET = -.5f + (((float)width / height) / 2);
        } else {
            WHOLE_SCENE_Z_OFFSET = 0;
        }
        // these values are loaded here as well as in onSurfaceCreated
        loadPrefsColor();
        setToPrefsColor(gl);

        loadBlackoutSetting();
        setToInitialBlendFunc(gl);
        loadColorFilterSetting();
        sceneObj.onSurfaceChanged(gl, width, height);

        // Guards the aspect-ratio division below; SceneObj has already been given the original
        // height.
        if (height==0) {
            height=1;
        }
        float aspectRatio = (float)width / height;
        gl.glViewport(0, 0, width, height);

        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();

        // Sets a 45° vertical field of view with near and far planes at 0.1 and 100; every layer's
        // depth must stay inside that range.
        GLU.gluPerspective(gl, 45.0f, aspectRatio, .1f, 100.0f);

        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();

        System.gc();
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // deltaTime is the time since the previous frame started, and anything under 33 ms
        // (1000/30) counts as fast. Once a second the check below overrides RUN_SLOW, based on how
        // many frames were actually drawn in that second.
        currentFrameEndTime = System.currentTimeMillis();
        deltaTime = currentFrameEndTime - currentFrameStartTime;
        if (deltaTime < THIRTY_FPS_PER_FRAME_MS) {
            RUN_SLOW = false;
        } else {
            RUN_SLOW = true;
        }

        currentFrameStartTime = System.currentTimeMillis();
        if (currentFrameStartTime - lastFrameTime > 1000) {
            lastFrameTime = currentFrameStartTime;
            if (fps < 30) {
                RUN_SLOW = true;
            } else {
                RUN_SLOW = false;
            }
            fps = 0;
        }

        // A pending press uses up one frame: the flag is cleared, and nothing is drawn or counted.
        if (screenPressed) {
            screenPressed = false;
        } else {
            gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
            gl.glLoadIdentity();
            // Camera offsets and strafe are applied before the portrait depth offset, so the whole
            // scene moves as one.
            gl.glTranslatef(mStrafeX+x, mStrafeY+y, z);
            gl.glTranslatef(0f, 0f, WHOLE_SCENE_Z_OFFSET);

            sceneObj.drawScene(gl);
            // count the drawn frame
            fps++;
        }
    }

    public void release() {
        sceneObj.release();
        System.gc();
    }

    /**
     * GL needs direct buffers in native byte order, at 4 bytes per float. The position is reset to
     * 0 so GL reads from the first element, and the call goes through Buffer so it binds to
     * Buffer.position.
     */
    static FloatBuffer makeFloatBuffer(float[] arr) {
        ByteBuffer bb = ByteBuffer.allocateDirect(arr.length*4);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer fb = bb.asFloatBuffer();
        fb.put(arr);
        ((Buffer) fb).position(0);
        return fb;
    }

    static ByteBuffer makeByteBuffer(byte[] arr) {
        ByteBuffer bb = ByteBuffer.allocateDirect(arr.length);
        bb.put(arr);
        ((Buffer) bb).position(0);
        return bb;
    }

    /***
     * This is called when any of the Shared Preferences change, for any reason; key is null when
     * they are cleared.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if ("amount".equals(key)) {

        }
    }

    private void loadPrefsColor() {
        colorFilterRGB = Prefs.getColorFilterRGB(mContext);
    }

    private void loadBlackoutSetting() {
        blackoutEnabled = Prefs.getBlackoutEnabled(mContext);
    }

    private void loadColorFilterSetting() {
        colorFilterValue = Prefs.getColorFilterValue(mContext);
    }

    /**
     * Filter values 1 and 5 are rejected, which makes SceneObj skip the background. Any other
     * value is accepted, including the default 0 before a value is loaded.
     */
    public static boolean acceptableColorFilter() {
        boolean acceptable = true;
        switch(colorFilterValue) {
            case 1:
            case 5:
                acceptable = false;
                break;
        }
        return acceptable;
    }

    /**
     * colorFilterRGB must be loaded first and hold at least three entries; alpha is fixed at 1.
     */
    public static void setToPrefsColor(GL10 gl) {
        gl.glColor4f(colorFilterRGB[0], colorFilterRGB[1], colorFilterRGB[2], 1f);
    }

    /**
     * With blackout, the source colour is dropped and the destination is only darkened by the
     * source alpha: dst × (1 − srcAlpha). Otherwise the source is added at full weight over dst ×
     * (1 − srcAlpha).
     */
    public static void setToInitialBlendFunc(GL10 gl) {
        if (blackoutEnabled) {
            gl.glBlendFunc(GL10.GL_ZERO, GL10.GL_ONE_MINUS_SRC_ALPHA);
        } else {
            gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        }
    }
}
