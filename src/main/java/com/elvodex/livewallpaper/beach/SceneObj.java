/*
 * Builds and draws the beach scene as layers: a background sprite, waves, clouds, a boat with
 * dolphin and seagull packs, and a swaying palm sprite. Each layer gets its own depth and scale
 * inside a push/translate/scale/pop block. The renderer creates it, then calls loadTextures once a
 * GL surface exists, so every component takes its texture ids from one TextureAtlas. It then calls
 * onSurfaceChanged to pick portrait or landscape offsets, and drawScene on every frame. Pack and
 * cloud counts come from Prefs and are reread on resume and on each surface change; they limit how
 * many of the pre-built objects are drawn.
 */
package com.elvodex.livewallpaper.beach;

import android.content.Context;
import android.util.Log;

import javax.microedition.khronos.opengles.GL10;

public class SceneObj {

    private static final String LOGTAG = "Beach-SO";

    /**
     * SCALE is 1, so Z_OFFSET is -0.45. Each layer's depth is Z_OFFSET times its layer factor:
     * background 3 gives z = -1.35, middle 2 gives -0.9, and foreground 1 gives -0.45.
     */
    private static float SCALE = 1f;
    private static float Z_OFFSET = -.45f * SCALE;

    private Context mContext;
    private int bgTextureAtlasId;
    private int treeTextureAtlasId;

    private static float BG_Z_OFFSET = 3f;
    private static float MIDDLE_Z_OFFSET = 2f;
    private static float FG_Z_OFFSET = 1f;

    /**
     * These are static and stay 0 until onSurfaceChanged sets them, so onSurfaceChanged must run
     * before drawScene; otherwise the middle layer is scaled to nothing.
     */
    private static float BG_Y_OFFSET;
    private static float MIDDLE_SCALE_VALUE;
    private static float TREE_X_OFFSET;

    private Sprite bg = null;
    private Waves waves = null;
    private Sprite tree = null;
    private Boat boat = null;

    private Sprite dolphinSprite = null;
    private DolphinPack[] dolphinPacks = null;

    /**
     * These counts are loop bounds over dolphinPacks and seagullPacks, which hold
     * Dolphin.TOTAL_PACKS and Seagull.TOTAL_PACKS entries, so the stored preferences must not
     * exceed those sizes.
     */
    private int currentDolphinPackNumber;

    private Sprite seagullSprite = null;
    private SeagullPack[] seagullPacks = null;

    private int currentSeagullPackNumber;

    private SpriteGroup clouds = null;
    private int currentCloudCount;

    private TextureAtlas textureAtlas = null;

    public SceneObj (Context context) {
        mContext = context;

        bg = new Sprite(context, R.drawable.bg, SCALE);
        tree = new Sprite(context, R.drawable.palm, SCALE);
        // One dolphin sprite and one seagull sprite are shared by every pack built below.
        dolphinSprite = new Sprite(context, R.drawable.dolphin_1, .08f);
        seagullSprite = new Sprite(context, R.drawable.seagull, .1f);
        loadPackNumbers();

        dolphinPacks = new DolphinPack[Dolphin.TOTAL_PACKS];
        for (int i = 0; i < Dolphin.TOTAL_PACKS; i++) {
            dolphinPacks[i] = new DolphinPack(context, dolphinSprite, i);
        }

        seagullPacks = new SeagullPack[Seagull.TOTAL_PACKS];
        for (int i = 0; i < Seagull.TOTAL_PACKS; i++) {
            seagullPacks[i] = new SeagullPack(context, seagullSprite,i);
        }

        waves = new Waves(context);
        boat = new Boat(context);

        loadCloudCount();

        clouds = new SpriteGroup();
        // All Cloud.TOTAL_NUM_OF_CLOUDS clouds are built up front; currentCloudCount only limits
        // how many are drawn.
        for (int i = 0; i < Cloud.TOTAL_NUM_OF_CLOUDS; i++) {
            clouds.add(new Cloud(mContext, i));
        }
        clouds.sort();
    }

    private void loadPackNumbers() {
        currentDolphinPackNumber = Prefs.getDolphinPackCount(mContext);
        currentSeagullPackNumber = Prefs.getSeagullPackCount(mContext);
    }

    private void loadCloudCount() {
        currentCloudCount = Prefs.getCloudCount(mContext);
    }

    void onPauseCallback() {

    }

    /**
     * Rereads the pack and cloud counts so that preference changes show once the wallpaper comes
     * back.
     */
    void onResumeCallback() {
        bg.onResumeCallback();
        boat.onResumeCallback();
        waves.onResumeCallback();
        tree.onResumeCallback();
        clouds.onResumeCallback();
        loadPackNumbers();
        loadCloudCount();
    }

    public void onSurfaceChanged(GL10 gl, int width, int height) {
        bg.onSurfaceChanged(gl, width, height);
        boat.onSurfaceChanged(gl, width, height);
        waves.onSurfaceChanged(gl, width, height);
        tree.onSurfaceChanged(gl, width, height);
        clouds.onSurfaceChanged(gl, width, height);
        loadPackNumbers();
        loadCloudCount();

        // Portrait keeps the tree where it is and scales the middle layer by 1.25. Landscape
        // shifts the tree .25 to the right, raises the background slightly more and scales the
        // middle layer by MIDDLE_Z_OFFSET, which is 2.
        if (height > width) {
            BG_Y_OFFSET = .05f;
            TREE_X_OFFSET = 0;
            MIDDLE_SCALE_VALUE = 1.25f;
        }
        else {
            BG_Y_OFFSET = .0625f;
            TREE_X_OFFSET = .25f;
            MIDDLE_SCALE_VALUE = MIDDLE_Z_OFFSET;
        }
    }

    /**
     * Layers are painted back to front: background, waves, clouds, the boat with dolphins and
     * seagulls, then the tree. The renderer disables depth testing, so this order alone decides
     * what covers what.
     */
    public void drawScene(GL10 gl) {
        // The background is skipped when blackout is on or when acceptableColorFilter rejects the
        // current filter value.
        if (!SceneRenderer.blackoutEnabled
                && SceneRenderer.acceptableColorFilter()) {
            gl.glPushMatrix();
            gl.glTranslatef(0f, 0f, Z_OFFSET * BG_Z_OFFSET);
            // A z scale of 0 flattens the sprite. The following translate runs in scaled units, so
            // a BG_Y_OFFSET of 0.05 raises the background by 0.15.
            gl.glScalef(BG_Z_OFFSET, BG_Z_OFFSET, 0f);
            gl.glTranslatef(0f, BG_Y_OFFSET, 0f);
            bg.draw(gl, bgTextureAtlasId);
            gl.glPopMatrix();
        }

        gl.glPushMatrix();
        gl.glTranslatef(0f, -.125f, Z_OFFSET * MIDDLE_Z_OFFSET);
        gl.glScalef(MIDDLE_SCALE_VALUE, MIDDLE_SCALE_VALUE, 0f);
        waves.draw(gl);
        gl.glPopMatrix();

        gl.glPushMatrix();
        gl.glTranslatef(.125f, 0f, Z_OFFSET * FG_Z_OFFSET);
        clouds.draw(gl, currentCloudCount);
        gl.glPopMatrix();

        gl.glPushMatrix();
        // Boat, dolphins and seagulls use the same offset and scale as the waves, so they sit on
        // the same water plane.
        gl.glTranslatef(0f, -.125f, Z_OFFSET * MIDDLE_Z_OFFSET);
        gl.glScalef(MIDDLE_SCALE_VALUE, MIDDLE_SCALE_VALUE, MIDDLE_SCALE_VALUE);
        boat.draw(gl);
        int i;
        for (i = 0; i < currentDolphinPackNumber; i++) {
            dolphinPacks[i].draw(gl);
        }
        for (i = 0; i < currentSeagullPackNumber; i++) {
            seagullPacks[i].draw(gl);
        }
        gl.glPopMatrix();

        gl.glPushMatrix();
        gl.glTranslatef(.125f, 0f, Z_OFFSET * FG_Z_OFFSET);
        gl.glTranslatef(TREE_X_OFFSET, 0f, 0f);
        skewTree(gl);
        tree.draw(gl, treeTextureAtlasId);
        gl.glPopMatrix();
    }

    private float angle;
    private float treeSwayAngle;
    private long lastDrawnTime;
    private long drawDelta;
    private float drawDelay;

    /**
     * Tilts the tree 15° about x, then rotates it by treeSwayAngle about a pivot two units along x
     * (translate, rotate, translate back). The angle is advanced after the rotation, so a new
     * value takes effect on the next frame. Example: at drawDelay 1 the phase grows 0.9° per
     * frame, a full swing takes 400 frames, and the sway peaks at ±12.5°.
     */
    private void skewTree(GL10 gl) {
        gl.glRotatef(15f, 1.0f, 0.0f, 0.0f);
        gl.glTranslatef(2f, 0f, 0f);
        gl.glRotatef(treeSwayAngle, 1.0f, 0.0f, .1f);
        gl.glTranslatef(-2f, 0f, 0f);
        setDrawDelay();
        // A drawDelay of 0 (the first frame, or a gap longer than MAX_TIME_TO_DRAW) freezes the
        // sway instead of letting it leap after a pause.
        if (drawDelay != 0f) {
            angle+= (.02f * 45f) * drawDelay;
            if (angle > 360f) {
                angle = 0f;
            }
            treeSwayAngle = (float) (12.5f * Math.sin(Math.toRadians(angle)));
        }
    }

    /**
     * Turns the time since this object's last frame into a step multiplier. While RUN_SLOW is set,
     * every frame counts as exactly one step. Otherwise, for example, a 45 ms gap divided by
     * DRAW_DELAY_SCALE_FACTOR gives about 0.99. lastDrawnTime is always updated, so the next delta
     * is measured from this frame.
     */
    private void setDrawDelay() {
        if (SceneRenderer.RUN_SLOW) {
            drawDelay = 1f;
        } else {
            drawDelta = SceneRenderer.currentFrameStartTime - lastDrawnTime;
            drawDelay = (float) drawDelta / SceneRenderer.DRAW_DELAY_SCALE_FACTOR;
            if ((lastDrawnTime == 0) || (drawDelta > SceneRenderer.MAX_TIME_TO_DRAW)) {
                drawDelay = 0f;
            }
        }
        lastDrawnTime = SceneRenderer.currentFrameStartTime;
    }

    /**
     * Used to load Textures.  This is called from the renderer.
     * Checks to see if using this as a live wallpaper or screen saver
     * and calls appropriate method.
     */
    public void loadTextures(GL10 gl) {
        if (Prefs.IS_LW) {
            loadTexturesLW(gl);
        } else if (Prefs.IS_SS) {
            loadTexturesSS(gl);
        } else {
            Log.e(LOGTAG, "textures can't be loaded");
        }
    }

    /**
     * load textures for live wallpaper
     */
    private void loadTexturesLW(GL10 gl) {
        // Keeps the existing atlas when its textures are still loaded and only logs; otherwise it
        // loads every texture and hands out the ids again.
        if (textureAtlas == null) {
            textureAtlas = new TextureAtlas(mContext);
        }
        if (!textureAtlas.texturesLoaded()) {
            textureAtlas.loadMultipleTextures(gl);
            projectSpecificLoadTextures();
        } else {
            Log.i(LOGTAG, "textures already loaded");
        }
    }

    /**
     * load textures for screen saver
     */
    private void loadTexturesSS(GL10 gl) {
        // Always deletes the previous atlas's GL textures and rebuilds the atlas from scratch.
        if(textureAtlas != null) {
            textureAtlas.deleteAllTextures(gl);
        }
        textureAtlas = null;
        textureAtlas = new TextureAtlas(mContext);
        textureAtlas.loadMultipleTextures(gl);
        projectSpecificLoadTextures();
    }

    /**
     * Gives the freshly loaded atlas to every component so each can look up its own texture ids,
     * so it must follow loadMultipleTextures. Every pack gets textures, not just the ones
     * currently drawn, so raising a count later needs no reload.
     */
    private void projectSpecificLoadTextures() {
        bgTextureAtlasId = textureAtlas.getTexture(R.drawable.bg);
        treeTextureAtlasId = textureAtlas.getTexture(R.drawable.palm);

        for (int i = 0; i < Dolphin.TOTAL_PACKS; i++) {
            dolphinPacks[i].loadTextures(textureAtlas);
        }
        for (int i = 0; i < Seagull.TOTAL_PACKS; i++) {
            seagullPacks[i].loadTextures(textureAtlas);
        }
        boat.setTextureAtlasId(textureAtlas);
        waves.setTextureAtlasId(textureAtlas);
        clouds.setTextureAtlasId(textureAtlas);
    }

    public void deleteTextures(GL10 gl) {
        textureAtlas.deleteAllTextures(gl);
    }

    /**
     * Packs and clouds are released before their references are dropped. After this the object
     * cannot draw again, because nothing re-creates its members.
     */
    public void release(){
        bg = null;
        boat = null;
        waves = null;
        tree = null;

        for (int i = 0; i < Dolphin.TOTAL_PACKS; i++) {
            dolphinPacks[i].release();
        }
        dolphinPacks = null;
        dolphinSprite = null;

        for (int i = 0; i < Seagull.TOTAL_PACKS; i++) {
            seagullPacks[i].release();
        }
        seagullPacks = null;
        seagullSprite = null;

        clouds.release();
        clouds = null;
        textureAtlas = null;
    }
}
