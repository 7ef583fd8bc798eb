/*
 * Animates one seagull that crosses the sky left to right or right to left, bobbing on a sine wave
 * and alternating bursts of wing flaps with glides. The owner calls setTextureAtlasId to resolve
 * texture ids, setDirection to start a flyby at a random position and speed, and draw on every
 * frame. draw does nothing until currentFrameStartTime passes the flyby time, and returns whether
 * it drew. When the bird leaves the far side, flybyFinished becomes true and the next flyby moves
 * 30 minutes ahead, unless reset supplies another time.
 */
package com.elvodex.livewallpaper.beach;

import android.content.Context;

import com.elvodex.livewallpaper.tools.Utils;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public class Seagull {

    private static final String LOGTAG = "Beach";

    public static final int TOTAL_PACKS = 3;
    public static final int NUMBER_IN_PACK = 3;

    /**
     * One wing beat runs through frames 1, 2, 3, 2, 1. Index 0 is shown only at the start of a
     * burst; later beats restart at index 1 because index 4 already shows the same drawable.
     */
    private static final int[] SEAGULL_TEXTURE_ARRAY = {
        R.drawable.seagull_flap_1,
        R.drawable.seagull_flap_2,
        R.drawable.seagull_flap_3,
        R.drawable.seagull_flap_2,
        R.drawable.seagull_flap_1
    };

    /**
     * These atlas ids run parallel to SEAGULL_TEXTURE_ARRAY and stay 0 until setTextureAtlasId
     * runs.
     */
    private int[] SEAGULL_TEXTURE_ATLAS_ARRAY = new int[SEAGULL_TEXTURE_ARRAY.length];

    private int number;
    private int currentFrameIndex = 0;
    private float x;
    private float y;
    private float z;
    private static final int WAIT_MS = 30 * 60 * 1000; // 30 minutes
    private static final int DIR_FORWARD = 0;
    private static final int DIR_REVERSE = 1;
    private float xStartPos;
    private float xEndPos;
    private int direction;
    private float xSpeed;

    private int seagullDriftAtlasId;

    private float baseY;
    private float verticalAmplitude;
    private float verticalMovementAngle;
    private float verticalFrequency;

    private Sprite sprite;
    private Random generator;

    public boolean flybyFinished = true;
    /**
     * Starts at 0, so the first flyby can begin on the first draw unless reset sets another time.
     */
    private long nextSeagullFlybyTime;

    private static final long NEXT_FLAP_ANIMATION_FRAME_MS = 1000 / 11;

    private long nextFlapFrameTime;

    private long nextFlapAnimationTime;

    private int flapsCompleted;

    private int numberOfFlaps;

    public Seagull(Context context, Sprite seagullSprite, int number) {
        this.sprite = seagullSprite;
        this.number = number;
        generator = new Random();

        init();
    }

    private void init() {
        xStartPos = -.75f;
        xEndPos = .75f;
        randomizeFlapNumber();
        setNextFlapAnimationTime();
    }

    public void setDirection(int direction) {
        this.direction = direction;
        randomizePosition();
        handleVerticalMovement();
    }

    /**
     * Forward flights start up to .25 left of xStartPos (-1 to -0.75); reverse flights start up to
     * .25 right of xEndPos (0.75 to 1). Each flight also gets a new height, speed, bob phase,
     * amplitude and frequency.
     */
    private void randomizePosition() {
        switch(direction) {
            case DIR_FORWARD:
                x = Utils.getRandomFloat(generator, xStartPos - .25f, xStartPos);
                break;
            case DIR_REVERSE:
                x = Utils.getRandomFloat(generator, xEndPos, xEndPos + .25f);
                break;
        }
        baseY = Utils.getRandomFloat(generator, .15f, .5f);
        z = 0f;

        xSpeed = Utils.getRandomFloat(generator, .004f, .008f);

        verticalMovementAngle = Utils.getRandomFloat(generator, 0f, 359f);
        verticalAmplitude = Utils.getRandomFloat(generator, .025f, .15f);
        verticalFrequency = Utils.getRandomInt(generator, 1, 3);
    }

    /**
     * Returns true on every frame the seagull is active, including the frame its flyby ends.
     */
    public boolean draw(GL10 gl){
        boolean needToUpdateSeagullFlybyTime = false;
        if (SceneRenderer.currentFrameStartTime > nextSeagullFlybyTime) {
            gl.glPushMatrix();

            gl.glTranslatef(x, y, this.z);

            // Scaling x by -1 mirrors the bird to face the other way. Mirroring reverses the
            // quad's winding, so back-face culling is switched off while it draws and switched
            // back on afterwards.
            if(direction == DIR_REVERSE) {
                gl.glDisable(GL10.GL_CULL_FACE);
                gl.glScalef(-1f, 1f, 1f);
            }

            // Before nextFlapAnimationTime the bird glides with the drift texture. After it, the
            // flap frames advance every NEXT_FLAP_ANIMATION_FRAME_MS (90 ms).
            if(SceneRenderer.currentFrameStartTime > nextFlapAnimationTime) {
                sprite.draw(gl, SEAGULL_TEXTURE_ATLAS_ARRAY[currentFrameIndex]);
                if(showNextFlapFrame()) {
                    nextFlapFrame();
                }
            } else {
                sprite.draw(gl, seagullDriftAtlasId);
            }
            if(direction == DIR_REVERSE) {
                gl.glEnable(GL10.GL_CULL_FACE);
            }
            gl.glPopMatrix();
            needToUpdateSeagullFlybyTime = true;
            // Timing is updated only on frames the bird is drawn. So the first frame after a
            // 30-minute wait sees a gap longer than MAX_TIME_TO_DRAW and moves nothing.
            setDrawDelay();

            handleDirection();
            handleVerticalMovement();
        }
        return needToUpdateSeagullFlybyTime;
    }

    private void waitForOthers() {
        nextSeagullFlybyTime = SceneRenderer.currentFrameStartTime + WAIT_MS;
    }

    /**
     * Moves x by xSpeed per step; for example, xSpeed .006 at drawDelay 1 needs 250 frames to
     * cross from -0.75 to 0.75. Reaching the opposite edge ends the flyby.
     */
    private void handleDirection() {
        flybyFinished = false;
        if(drawDelay != 0f) {
            if (direction == DIR_FORWARD) {
                x += xSpeed * drawDelay;
            } else {
                x -= xSpeed * drawDelay;
            }
            if (direction == DIR_FORWARD && x >= xEndPos) {
                flybyFinished = true;
                waitForOthers();
            } else if (direction == DIR_REVERSE && x <= xStartPos) {
                flybyFinished = true;
                waitForOthers();
            }
        }
    }

    public void reset(long newFlybyTime) {
        nextSeagullFlybyTime = newFlybyTime;
    }

    /**
     * Advances the bob angle by one degree per step. Once it reaches 360 it restarts at 0 with y
     * at baseY; with a whole-number frequency the sine is back at zero there, so the bird does not
     * jump.
     */
    private void handleVerticalMovement() {
        if(drawDelay != 0f) {
            verticalMovementAngle+= drawDelay;
            if (verticalMovementAngle >= 360f) {
                verticalMovementAngle = 0f;
                y = baseY;
            } else {
                y = verticalAmplitude * (float) Math.sin(Math.toRadians(verticalFrequency * verticalMovementAngle)) + baseY;
            }
        }
    }

    private boolean showNextFlapFrame(){
        return SceneRenderer.currentFrameStartTime > nextFlapFrameTime;
    }

    private void setNextFlapAnimationTime() {
        nextFlapAnimationTime = SceneRenderer.currentFrameStartTime + Utils.getRandomInt(generator, 1000, 4000);
    }

    /**
     * After the last frame of a beat, the index wraps to 1 and one beat is counted. Once
     * numberOfFlaps beats are done, the bird returns to index 0 and glides for a random delay of
     * roughly 1 to 4 s before the next burst.
     */
    private void nextFlapFrame(){
        currentFrameIndex++;
        nextFlapFrameTime = SceneRenderer.currentFrameStartTime + NEXT_FLAP_ANIMATION_FRAME_MS;
        if(currentFrameIndex >= SEAGULL_TEXTURE_ARRAY.length) {
            currentFrameIndex = 1;
            flapsCompleted++;
        }
        if(flapsCompleted >= numberOfFlaps) {
            flapsCompleted = 0;
            currentFrameIndex = 0;
            randomizeFlapNumber();
            setNextFlapAnimationTime();
        }
    }

    private void randomizeFlapNumber() {
        numberOfFlaps = Utils.getRandomInt(generator, 5, 7);
    }

    private long lastDrawnTime;
    private long drawDelta;
    private float drawDelay;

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
     * Must run before the bird draws; fills in the flap ids and the glide id from the atlas.
     */
    void setTextureAtlasId(TextureAtlas textureAtlas) {
        TextureAtlas.setAtlasTexIdArray(textureAtlas, SEAGULL_TEXTURE_ATLAS_ARRAY, SEAGULL_TEXTURE_ARRAY);
        seagullDriftAtlasId = textureAtlas.getTexture(R.drawable.seagull);
    }
}
