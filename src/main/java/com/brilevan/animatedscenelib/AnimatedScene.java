/*
 * Plays a wide, horizontally scrolling animated scene. An XML resource lists a background and art
 * elements with simple timed animations; readSceneFromXml parses it through the inner reader,
 * decodes every bitmap and builds particle engines for snow and for smoke rising from chosen
 * elements. start, pause and stop drive the elements and engines. Each draw call crops the
 * background to the view by a scroll fraction, then paints elements, snow, smoke and an optional
 * tap-hint overlay at that offset. Timing is shared through mStartTime: elements compute their
 * start times from it, so start must follow a successful load and come before taps are delivered.
 */
package com.brilevan.animatedscenelib;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Owns all scene state. The inner classes read its fields (mContext, mStartTime, mDipScale, the
 * snow toggle band), so they only work inside an instance.
 */
public class AnimatedScene {
    /**
     * Length in milliseconds of the snow fade in draw; alpha runs over 0..255 across this span.
     */
    public static final int SNOW_HIDE_TIME = 500;
    private static final String LOG_TAG = "AnimatedScene";

    /**
     * Base snow speed in dp, converted to pixels with mDipScale before it reaches the engine; at
     * density 2.0 it becomes 48 px.
     */
    private static final int SNOW_SPEED = 24; // dp
    private static final int SNOW_RND_SHIFT = 8; // dp px

    /**
     * Converted like the snow values: at density 2.0 the smoke speed is 36 px and its random shift
     * 10 px.
     */
    private static final int SMOKE_SPEED = 18; // dp
    private static final int SMOKE_RND_SHIFT = 5; // dp px

    /**
     * Marks an animation with no type; the reader also uses it to mean that no animation tag is
     * pending.
     */
    public static final int ANIM_NONE = -1;

    /**
     * Type codes stored in Animation.type; the reader sets one per animation tag.
     */
    public static final int ANIM_TRANSLATE = 0;
    public static final int ANIM_ROTATE = 1;
    public static final int ANIM_SCALE = 2;
    public static final int ANIM_ALPHA = 3;
    public static final int ANIM_FRAMES = 4;//Frames is not transofrm animation!

    /**
     * Rotation directions stored in Animation.direction; the reader maps "ccw" to CCW and any
     * other value to CW.
     */
    public static final int CW = 5;
    public static final int CCW = 6;

    /**
     * Display density, used to turn every dp value here into pixels with the (int)(dp * scale +
     * 0.5f) rounding.
     */
    private final float mDipScale;

    /**
     * Filled only by a successful parse and null until then, which the lifecycle methods test for.
     */
    private ArtElement[] mSceneElements;
    private Bitmap       mSceneBitmap;
    /**
     * Five snowflake bitmaps, indexed by the particle type registered in readSceneFromXml.
     */
    private Bitmap mSnowBitmaps[];
    private ParticleEngine mSnowEngine;

    /**
     * Set by the reader from the background tag; zero after parsing means no background was given,
     * and parsing fails.
     */
    private int mBackgroundBitmapResId;

    /**
     * True only after readSceneFromXml succeeded.
     */
    public boolean mIsLoaded;
    /**
     * Wall-clock time of the current run; zero before the first start and after pause or stop,
     * which isStarted relies on.
     */
    public long    mStartTime;

    /**
     * Null unless the two-argument constructor asked for it; every hint method checks for null.
     */
    private ElementHighlighter mHighlighter;
    private Context mContext;

    /**
     * Reused on every draw so no rects are allocated per frame.
     */
    private Rect mDestRect;
    private Rect mSourceRect;
    /**
     * Static, so it is shared by all scenes. Callers set its alpha right before each use, because
     * whatever alpha the last draw left is still on it.
     */
    static final Paint mScenePaint = new Paint();

    /**
     * One slot per id in mSmokeIdList; slots for ids that matched no element stay null at the end
     * of the array.
     */
    private Smoke[] mSmokeEngines;

    /**
     * Pairs a particle engine with the element whose bitmap it emits as puffs and whose position
     * bounds them.
     */
    private class Smoke {
        ParticleEngine engine;
        ArtElement     element;
    }

    /**
     * Nonzero while a snow fade runs; draw reads it every frame and resets it to zero when the
     * fade ends.
     */
    private long mSnowAnimToggleStartTime;
    /**
     * Direction of the running fade: true fades snow in, false fades it out and stops the engine
     * at the end.
     */
    private boolean mTurningOnSnow;

    /**
     * Ids of the elements whose bitmaps become smoke; must be set before readSceneFromXml, which
     * is where the engines are built.
     */
    private int[] mSmokeIdList;

    //these values are in pixels
    private int mSnowToggleAreaTop;
    /**
     * Tap band limits in view pixels, compared with the raw tap y in onTap and drawn by the
     * highlighter as the snow hint box.
     */
    private int mSnowToggleAreaBottom;
    private boolean mSnowToggleEnabled;

    /**
     * Builds a scene without the tap-hint highlighter.
     */
    public AnimatedScene(Context context) {
        this(context, false);
    }

    /**
     * Only measures density and sets defaults; nothing is loaded until readSceneFromXml.
     */
    public AnimatedScene(Context context, boolean highlighter) {

        mContext = context;

        mSourceRect = new Rect();
        mDestRect   = new Rect();

        mDipScale = mContext.getResources().getDisplayMetrics().density;

        // Default tap band: at density 2.0 the top is 50 + 5 = 55 px and the bottom 55 + 120 = 175
        // px. setSnowAreaTopBottom can replace both.
        mSnowToggleAreaTop    = (int)(25 * mDipScale + 0.5f) + 5;
        mSnowToggleAreaBottom = mSnowToggleAreaTop + (int)(60 * mDipScale + 0.5f);
        mSnowToggleEnabled = true;

        if (highlighter)
            mHighlighter = new ElementHighlighter();
    }

    /**
     * Reads the snow engine, which exists only after a successful load.
     */
    public boolean isSnowAnimating() {
        return mSnowEngine.isStarted();
    }

    /**
     * Forwards a dp position that the highlighter converts to pixels; without a highlighter the
     * call has no effect.
     */
    public void setHintTextPos(int dpPos) {
        if (mHighlighter != null)
            mHighlighter.setHintTextPos(dpPos);
    }

    public void setHintColor(int color) {
        if (mHighlighter != null)
            mHighlighter.setHintColor(color);
    }

    public void setShowSnowHint(boolean show) {
        if (mHighlighter != null)
            mHighlighter.setShowSnowHint(show);
    }

    /**
     * The fallbacks here and in the next two getters (-1, blue, true) match the ElementHighlighter
     * constructor defaults, so callers see the same values with or without one.
     */
    public int getHintTextPos() {
        if (mHighlighter != null)
            return mHighlighter.getHintTextPos();
        else
            return -1;
    }

    public int getHintColor() {
        if (mHighlighter != null)
            return mHighlighter.getHintColor();
        else
            return Color.BLUE;
    }

    public boolean isShowSnowHint() {
        if (mHighlighter != null)
            return mHighlighter.isShowSnowHint();
        else
            return true;
    }


    /**
     * Does nothing before a successful load. Particle layouts are generated first, then mStartTime
     * is taken, because ArtElement.start derives each element's start time from it.
     */
    public void start() {
        if (!mIsLoaded || mSceneElements == null)
            return;

        if (mSnowEngine != null) {
            // Snow covers the full scene bitmap, not only the visible view.
            mSnowEngine.setRect(0, 0, mSceneBitmap.getWidth(), mSceneBitmap.getHeight());
            final int snowStripeWidth = 36;
            // One stripe of flakes per 36 px of scene width. A 1440 px scene gets 40 stripes.
            final int snowStripes = mSceneBitmap.getWidth() / snowStripeWidth;
            int snowflakeCount = mSnowEngine.generate(snowStripes, true);
            Log.d(LOG_TAG, "Generated " + snowflakeCount + " snoflakes :-)");
        }

        if (mSmokeEngines != null) {
            for (Smoke s: mSmokeEngines) {
                if (s == null || s.element == null)
                    continue;
                // The smoke area spans half the bitmap width to each side of element.x and runs
                // from the scene top down to element.y, so puffs rise above the element.
                s.engine.setRect(
                        (int)(s.element.x - s.element.bitmap.getWidth() / 2  ), 0,
                        (int)(s.element.x + s.element.bitmap.getWidth() / 2  ),
                        (int)(s.element.y - 0)
                );
                // Puffs are stacked half the bitmap height apart, rounded up. A height of 41 gives
                // a 21 px gap.
                final int smokeGap = s.element.bitmap.getHeight()
                        - s.element.bitmap.getHeight() / 2;
                s.engine.generate(1, smokeGap, false);
            }
        }

        // Must be set before the element loop below, since each element's start time is mStartTime
        // plus its offsets.
        mStartTime = System.currentTimeMillis();

        for (ArtElement e: mSceneElements) {
            // Tap-driven elements stay idle until onTap reaches them.
            if (!e.anim.isStartOnTap)
                e.start();
        }

        if (mSnowEngine != null) {
            // Speed and random shift are converted from dp to pixels, e.g. 48 and 16 px at density
            // 2.0.
            mSnowEngine.start(
                    (int)(SNOW_SPEED * mDipScale + 0.5f),
                    (int)(SNOW_RND_SHIFT * mDipScale + 0.5f));
        }

        if (mSmokeEngines != null) {
            for (Smoke s: mSmokeEngines) {
                if (s == null)
                    continue;
                s.engine.start(
                        (int)(SMOKE_SPEED * mDipScale + 0.5f),
                        (int)(SMOKE_RND_SHIFT * mDipScale + 0.5f));
            }
        }

        // Puts the highlighter into its showing stage, fading the hints in over 600 ms.
        if (mHighlighter != null) {
            mHighlighter.start();
        }
    }

    /**
     * Zeroing mStartTime makes isStarted false, so taps are ignored while paused. Elements get a
     * zero startTime, so their update returns early and they hold their current values; draw skips
     * engines whose mPauseTime is nonzero.
     */
    public void pause() {
        if (!mIsLoaded || mSceneElements == null)
            return;

        mStartTime = 0;

        for (ArtElement e: mSceneElements) {
            e.pause();
        }

        if (mSnowEngine != null) {
            mSnowEngine.pause();
        }

        if (mSmokeEngines != null) {
            for (Smoke s: mSmokeEngines) {
                if (s != null)
                    s.engine.pause();
            }
        }
    }

    /**
     * Elements are stopped after mStartTime is already zero, so ArtElement.stop takes its first
     * branch and every element, repeating or not, comes to rest.
     */
    public void stop() {
        if (!mIsLoaded || mSceneElements == null)
            return;

        mStartTime = 0;

        for (ArtElement e: mSceneElements) {
            e.stop();
        }

        if (mSnowEngine != null) {
            mSnowEngine.stop();
        }

        if (mSmokeEngines != null) {
            for (Smoke s: mSmokeEngines) {
                if (s != null)
                    s.engine.stop();
            }
        }
    }

    /**
     * The painting order sets the layering: background crop, elements, snow, smoke, then the hint
     * overlay on top. scrollFract picks the horizontal window of the wider scene.
     */
    public void draw(Canvas canvas, int width, int height, float scrollFract) {
        // prog is the scene x shown at the view's left edge. With a 1440 px scene, a 1080 px view
        // and scrollFract 0.5 it is 180, so the source rect spans 180..1260.
        int prog = (int)(scrollFract * (mSceneBitmap.getWidth() - width));

        mSourceRect.set(prog, 0, prog + width, height);
        mDestRect.set(0, 0, width, height);
        // Source and destination have the same size, so the background is copied 1:1.
        canvas.drawBitmap(mSceneBitmap, mSourceRect, mDestRect, null);
        for (ArtElement e: mSceneElements) {
            e.draw(canvas, prog);
        }

        // -1 means no fade is in progress, and snow is drawn with a null paint at full opacity.
        int snowAlpha = -1;
        if (mSnowAnimToggleStartTime != 0) {
            //If snow is toggled, draw fading in/out effect
            snowAlpha = (int)(System.currentTimeMillis() - mSnowAnimToggleStartTime);
            // Elapsed time scaled to 0..255 over SNOW_HIDE_TIME: 250 ms gives 127 when fading in,
            // and 255 - 127 = 128 when fading out.
            snowAlpha *= 255;
            snowAlpha /= SNOW_HIDE_TIME;
            if (!mTurningOnSnow) {
                snowAlpha = 255 - snowAlpha;
            }

            // A fade-out past 500 ms goes negative (600 ms gives 255 - 306 = -51), which ends the
            // fade and stops the engine here rather than in toggleSnowAnimation.
            if (snowAlpha < 0) {
                mSnowAnimToggleStartTime = 0;
                mSnowEngine.stop();
                snowAlpha = -1;
            } else if (snowAlpha <= 255) {
                mScenePaint.setAlpha(snowAlpha);
            } else {//>255
                // A finished fade-in leaves the engine running at full opacity.
                mSnowAnimToggleStartTime = 0;
                mTurningOnSnow = false;
                snowAlpha = -1;
            }
        }

        // While the engine is stopped or paused the flakes are neither updated nor drawn.
        if (mSnowEngine != null && mSnowEngine.mStartTime != 0 && mSnowEngine.mPauseTime == 0)
        {
            mSnowEngine.update();
            for (ParticleEngine.Particle p: mSnowEngine.mParticles) {
                // Flakes wholly outside the visible window are skipped; the rest are shifted left
                // by prog into view coordinates.
                if ( p.x + p.width < prog || p.x > prog + width)
                    continue;
                // The shared paint is used only during a fade, with the alpha set just above.
                canvas.drawBitmap(mSnowBitmaps[p.type], p.x - prog, p.y, snowAlpha != -1 ? mScenePaint : null);
            }
        }

        if (mSmokeEngines != null) {
            for (Smoke s: mSmokeEngines) {
                // Each smoke engine is advanced only while it is started and not paused. Null slots
                // are skipped.
                if (s == null || s.engine.mStartTime == 0 || s.engine.mPauseTime != 0)
                    continue;
                s.engine.update();
                for (ParticleEngine.Particle p: s.engine.mParticles) {
                    if ( p.x + p.width < prog || p.x > prog + width)
                        continue;
                    // Particle y counts upward: absY is the bitmap top, p.height above the
                    // element's y and a further p.y higher. A negative p.y would put the puff
                    // below that line, and it is skipped.
                    float absY = s.element.y - p.height - p.y;
                    if (absY > s.element.y - p.height)
                        continue;
                    // Alpha works out to about p.y * 255 / p.height, so puffs fade in as they
                    // rise: with height 40, p.y 20 gives 127, and p.y 40 or more is drawn opaque.
                    int alpha = ((int)s.element.y - p.height) - (int)absY;
                    alpha *= 255;
                    alpha /= p.height;
                    // Puffs that have not risen yet are invisible and skipped.
                    if (alpha <= 0)
                        continue;
                    if (alpha < 255) {
                        mScenePaint.setAlpha(alpha);
                        canvas.drawBitmap(s.element.bitmap, p.x - prog, absY, mScenePaint);
                    } else {
                        canvas.drawBitmap(s.element.bitmap, p.x - prog, absY, null);
                    }
                }
            }
        }

        // The hint overlay is drawn last so it sits above snow and smoke.
        if (mHighlighter != null) {
            mHighlighter.draw(canvas, width, height, prog);
        }
    }

    /*
     * onTap: tap event.
     * @x, @y: event coordinates
     * @viewwidth, @viewheight: canvas size
     * @scrollfract: scroll position, [0..1]
     * @skipTest: if TRUE, the tap only goes to the highlighter. If FALSE, tap-started scene elements and the snow toggle area receive it.
     */
    public void onTap(float x, float y, int viewwidth, int viewheight, float scrollfract, boolean skipTest ) {
        // Taps are ignored until start has run, and again after pause or stop.
        if(!this.isStarted())
            return;

        // Same offset formula as in draw, so x becomes a scene coordinate: a tap at 100 with prog
        // 180 is tested at 280. y needs no shift because the scene only scrolls horizontally.
        final int scrollX = (int)(scrollfract * (mSceneBitmap.getWidth() - viewwidth));

        x += scrollX;

        if (skipTest) {
            if (mHighlighter != null)
                mHighlighter.onTap(x, y);
        } else {
            boolean elemTouched = false;
            for (ArtElement e: mSceneElements) {
                // Every tap-driven element under the point gets the tap, so overlapping elements
                // all toggle together.
                if (e.anim.isStartOnTap && e.contains(x, y)) {
                    e.tap();
                    elemTouched = true;
                }
            }

            // if an element has been touched, snow is not toggled
            if (mSnowToggleEnabled && !elemTouched && y >= mSnowToggleAreaTop && y <= mSnowToggleAreaBottom) {
                toggleSnowAnimation();
            }

        }
    }

    /**
     * Starts a 500 ms fade that draw carries out. Turning on starts the engine at once so flakes
     * fade in as they fall; turning off leaves it running, and draw stops it when the fade reaches
     * zero.
     */
    public void toggleSnowAnimation() {
        //toggle with animation
        mSnowAnimToggleStartTime = System.currentTimeMillis();
        mTurningOnSnow = !mSnowEngine.isStarted();
        if (mTurningOnSnow) {
            mSnowEngine.start(
                    (int)(SNOW_SPEED * mDipScale + 0.5f),
                    (int)(SNOW_RND_SHIFT * mDipScale + 0.5f));
        }

    }


    /**
     * Runs the whole load: parse the resource, decode the background, element, frame and snow
     * bitmaps, hand the tap-element bounds to the highlighter, then build the snow and smoke
     * engines. Returns false on a parse failure or when the background or snow bitmaps run out of
     * memory, and mIsLoaded stays false in those cases.
     */
    public boolean readSceneFromXml(int resId) {
        final AnimatedSceneXmlReader xmlReader = new AnimatedSceneXmlReader();
        xmlReader.setSceneResource(resId);
        if (!xmlReader.parse())
            return false;

        final Resources res = mContext.getResources();

        //Decode scene bitmap
        try {
            // OutOfMemoryError from decoding is caught, so a scene too large for memory fails the
            // load instead of crashing.
            mSceneBitmap = BitmapFactory.decodeResource(res, mBackgroundBitmapResId, null);
        } catch (OutOfMemoryError e) {
            Log.d(LOG_TAG, "Failed to load scene bitmap(s): OUT OF MEMORY");
            e.printStackTrace();
            mSceneBitmap = null;
            return false;
        }

        //Load bitmaps for elements
        int highlightCount = 0;
        ArrayList<Rect> bounds = null;
        // loadBitmaps catches its own out-of-memory error and leaves that element's bitmap null
        // instead of failing the load.
        for (ArtElement e: mSceneElements) {
            e.loadBitmaps();
            if (mHighlighter != null)
                if (e.anim.isStartOnTap) {
                    // bounds is created lazily, so it is non-null exactly when highlightCount is
                    // nonzero.
                    if (bounds == null)
                        bounds = new ArrayList<Rect>();
                    // The hint target is the element's effectiveRect when one is given, else its
                    // bitmap box at its initial x and y, both in scene coordinates.
                    bounds.add(e.anim.effectiveRect != null ?
                            e.anim.effectiveRect : new Rect((int)e.x, (int)e.y, (int)e.x + e.bitmap.getWidth(), (int)e.y + e.bitmap.getHeight()));
                    highlightCount ++;
                }
        }

        if (highlightCount != 0) {
            Rect[] rect = new Rect[highlightCount];
            bounds.toArray(rect);

            mHighlighter.addBounds(rect);
        }

        //load bitmaps for snow
        try {
            // The index is the particle type: type i is drawn with snow bitmap i, matching the
            // addType loop below.
            mSnowBitmaps = new Bitmap[5];
            mSnowBitmaps[0] = BitmapFactory.decodeResource(res, R.drawable.snow_1, null);
            mSnowBitmaps[1] = BitmapFactory.decodeResource(res, R.drawable.snow_2, null);
            mSnowBitmaps[2] = BitmapFactory.decodeResource(res, R.drawable.snow_3, null);
            mSnowBitmaps[3] = BitmapFactory.decodeResource(res, R.drawable.snow_4, null);
            mSnowBitmaps[4] = BitmapFactory.decodeResource(res, R.drawable.snow_5, null);

        } catch (OutOfMemoryError e) {
            Log.d(LOG_TAG, "Failed to snow bitmap(s): OUT OF MEMORY");
            e.printStackTrace();
            mSnowBitmaps = null;
            return false;
        }

        // Each of the five types is registered with the size of its bitmap; draw later picks the
        // bitmap by p.type.
        mIsLoaded = true;
        mSnowEngine = new ParticleEngine();
        for (int i = 0; i < 5; i ++) {
            mSnowEngine.addType(i, mSnowBitmaps[i].getWidth(), mSnowBitmaps[i].getHeight());
        }

        //Smoke engine
        if (mSmokeIdList != null) {
            int c = 0;
            // The array is sized to the id list, but c counts only found elements, so unknown ids
            // leave null slots at the end, which start, pause, stop and draw all skip.
            mSmokeEngines = new Smoke[mSmokeIdList.length];
            for (int id: mSmokeIdList) {
                final ArtElement e = getElementById(id);
                if (e == null) {
                    Log.d(LOG_TAG, "Failed to find a smoke element by given id, skipping it");
                    continue;
                }
                Smoke s = new Smoke();
                ParticleEngine eng = new ParticleEngine();
                // A single particle type 0 with the element's bitmap size; every puff draws that
                // bitmap.
                eng.addType(0, e.bitmap.getWidth(), e.bitmap.getHeight());
                s.element = e;
                s.engine = eng;
                mSmokeEngines[c++] = s;
            }
        }

        return true;
    }

    /**
     * Linear search in which the first element with the id wins if ids repeat; null before a
     * successful parse.
     */
    public ArtElement getElementById(int id) {
        if (mSceneElements == null)
            return null;

        for (ArtElement e: mSceneElements) {
            if (e.id == id)
                return e;
        }

        return null;
    }

    public int getElementsCount() {
        return mSceneElements != null ? mSceneElements.length : 0;
    }

    /**
     * No bounds check here; index must be below getElementsCount.
     */
    public ArtElement getElement(int index) {
        return mSceneElements[index];
    }

    public ElementHighlighter getHighlighter() {
        return mHighlighter;
    }

    public Bitmap getSceneBitmap() {
        return mSceneBitmap;
    }

    public ParticleEngine getSnowEngine() {
        return mSnowEngine;
    }

    public boolean isLoaded() {
        return mIsLoaded;
    }

    /**
     * Both conditions are needed because mStartTime is zero before the first start and after pause
     * or stop.
     */
    public boolean isStarted() {
        return mIsLoaded && mStartTime != 0;
    }

    /**
     * One scene sprite with a position, a base alpha and one Animation; its timing is relative to
     * the enclosing scene's mStartTime.
     */
    public class ArtElement {
        public int id;

        public float x;
        public float y;
        public int alpha;

        public Animation anim;
        public Bitmap    bitmap;
        public int       drawableId;

        /**
         * Milliseconds between the scene start and the latest tap-start; zero for elements that
         * start with the scene.
         */
        public long     tapOffset;
        /**
         * True until the first tap; a rewindAfter of -2 uses it to run from and to reversed on
         * later taps.
         */
        public boolean  firstTap;

        public ArtElement(int id) {
            super();

            this.id = id;
            this.y = 0;
            this.x = 0;
            // Full opacity unless the init tag sets an alpha.
            this.alpha = 255;
            this.tapOffset = 0;
            this.firstTap = true;

            anim = new Animation();
        }


        /**
         * Decodes the main bitmap and, for frame animations, one bitmap per frame id in the order
         * the frame tags appeared. On out-of-memory both are cleared to null and the element draws
         * nothing.
         */
        public void loadBitmaps() {
            try {
                //Load bitmaps for element
                final Resources res = mContext.getResources();
                bitmap = BitmapFactory.decodeResource(res, this.drawableId, null);

                //For frame animation , load and allocate bitmaps
                if (this.anim.type == AnimatedScene.ANIM_FRAMES) {

                    // An empty frameset leaves bitmaps null, and the loop below runs zero times.
                    if (this.anim.drawableIds.length != 0)
                        this.anim.bitmaps = new Bitmap[this.anim.drawableIds.length];

                    int c = 0;
                    for (int i: this.anim.drawableIds) {
                        this.anim.bitmaps[c++] = BitmapFactory.decodeResource(res, i, null);
                    }
                }

            } catch (OutOfMemoryError e) {
                Log.d(LOG_TAG, "Failed to load bitmap(s) for element [id=" + id + "]: OUT OF MEMORY");
                e.printStackTrace();

                bitmap = null;
                anim.bitmaps = null;
            }
        }

        /**
         * Toggles the element: a running animation is stopped, an idle one restarted. onTap calls
         * it only for tap-driven elements.
         */
        public void tap() {
            if (isAnimating())
                stop();
            else
                start();

            this.firstTap = false;
        }

        public void start() {
            //start
            if (this.anim.isStartOnTap) {
                // The offset is taken relative to mStartTime, so startTime below lands at now plus
                // startOffset.
                tapOffset = System.currentTimeMillis() - mStartTime;
                // With rewindAfter -2, each tap after the first swaps from and to, so taps
                // alternate the animation forward and back: a translate from x 0 to 100 runs 0 to
                // 100 on the first tap and 100 to 0 on the second.
                if ( this.anim.rewindAfter == -2 && !this.firstTap) {
                    float tmpFrom1 = this.anim.fromValue1;
                    float tmpFrom2 = this.anim.fromValue2;
                    this.anim.fromValue1 = this.anim.toValue1;
                    this.anim.fromValue2 = this.anim.toValue2;
                    this.anim.toValue1 = tmpFrom1;
                    this.anim.toValue2 = tmpFrom2;
                }
            }
            // For elements started with the scene tapOffset is 0, which gives mStartTime +
            // startOffset.
            this.anim.startTime = mStartTime + tapOffset + this.anim.startOffset;
            // Sets the current values for this moment at once.
            update();
        }

        /**
         * A zero startTime is the idle marker for update and isAnimating.
         */
        public void pause() {
            this.anim.startTime = 0;
        }

        /**
         * Also the end-of-run handler: update calls it when an animation has run out.
         */
        public void stop() {
            //stop
            // A zero mStartTime means the scene itself stopped, so repeating elements stop too.
            if (this.anim.repeatDuration == 0 || mStartTime == 0) {
                this.anim.startTime = 0;
            } else {
                // For repeating animations the start is moved to the latest period boundary
                // instead of being cleared. With repeatDuration 3000 and 9200 ms elapsed, ticks is
                // 3 and startTime moves to 9000 ms past the base, so the animation is 200 ms into
                // its next run. Between runs update keeps calling stop, which keeps the same
                // boundary until the next one passes.
                long elapsed = System.currentTimeMillis() - (mStartTime + tapOffset + this.anim.startOffset);
                int  ticks   = (int)elapsed / this.anim.repeatDuration;
                this.anim.startTime = mStartTime + tapOffset + this.anim.startOffset
                        + ticks * this.anim.repeatDuration;// newStart
            }

            // A rewind animation rests at its original from values. While rewinding, from and to
            // are reversed, so cur takes the current to (the original from) and the swap restores
            // the original order; otherwise cur simply takes from.
            if (this.anim.rewindAfter >= 0) {
                if (this.anim.isRewinding) {
                    this.anim.curValue1 = this.anim.toValue1;
                    this.anim.curValue2 = this.anim.toValue2;

                    float tmpFrom1 = this.anim.fromValue1;
                    float tmpFrom2 = this.anim.fromValue2;
                    this.anim.fromValue1 = this.anim.toValue1;
                    this.anim.fromValue2 = this.anim.toValue2;
                    this.anim.toValue1 = tmpFrom1;
                    this.anim.toValue2 = tmpFrom2;
                } else {
                    this.anim.curValue1 = this.anim.fromValue1;
                    this.anim.curValue2 = this.anim.fromValue2;
                }
            } else {
                // Non-rewind animations rest at their end values.
                this.anim.curValue1 = this.anim.toValue1;
                this.anim.curValue2 = this.anim.toValue2;
            }

            this.anim.isRewinding = false;
        }

        /**
         * Computes curValue1 and curValue2 for the current time by linear interpolation; callers
         * read those fields afterwards.
         */
        private void update() {
            if (this.anim.startTime == 0)
                return;

            long now = System.currentTimeMillis();
            // Outside the active span, update either ends the animation once it is past startTime
            // + duration, or, before startTime is reached, returns with the values untouched,
            // which is how startOffset delays a start.
            if (!isAnimating(now)) {
                if (now > this.anim.startTime + this.anim.duration) {
                    this.stop();
                }
                return;
            }

            // Forward and back each take duration, with a hold of rewindAfter between them. With
            // duration 1000 and rewindAfter 200: forward 0..1000, hold until 1200, then back
            // 1200..2200. This matches the 2 * duration + rewindAfter span used by isAnimating.
            // Animations with a negative rewindAfter never turn back.
            if (this.anim.rewindAfter >= 0 && now > this.anim.startTime + this.anim.duration + this.anim.rewindAfter) {
                // Moving startTime forward makes the back leg begin at zero elapsed; isRewinding
                // then shortens the isAnimating span to one duration.
                this.anim.startTime += this.anim.duration + this.anim.rewindAfter;
                float tmpFrom1 = this.anim.fromValue1;
                float tmpFrom2 = this.anim.fromValue2;
                this.anim.fromValue1 = this.anim.toValue1;
                this.anim.fromValue2 = this.anim.toValue2;
                this.anim.toValue1 = tmpFrom1;
                this.anim.toValue2 = tmpFrom2;

                this.anim.isRewinding = true;
            }

            // Linear progress: from 0 to 100 with duration 1000, 250 ms in gives 25.
            this.anim.curValue1 = this.anim.fromValue1
                    + (now  - this.anim.startTime)
                    * (this.anim.toValue1 - this.anim.fromValue1)
                    / this.anim.duration;               //from+(now-startTime) * (to-from) / duration

            // The second value is interpolated only when it was given; rotate, scale and alpha use
            // only the first.
            if (this.anim.fromValue2 != Float.MIN_VALUE) {
                this.anim.curValue2 = this.anim.fromValue2
                        + (now - this.anim.startTime)
                        * (this.anim.toValue2 - this.anim.fromValue2)
                        / this.anim.duration;
            }

            // During a rewind animation's hold, now is past the forward leg; clamping keeps the
            // element at its end values instead of extrapolating.
            if (now > this.anim.startTime + this.anim.duration) {
                this.anim.curValue1 = this.anim.toValue1;
                this.anim.curValue2 = this.anim.toValue2;
            }
        }


        /**
         * viewOffset is the scroll offset prog; only alpha and translate animations change what
         * this method draws.
         */
        public void draw(Canvas canvas, int viewOffset) {
            this.update();

            //draw current transform
            int a = this.alpha;
            if (this.anim.type == ANIM_ALPHA && this.anim.curValue1 != Float.MIN_VALUE) {

                // Alpha animations replace the base alpha for this frame only.
                a = (int)this.anim.curValue1;

            } else if (this.anim.type == ANIM_TRANSLATE && this.anim.curValue1 != Float.MIN_VALUE) {
                // Translate writes the position back into x and y, so it persists after the
                // animation ends.
                this.x = this.anim.curValue1;
                this.y = this.anim.curValue2;
            }

            // A fully transparent element is not drawn at all.
            if (a == 0)
                return;

            mScenePaint.setAlpha(a);

            if (bitmap != null) {
                // The paint is used only when the element is translucent, with its alpha set just
                // above.
                canvas.drawBitmap(bitmap, x - viewOffset, y, a != 255 ? mScenePaint : null);
            }
        }

        /**
         * The point must be in scene coordinates. effectiveRect takes priority; otherwise the test
         * uses the bitmap box with left and top inclusive and right and bottom exclusive, and a
         * missing bitmap gives an empty box.
         */
        public boolean contains(float x, float y) {
            if (this.anim.effectiveRect != null)
                return this.anim.effectiveRect.contains((int)x, (int)y);

            int w = 0;
            int h = 0;

            if (bitmap != null) {
                w = bitmap.getWidth();
                h = bitmap.getHeight();
            }

            return x >= this.x && y >= this.y
                    && (this.x + w) > x && (this.y + h) > y;
        }

        /**
         * For a rewind animation not yet rewinding, the active span covers forward, hold and back,
         * 2 * duration + rewindAfter; otherwise it is one duration. Both ends are inclusive.
         */
        public boolean isAnimating(long now) {
            return this.anim.startTime != 0 && now >= this.anim.startTime && now <= this.anim.startTime
                    + ((this.anim.rewindAfter >= 0 && !this.anim.isRewinding) ?
                    2 * this.anim.duration + this.anim.rewindAfter : this.anim.duration);
        }

        public boolean isAnimating() {
            return isAnimating(System.currentTimeMillis());
        }

        /**
         * Parsed animation settings plus running state. Float.MIN_VALUE marks a from, to or
         * current value that was never set, which draw and update test for.
         */
        public class Animation {
            public int     type;
            public int     direction;
            public boolean isStartOnTap;
            public int     startOffset;
            /**
             * Absolute time in ms at which the current leg started; zero means idle.
             */
            public long    startTime;
            public int     duration;
            public int     repeatDuration;
            /**
             * rewindAfter is -1 for no rewind, -2 for reversing on alternate taps, and a hold time
             * in ms when zero or more.
             */
            public int     rewindAfter;

            public float curValue2;
            public float curValue1;
            public float toValue2;
            public float toValue1;
            public float fromValue2;
            public float fromValue1;

            /**
             * Frame resource ids from the frameset, and the bitmaps decoded from them in the same
             * order.
             */
            public int[]    drawableIds;
            public Bitmap[] bitmaps;

            public boolean isRewinding;

            /**
             * Optional tap and hint area in scene coordinates, used in place of the bitmap box by
             * contains.
             */
            public Rect effectiveRect;

            public Animation() {
                super();
                this.type = ANIM_NONE;
                this.direction = CW;

                this.curValue1 = Float.MIN_VALUE;
                this.curValue2 = Float.MIN_VALUE;
                this.fromValue1 = Float.MIN_VALUE;
                this.fromValue2 = Float.MIN_VALUE;
                this.toValue1 = Float.MIN_VALUE;
                this.toValue2 = Float.MIN_VALUE;

                isRewinding = false;
                // Defaults to no rewind.
                rewindAfter = -1;
            }
        }
    }

    /**
     * Must be called before readSceneFromXml to take effect.
     */
    public void setSmokeIdList(int[] list) {
        mSmokeIdList = list;
    }

    /**
     * Pixel values in view coordinates that replace the density-based defaults.
     */
    public void setSnowAreaTopBottom(int top, int bottom) {
        mSnowToggleAreaTop = top;
        mSnowToggleAreaBottom = bottom;
    }

    public void setSnowToggleEnabled(boolean enabled) {
        mSnowToggleEnabled = enabled;
    }

    /**
     * Tap-hint overlay: fades in a "tap here" label, a dot on each tap-driven element not yet
     * tapped and, optionally, a box over the snow tap band, then fades everything out once the
     * user has tapped them all. Its drawing is recorded into a Picture and replayed each frame.
     */
    public class ElementHighlighter {
        /**
         * Stages run NONE, SHOWING, HINT, HIDING and back to NONE; showing and hiding each last
         * STAGE_HINT_ANIMATION_TIME ms.
         */
        public static final int STAGE_NONE = -1;
        public static final int STAGE_TAP_HINT_SHOWING = 0;
        public static final int STAGE_TAP_HINT = 1;
        public static final int STAGE_TAP_HINT_HIDING = 2;

        public static final int STAGE_HINT_ANIMATION_TIME = 600;

        private long mStageStartTime;

        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * Current opacity in percent, 0..100, which scales every alpha in drawTapHint and
         * drawText.
         */
        private int mVisibleProcent;
        private RectF mRect;
        /**
         * Snow hint box in view coordinates from the last recording; empty until the snow hint is
         * first drawn.
         */
        private RectF mLastSnowRect;
        private int mStage;
        private int mHintTextPos;

        private int mHintColor;
        private boolean mShowSnowHint;

        /**
         * One pressed flag per bound at the same index; a flag stays set until addBounds replaces
         * the array.
         */
        Rect[] mBounds;
        boolean[] mPressedBounds;

        /**
         * Last tap in scene coordinates; draw resets it to -1 so each tap counts once.
         */
        private int mTapX, mTapY;

        private Picture mPicture;
        /**
         * Set whenever the overlay changes; draw re-records the Picture only then.
         */
        boolean mNeedsUpdate;

        /**
         * The snow hint disappears and counts as done after two taps inside its box.
         */
        private int mSnowAreaTapCount;

        public ElementHighlighter() {
            super();

            mPicture = new Picture();
            mVisibleProcent = 0;
            mRect = new RectF();
            mLastSnowRect = new RectF();

            mStage = STAGE_NONE;
            mHintTextPos = -1;

            mHintColor = Color.BLUE;
            mShowSnowHint = true;
        }

        /**
         * The array is kept as given, and the pressed flags all start false.
         */
        public void addBounds(Rect[] bounds) {
            mBounds = bounds;
            mPressedBounds = new boolean[mBounds.length];
            mNeedsUpdate = true;
        }

        /**
         * x and y are scene coordinates. Only the first bound containing the tap is marked.
         */
        public void onTap(float x, float y) {
            if (mBounds != null) {
                int c = 0;
                for (Rect r: mBounds) {
                    if (r.contains((int)x, (int)y)) {
                        mPressedBounds[c] = true;
                        mNeedsUpdate = true;
                        break;
                    }
                    c ++;
                }
            }

            mTapX = (int)x;
            mTapY = (int)y;
        }

        public void setHintTextPos(int dpPos) {
            // Converts dp to pixels: 100 dp at density 2.0 gives 200.
            mHintTextPos = (int)(dpPos * mDipScale + 0.5f);
        }

        /**
         * Called from the scene's start; puts the overlay back into the fade-in stage.
         */
        public void start() {
            mStageStartTime = System.currentTimeMillis();
            mStage = STAGE_TAP_HINT_SHOWING;
        }

        /**
         * Advances the stage by time, checks whether every hint target was tapped, then replays
         * the recorded overlay.
         */
        public void draw(Canvas canvas, int width, int height, int prog) {

            if (mStage == STAGE_NONE)
                return;

            long now = System.currentTimeMillis();
            if (mStageStartTime != 0) {
                // Percent of the 600 ms animation: 300 ms gives 50. Past 100 the showing stage
                // settles at full visibility and the hiding stage ends at zero.
                mVisibleProcent = (int)(now - mStageStartTime);
                mVisibleProcent *= 100;
                mVisibleProcent /= STAGE_HINT_ANIMATION_TIME;
                if (mVisibleProcent > 100) {
                    if (mStage == STAGE_TAP_HINT_SHOWING) {
                        mStage = STAGE_TAP_HINT;
                        mVisibleProcent = 100;
                        mStageStartTime = 0;
                    } else if ( mStage == STAGE_TAP_HINT_HIDING) {
                        mStage = STAGE_NONE;
                        mVisibleProcent = 0;
                        mStageStartTime = 0;
                    }
                }
                // Hiding counts down: 150 ms into it gives 100 - 25 = 75.
                if (mStage == STAGE_TAP_HINT_HIDING)
                    mVisibleProcent = 100 - mVisibleProcent;

                mNeedsUpdate = true;
            }

            // Completion is checked only in the steady stage; pressed flags set during the fade-in
            // still count.
            if (mStage == STAGE_TAP_HINT && (mBounds != null || mShowSnowHint)) {

                boolean allBoundsPressed = true;
                if (mPressedBounds != null) {
                    for (boolean p: mPressedBounds) {
                        if (!p) {
                            allBoundsPressed = false;
                            break;
                        }
                    }
                }

                //if tapped inside snow area, increment counter
                if (mLastSnowRect.contains(mTapX - prog, mTapY)) {
                    // mLastSnowRect is in view coordinates, so the scene tap x is shifted back by
                    // prog before the test.
                    mSnowAreaTapCount ++;
                    mNeedsUpdate = true;
                }

                // Hides once every bound is pressed, plus two snow-band taps when the snow hint is
                // shown. With no bounds at all, allBoundsPressed stays true.
                if (
                        mShowSnowHint ? allBoundsPressed && mSnowAreaTapCount >= 2 : allBoundsPressed    ) {

                    mStage = STAGE_TAP_HINT_HIDING;
                    mVisibleProcent = 100;
                    mStageStartTime = now;
                }
            }

            // Taps are consumed each frame so one tap cannot be counted on several frames.
            mTapX  = -1;
            mTapY  = -1;

            // Nothing is drawn while fully transparent, which includes the NONE stage reached
            // after hiding.
            if (mVisibleProcent == 0)
                return;

            if (mNeedsUpdate)
                drawTapHint(width, height, prog);

            mPicture.draw(canvas);

            mNeedsUpdate = false;
        }

        /**
         * Records the label, snow box and dots into mPicture at the current opacity. The alphas
         * scale from different maxima, so at 50 percent the snow box gets 60, the dots and label
         * box 90, and the text 127.
         */
        private void drawTapHint(int width, int height, int prog) {
            Canvas canvas = mPicture.beginRecording(width, height);

            //draw text
            drawText(canvas, mHintTextPos == -1 ?
                    height - (int)(100 * mDipScale + 0.5f) : mHintTextPos, width, height, prog);

            // The color is set before the alpha calls below, because setColor also replaces the
            // paint's alpha.
            mPaint.setColor(mHintColor);

            // The box is recorded only until two taps have landed in it; mLastSnowRect keeps its
            // last value afterwards.
            if (mShowSnowHint && mSnowAreaTapCount < 2) {
                //draw snow area hint
                mLastSnowRect.set(5, mSnowToggleAreaTop, width - 5, mSnowToggleAreaBottom);
                mPaint.setAlpha(mVisibleProcent * 120 / 100);
                canvas.drawRoundRect(mLastSnowRect, 10, 10, mPaint);
            }

            //draw tap circles
            if (mBounds != null) {
                mPaint.setAlpha(mVisibleProcent * 180 / 100);
                // Dot radius of 6 dp, 12 px at density 2.0.
                int r = (int)(6 * mDipScale + 0.5f);
                int c = 0;
                for (Rect r2: mBounds) {
                    if (mPressedBounds[c]) {
                        c ++;
                        continue;
                    }

                    // The dot sits at the bound's centre, shifted into view coordinates by prog;
                    // bounds already tapped get none.
                    canvas.drawCircle(r2.left - prog + r2.width() / 2, r2.top + r2.height() / 2, r, mPaint);
                    c ++;
                }
            }

            mPicture.endRecording();
        }

        /**
         * Draws the label centred horizontally, with its rounded box top at yPos. If the string
         * resource is missing, nothing is drawn.
         */
        private void drawText(Canvas canvas, int yPos, int width, int height, int prog) {
            String s;
            try {
                s = mContext.getResources().getString(R.string.tap_here);
            } catch (android.content.res.Resources.NotFoundException e) {
                e.printStackTrace();
                return;
            }

            // At density 2.0 the margin is 14 px and the text size 32 px, so the box is the text
            // width plus 28 px wide and 60 px tall.
            final int margin = (int)(7 * mDipScale + 0.5f);
            final int textSize = (int)(16 * mDipScale + 0.5f);

            mPaint.setTextSize(textSize);
            int w = (int)mPaint.measureText(s);
            final Paint.FontMetricsInt metrics = mPaint.getFontMetricsInt();

            mPaint.setColor(Color.BLACK);
            mPaint.setAlpha(mVisibleProcent * 180 / 100);
            mRect.set( width / 2 - w / 2 - margin,
                    yPos,
                    width / 2 + w / 2  + margin,
                    yPos + textSize + margin * 2);
            canvas.drawRoundRect(mRect, textSize / 3f, textSize / 3f, mPaint);

            mPaint.setAlpha(mVisibleProcent * 255 / 100);
            mPaint.setColor(Color.WHITE);
            mPaint.setTextAlign(Paint.Align.CENTER);
            // A baseline of yPos + margin + textSize - descent keeps the glyphs inside the box,
            // above its bottom margin.
            canvas.drawText(s, width / 2, yPos + margin + textSize - metrics.descent, mPaint);
        }

        public int getHintColor() {
            return mHintColor;
        }

        public int getHintTextPos() {
            return mHintTextPos;
        }

        public int getStage() {
            return mStage;
        }

        public boolean isShowSnowHint() {
            return mShowSnowHint;
        }

        public void setHintColor(int hintColor) {
            mHintColor = hintColor;
        }

        public void setShowSnowHint(boolean showSnowHint) {
            mShowSnowHint = showSnowHint;
        }

    }

    /**
     * Reads the scene from an XML resource into mBackgroundBitmapResId, mSceneElements and the
     * highlighter settings. setSceneResource must be called before parse.
     */
    private class AnimatedSceneXmlReader {
        /**
         * Attribute and tag names expected in the scene XML.
         */
        private static final String START_ON_TAP_ATTR = "startOnTap";
        private static final String REPEAT_DURATION_ATTR = "repeatPeriodDuration";
        private static final String FRAMESET_TAG = "frameset";
        private static final String ROTATE_TAG = "rotate";
        private static final String FROM_ANGLE = "fromAngle";
        private static final String TO_ANGLE = "toAngle";
        private static final String COLOR_ATTR = "color";
        private static final String HINT_TAG = "hint";
        private static final String TEXT_POS_Y_ATTR = "textYPos";
        private static final String DRAWABLE_ATTR = "drawable";
        private static final String FRAME_TAG = "frame";
        private static final String ELEMENT_TAG = "element";
        private static final String X_ATTR = "x";
        private static final String Y_ATTR = "y";
        private static final String ALPHA_ATTR = "alpha";
        private static final String ID_ATTR = "id";
        private static final String TRANSLATE_TAG = "translate";
        private static final String START_OFFSET_ATTR = "startOffset";
        private static final String DURATION_ATTR = "duration";
        private static final String TO_X_ATTR = "toX";
        private static final String TO_Y_ATTR = "toY";
        private static final String SCALE_TAG = "scale";
        private static final String INIT_TAG = "init";
        private static final String DIRECTION_ATTR = "direction";
        private static final String BACKGROUND_TAG = "background";
        private static final String FROM_SCALE = "fromScale";
        private static final String TO_SCALE = "toScale";
        private static final String FROM_X_ATTR = "fromX";
        private static final String FROM_Y_ATTR = "fromY";
        private static final String ALPHA_TAG = "alpha";
        private static final String FROM_ALPHA = "fromAlpha";
        private static final String TO_ALPHA = "toAlpha";
        private static final String LOG_TAG  = "SceneParser";
        private static final String REWIND_ATTR = "rewindAfter";
        private static final String SNOW_HINT_VISIBLE_ATTR = "snowHintVisible";
        private static final String EFF_RECT_ATTR = "effectiveRect";

        private XmlResourceParser mParser;
        /**
         * Initialized from the scene's context when the reader is created.
         */
        private final Resources mResources = mContext.getResources();
        private final String mPackageName = mContext.getPackageName();

        /**
         * An unknown resource id leaves the parser null, and parse then returns false.
         */
        public void setSceneResource(int resId) {
            try {
                mParser = mContext.getResources().getXml(resId);
            } catch (android.content.res.Resources.NotFoundException e) {
                Log.d(LOG_TAG, "Failed to find resourse " + resId);
                mParser = null;
            }
        }

        /**
         * Walks the pull-parser events with one open element at a time: an element tag opens
         * currentElement, init and animation tags fill it, and its end tag appends it to the list.
         * Any error sets result false, which ends the loop after the switch. The parser is closed
         * in every case, and mSceneElements is replaced only on success.
         */
        public boolean parse() {
            if (mParser == null)
                return false;

            Log.d(LOG_TAG, "Start parsing...");
            long t = System.currentTimeMillis();

            boolean result = true;
            ArrayList<ArtElement> elements = new ArrayList<ArtElement>();

            ///Parsing
            try {
                // currentAnimationType, the four attribute names and isFloat describe the
                // animation tag being read; frames collects frame drawables between the frameset
                // tags.
                ArtElement currentElement = null;
                int eventType = mParser.getEventType();
                int currentAnimationType = ANIM_NONE;
                String aFrom1 = null;
                String aFrom2 = null;
                String aTo1 = null;
                String aTo2 = null;
                boolean isFloat = false;
                ArrayList<Integer> frames = null;

                String tagName;
                while (eventType != XmlResourceParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlResourceParser.START_DOCUMENT:
                            break;

                        case XmlResourceParser.START_TAG:

                            tagName = mParser.getName();

                            // Inside the switch, break leaves only the switch; the result check
                            // after it stops the loop.
                            if (tagName.equals(BACKGROUND_TAG)) {
                                int id = this.getDrawableResId(BACKGROUND_TAG);
                                if (id == 0) {
                                    result = false;
                                    break;
                                }

                                mBackgroundBitmapResId = id;

                                break;

                            } else if (mHighlighter != null && tagName.equals(HINT_TAG)) {
                                String textPosStr = mParser.getAttributeValue(null, TEXT_POS_Y_ATTR);
                                String colorStr =   mParser.getAttributeValue(null, COLOR_ATTR);
                                String showSnowHintStr = mParser.getAttributeValue(null, SNOW_HINT_VISIBLE_ATTR);

                                // snowHintVisible defaults to true when absent.
                                boolean showSnowHint = showSnowHintStr != null ?
                                        Boolean.parseBoolean(showSnowHintStr) : true;
                                int hintColor;
                                int textPos;

                                // textYPos is required, since a missing value makes parseInt throw
                                // NumberFormatException. That catch has to come before
                                // IllegalArgumentException, its superclass.
                                try {
                                    hintColor = colorStr != null ? Color.parseColor(colorStr) : Color.BLUE;
                                    textPos = Integer.parseInt(textPosStr);
                                } catch (NumberFormatException e) {
                                    Log.d(LOG_TAG, "failed to parse hint textYPos");
                                    result = false;
                                    break;
                                } catch (IllegalArgumentException e) {
                                    Log.d(LOG_TAG, "failed to parse hint color");
                                    result = false;
                                    break;
                                }

                                mHighlighter.setHintTextPos(textPos);
                                mHighlighter.setHintColor(hintColor);
                                mHighlighter.setShowSnowHint(showSnowHint);

                                break;

                            } else if (tagName.equals(ELEMENT_TAG)) {
                                // Elements cannot nest; a second element start before the end tag
                                // fails the parse.
                                if (currentElement != null) {
                                    Log.d(LOG_TAG, "Current element is found, while expected to be null!");
                                    result = false;
                                    break;
                                }

                                //Read ID and drawable id, create element obj
                                String idStr = mParser.getAttributeValue(null, ID_ATTR);

                                int id;
                                try {
                                    // A missing or non-numeric id fails the parse.
                                    id = Integer.parseInt(idStr);
                                } catch (NumberFormatException e) {
                                    result = false;
                                    break;
                                }

                                int drawable = this.getDrawableResId(ELEMENT_TAG);
                                if (drawable == 0) {
                                    result = false;
                                    break;
                                }

                                // The element exists from here but joins the list only at its end
                                // tag.
                                currentElement = new ArtElement(id);
                                currentElement.drawableId = drawable;

                                break;

                            } else if (tagName.equals(INIT_TAG)) {
                                if (currentElement == null) {
                                    Log.d(LOG_TAG, "Current element is null, this is not great");
                                    result = false;
                                    break;
                                }

                                //Read x, y and alpha
                                String xStr = mParser.getAttributeValue(null, X_ATTR);
                                String yStr = mParser.getAttributeValue(null, Y_ATTR);
                                String alphaStr = mParser.getAttributeValue(null, ALPHA_ATTR);

                                int x, y, alpha;
                                try {
                                    // Missing or empty attributes keep the defaults x 0, y 0 and
                                    // alpha 255.
                                    x = xStr != null && xStr.length() != 0 ?
                                            Integer.parseInt(xStr) : 0;
                                    y = yStr != null && yStr.length() != 0 ?
                                            Integer.parseInt(yStr) : 0;
                                    alpha = alphaStr != null && alphaStr.length() != 0 ?
                                            Integer.parseInt(alphaStr) : 255;

                                } catch (NumberFormatException e) {
                                    result = false;
                                    break;
                                }

                                currentElement.x = x;
                                currentElement.y = y;
                                currentElement.alpha = alpha;

                                break;

                            } else if (tagName.equals(TRANSLATE_TAG)) {
                                // Animation tags only choose the type and attribute names here,
                                // then fall out of the if chain to the shared readSimpleAnimation
                                // call below.
                                currentAnimationType = ANIM_TRANSLATE;
                                aFrom1 = FROM_X_ATTR;
                                aFrom2 = FROM_Y_ATTR;
                                aTo1   = TO_X_ATTR;
                                aTo2   = TO_Y_ATTR;

                            } else if (tagName.equals(ROTATE_TAG)) {
                                currentAnimationType = ANIM_ROTATE;
                                aFrom1 = FROM_ANGLE;
                                aTo1   = TO_ANGLE;

                            } else if (tagName.equals(SCALE_TAG)) {
                                currentAnimationType = ANIM_SCALE;
                                // Scale values are parsed as floats; the other types parse
                                // integers.
                                isFloat = true;
                                aFrom1 = FROM_SCALE;
                                aTo1   = TO_SCALE;

                            } else if (tagName.equals(ALPHA_TAG)) {
                                currentAnimationType = ANIM_ALPHA;
                                aFrom1 = FROM_ALPHA;
                                aTo1   = TO_ALPHA;

                            } else if (tagName.equals(FRAMESET_TAG)) {
                                // A frameset reads only the timing attributes, since no from or to
                                // names are set; its frames are stored at the end tag.
                                currentAnimationType = ANIM_FRAMES;
                                frames = new ArrayList<Integer>();

                            } else if (tagName.equals(FRAME_TAG)) {
                                int drawable = this.getDrawableResId(FRAME_TAG);
                                // Frames with a missing or unknown drawable are skipped without
                                // failing the parse.
                                if (drawable != 0)
                                    frames.add(drawable);

                                break;

                            } else {
                                // Unknown tags are ignored.
                                break;
                            }

                            // Only animation tags reach this point; the other tags broke out of
                            // the switch earlier.
                            if (currentAnimationType != ANIM_NONE) {
                                if (currentElement == null) {
                                    Log.d(LOG_TAG, "Current element is null, this is not great");
                                    result = false;
                                    break;
                                }
                                if (!this.readSimpleAnimation(currentAnimationType,
                                        aFrom1, aFrom2, aTo1, aTo2, isFloat, currentElement.anim)) {
                                    Log.d(LOG_TAG, "Failed to parse animation tag");
                                    result = false;
                                    break;
                                }
                                // Resets the pending animation state so the next tag starts clean.
                                currentAnimationType = ANIM_NONE;
                                isFloat = false;
                                aFrom1 = aFrom2 = aTo1 = aTo2 = null;
                            }

                            break;

                        case XmlResourceParser.END_TAG:
                            tagName = mParser.getName();
                            if (tagName.equals(ELEMENT_TAG)) {
                                // The element is appended here even when its init tag was absent.
                                elements.add(currentElement);
                                currentElement = null;

                            } else if (tagName.equals(FRAMESET_TAG)) {
                                if (currentElement == null) {
                                    Log.d(LOG_TAG, "Current element is null, this is not great");
                                    result = false;
                                    break;
                                }

                                // Copies the collected frame ids in document order.
                                currentElement.anim.drawableIds = new int[frames.size()];
                                for (int i = 0; i < currentElement.anim.drawableIds.length; i ++)
                                    currentElement.anim.drawableIds[i] = frames.get(i);

                            } else {
                                break;
                            }
                            break;

                        default:
                            break;
                    }

                    if (!result)
                        break;

                    eventType = mParser.next();
                }

                // A background is mandatory.
                if (mBackgroundBitmapResId == 0) {
                    Log.d(LOG_TAG, "No background tag found in scene file!");
                    result = false;
                }

            } catch (XmlPullParserException e) {
                Log.d(LOG_TAG, "Failed to parse scene xml");
                e.printStackTrace();
                result = false;
            } catch (IOException e) {
                Log.d(LOG_TAG, "Failed to parse scene xml (io)");
                e.printStackTrace();
                result = false;
            } finally {
                mParser.close();
            }

            // On failure the elements already built are dropped, and mSceneElements keeps its
            // previous value.
            if (result) {
                mSceneElements = new ArtElement[elements.size()];
                elements.toArray(mSceneElements);
                elements.clear();
            } else {
                elements.clear();
            }

            t = System.currentTimeMillis() - t;
            Log.d(LOG_TAG, "End parsing. Took " + t + " ms.");

            return result;
        }

        /**
         * Reads one animation tag's attributes into a. Null attribute names skip those values and
         * unset values become Float.MIN_VALUE. a is written only after every check passes, so a
         * failure leaves it unchanged.
         */
        private boolean readSimpleAnimation(int type, String from1, String from2, String to1, String to2,
                boolean isFloat, ArtElement.Animation a) {

            String valFrom1 = null;
            String valFrom2 = null;
            String valTo1 = null;
            String valTo2 = null;
            // Values are read in pairs: both attribute names must be given for either one to be
            // read.
            if (from1 != null && to1 != null) {
                valFrom1 = mParser.getAttributeValue(null, from1);
                valTo1   = mParser.getAttributeValue(null, to1);
            }
            if (from2 != null && to2 != null) {
                valFrom2 = mParser.getAttributeValue(null, from2);
                valTo2   = mParser.getAttributeValue(null, to2);
            }

            final String startOnTapStr = mParser.getAttributeValue(null, START_ON_TAP_ATTR);
            final String directionStr  = mParser.getAttributeValue(null, DIRECTION_ATTR);
            final String durationStr   = mParser.getAttributeValue(null, DURATION_ATTR);
            final String startOffsetStr = mParser.getAttributeValue(null, START_OFFSET_ATTR);
            final String repeatPeriodDurationStr = mParser.getAttributeValue(null, REPEAT_DURATION_ATTR);
            final String rewindAfterStr = mParser.getAttributeValue(null, REWIND_ATTR);

            float fromVal1 = Float.MIN_VALUE;
            float fromVal2 = Float.MIN_VALUE;
            float toVal1   = Float.MIN_VALUE;
            float toVal2   = Float.MIN_VALUE;
            int   duration = 0;
            // parseBoolean returns false for null, so startOnTap defaults to false.
            boolean startOnTap = Boolean.parseBoolean(startOnTapStr);
            int startOffset = 0;
            int repeatPeriodDuration = 0;
            int rewindAfter = -1;

            try {
                fromVal1 = valFrom1 != null && valFrom1.length() != 0 ?
                        (isFloat ? Float.parseFloat(valFrom1) : Integer.parseInt(valFrom1))
                        : Float.MIN_VALUE;

                toVal1 = valTo1 != null && valTo1.length() != 0 ?
                        (isFloat ? Float.parseFloat(valTo1) : Integer.parseInt(valTo1))
                        : Float.MIN_VALUE;

                fromVal2 = valFrom2 != null && valFrom2.length() != 0 ?
                        (isFloat ? Float.parseFloat(valFrom2) : Integer.parseInt(valFrom2))
                        : Float.MIN_VALUE;
                if (valTo2 != null && valTo2.length() != 0)
                    toVal2 = (isFloat ? Float.parseFloat(valTo2) : Integer.parseInt(valTo2));

                duration = durationStr != null && durationStr.length() != 0 ?
                        Integer.parseInt(durationStr) : 0;

                startOffset = startOffsetStr != null && startOffsetStr.length() != 0 ?
                        Integer.parseInt(startOffsetStr) : 0;

                repeatPeriodDuration = repeatPeriodDurationStr != null && repeatPeriodDurationStr.length() != 0 ?
                        Integer.parseInt(repeatPeriodDurationStr) : 0;

                rewindAfter  = rewindAfterStr != null && rewindAfterStr.length() != 0 ?
                        Integer.parseInt(rewindAfterStr) : -1;

            } catch (NumberFormatException e) {
                Log.d(LOG_TAG, "Failed to parse from/to values");
                return false;
            }

            // A repeat period must fit a whole run: at least duration, or 2 * duration +
            // rewindAfter for rewinding animations. With duration 1000 and rewindAfter 200 the
            // period must be 2200 or more.
            if (repeatPeriodDuration != 0 && (repeatPeriodDuration < duration ||
                    rewindAfter >= 0 && repeatPeriodDuration < duration * 2 + rewindAfter)) {
                Log.d(LOG_TAG, "Error: repeatPeriodDuration can't be less than duration"
                        + " (or 2*duration for rewind-type anims)");
                return false;
            }

            String effectiveRectStr = mParser.getAttributeValue(null, EFF_RECT_ATTR);
            Rect r = null;

            // effectiveRect is "left,top,right,bottom" in scene pixels, such as "10,20,110,220".
            // Values past the fourth are ignored, and fewer than four fail.
            if (effectiveRectStr != null) {
                TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(',');
                splitter.setString(effectiveRectStr);
                int[] values = new int[4];
                int c = 0;
                for (String num: splitter) {
                    if (c < 4)
                        try {
                            values[c ++] = Integer.parseInt(num);
                        } catch (NumberFormatException e){
                            Log.d(LOG_TAG, "Failed to parse effectiveRect values");
                            return false;
                        }
                }

                if (c != 4) {
                    Log.d(LOG_TAG, "Failed to parse effectiveRect values");
                    return false;
                }

                r = new Rect(values[0], values[1], values[2], values[3]);
            }

            a.type = type;
            a.fromValue1 = fromVal1;
            a.fromValue2 = fromVal2;
            a.toValue1 = toVal1;
            a.toValue2 = toVal2;
            a.isStartOnTap = startOnTap;
            a.rewindAfter = rewindAfter;
            a.startOffset = startOffset;
            a.direction = directionStr != null ?
                    (directionStr.equals("ccw") ? CCW : CW)
                    : CW;
            a.duration = duration;
            // Repeating is turned off for rewindAfter -2, the tap-reversing mode.
            a.repeatDuration = rewindAfter != -2 ? repeatPeriodDuration : 0;
            a.effectiveRect = r;

            return true;
        }


        /**
         * Resolves the drawable attribute as a resource name in this app's package. Returns 0 when
         * the attribute is missing or names no drawable; callers treat 0 as a failure or skip the
         * frame.
         */
        private int getDrawableResId(String tagName) {
            final String drawableName = mParser.getAttributeValue(null, DRAWABLE_ATTR);

            if (drawableName == null || drawableName.length() == 0) {
                Log.d(LOG_TAG, "No drawable specified for \"" + tagName + "\" tag");
                return 0;
            }

            int drawableId = mResources.getIdentifier(drawableName, "drawable", mPackageName);
            if (drawableId == 0)
                Log.d(LOG_TAG, "Invalid drawable name for \"" + tagName + "\" tag");

            return drawableId;
        }
    }
}
