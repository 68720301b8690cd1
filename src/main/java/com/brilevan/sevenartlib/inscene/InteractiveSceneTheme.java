/*
 * Draws a horizontally scrolling scene made of a background bitmap, scene elements and an optional
 * particle engine, and boosts animated elements the user taps. performResourceLoading takes the
 * XmlSceneReader's parse results and loads the background and every element bitmap, falling back
 * to a frame set when an element has no plain bitmap. The scene fields are set only after every
 * element has loaded. onBackgroundOffsetsChanged caches source and destination rects, and the
 * source rect's left edge is the horizontal scroll offset passed to elements and particles and
 * added to touch x. onTouchDown picks an animated element, and onTouchUp boosts it if the finger
 * is still on it.
 */
package com.brilevan.sevenartlib.inscene;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.brilevan.sevenartlib.AbstractTheme;
import com.brilevan.sevenartlib.ScaleRules;
import com.brilevan.sevenartlib.SpriteAnimator;
import com.brilevan.sevenartlib.ThemeReader;

/**
 * A scene theme, using many resources such as
 * - background
 * - several scene elements (bitmaps or frame sets)
 * - particle engine
 * and animates the scene elements.
 */
public class InteractiveSceneTheme extends AbstractTheme {

    private static final String TAG = "InteractiveSceneTheme";

    private Bitmap mBackgroundBitmap;
    private SceneElement[] mSceneElements;
    private SpriteAnimator mParticleEngine;
    /**
     * When true the particles are drawn in renderBackground beneath the scene elements; otherwise
     * they are drawn in renderForeground.
     */
    private boolean mParticleEngineInBackground;
    private boolean mDrawFromBottom;
    /**
     * Background height in pixels from loading; compared with the screen height in mHeight when
     * the scene is drawn from the bottom.
     */
    private int mSceneHeight;
    private int mHeight;

    /**
     * Zero disables the tap boost entirely, as onTouchDown and isApplyBoostOnTapEnabled check.
     */
    private int mBoostDuration;
    private float mBoostFactor;

    /**
     * Element pressed on touch down, kept until the matching touch up.
     */
    private SceneElement mTouchedElement;

    /**
     * Filled by onBackgroundOffsetsChanged; only their horizontal span follows the base theme, and
     * vertically they always cover 0 to mSceneHeight.
     */
    private final Rect mCachedSrcRect = new Rect();
    private final Rect mCachedDstRect = new Rect();

    public InteractiveSceneTheme(int screenResolution) {
        super(screenResolution);
    }

    public void setParticleEngine(SpriteAnimator particleEngine, boolean drawInBackground) {
        mParticleEngine = particleEngine;
        // Generation stays off until onScreenSizeChanged gives the engine an emit rect and turns
        // it back on.
        mParticleEngine.setGenerateNewEnabled(false);
        mParticleEngineInBackground = drawInBackground;
    }

    /**
     * Linear search returning the first match; loading rejects duplicate ids, so at most one
     * element matches.
     */
    public SceneElement getSceneElementById(int id) {

        if (mSceneElements == null)
            return null;

        for (SceneElement element : mSceneElements) {
            if (element.getId() == id)
                return element;
        }

        return null;
    }

    @Override
    public synchronized void renderBackground(Canvas canvas, int deltaTime) {

        // Moves the scene down by the screen/scene height difference so its bottom meets the
        // screen bottom, e.g. screen 1920 and scene 1500 translate by 420; a taller scene gives a
        // negative shift that cuts off its top.
        if (mDrawFromBottom) {
            canvas.translate(0, mHeight - mSceneHeight);
        }

        if (mBackgroundBitmap != null)
            canvas.drawBitmap(mBackgroundBitmap, mCachedSrcRect, mCachedDstRect, null);

        // Drawn before the elements so the elements cover the particles.
        if (mParticleEngine != null && mParticleEngineInBackground) {
            mParticleEngine.update(deltaTime);
            mParticleEngine.render(canvas, mCachedSrcRect.left);
        }

        if (mSceneElements != null) {
            for (SceneElement element : mSceneElements) {
                element.update(deltaTime);
                element.render(canvas, mCachedSrcRect.left);
            }
        }

        // Undoes the shift so later drawing on the same canvas starts at the original origin.
        if (mDrawFromBottom) {
            canvas.translate(0, -(mHeight - mSceneHeight));
        }
    }

    @Override
    public synchronized void renderForeground(Canvas canvas, int deltaTime) {

        // Foreground particles are drawn without the draw-from-bottom shift.
        if (mParticleEngine != null && !mParticleEngineInBackground) {
            mParticleEngine.update(deltaTime);
            mParticleEngine.render(canvas, mCachedSrcRect.left);
        }
    }

    @Override
    protected ThemeReader createThemeReader() {
        return new XmlSceneReader();
    }


    @Override
    protected Rect performResourceLoading(Context context, ScaleRules scaleRules) {

        XmlSceneReader.ParseResults results = ((XmlSceneReader) getReader()).getElements();
        // The reader fills this array; dimens[0] is then used as the scale for element bitmaps and
        // applyScaleFactor, and in bounds-only mode indices 1 and 2 give the background width and
        // height.
        float[] dimens = new float[results != null && results.backgroundBoundsOnly ? 3 : 1];
        final Bitmap backgroundBitmap = getReader().loadBitmap(context, scaleRules, "background", dimens);

        // Size comes from dimens in bounds-only mode, otherwise from the loaded bitmap, and is 0
        // when neither exists.
        int bgWidth = results != null && results.backgroundBoundsOnly ? Math.round(dimens[1]) : backgroundBitmap != null ? backgroundBitmap.getWidth() : 0;
        int bgHeight = results != null && results.backgroundBoundsOnly ? Math.round(dimens[2]) : backgroundBitmap != null ?  backgroundBitmap.getHeight() : 0;

        // A missing background throws instead of returning null like a failed element does.
        if (bgWidth == 0 || bgHeight == 0)
			throw new RuntimeException("no background bitmap found!");

        final SceneElement[] sceneElements;

        if (results != null) {
            // The index i walks sceneElements and bitmapIds together, so bitmapIds must list one
            // id per element in the same order.
            sceneElements = new SceneElement[results.elements.size()];

            int i=0;
            for (SceneElement element : results.elements) {

                // elements have to have unique ids! otherwise mess.
                checkHasUniqueId(element, sceneElements, i);

                String bitmapId = results.bitmapIds.get(i);
                Bitmap elementBitmap = getReader().loadBitmap(context, dimens[0], bitmapId);

                if (elementBitmap == null) {
                    // might be a frameset? only the first frame set with a matching id is tried
                    boolean success = false;
                    for (XmlSceneReader.ParseResults.FrameSetProps props : results.frameSets) {
                        // The loop breaks on the first id match even if that frame set's bitmap
                        // fails, which then counts as a failure.
                        if (props.id.equals(bitmapId)) {
                            Bitmap framesBitmap = getReader().loadBitmap(context, dimens[0], props.bitmapId);
                            if (framesBitmap != null) {
                                FrameSet frameSet = new FrameSet();
                                // prepare throws IllegalArgumentException if the frame count
                                // exceeds the grid or a frame would be zero pixels wide or high.
                                frameSet.prepare(framesBitmap, props.columnCount, props.rowCount, props.frameCount, props.frameDuration);
                                element.setFrameSet(frameSet);
                                success = true;
                            }
                            break;
                        }
                    }

                    if (!success) {
                        // Returning null aborts the whole load; the bitmaps loaded so far are
                        // recycled, and the scene fields keep their previous values because they
                        // are assigned only after every element loads.
                        if (backgroundBitmap != null)
                            backgroundBitmap.recycle();
                        // Only entries before i were filled; later slots are still null.
                        for (int j=0; j<i; j++)
                            sceneElements[j].releaseBitmaps();
                        return null;
                    }
                }
                else {
                    element.setBitmap(elementBitmap);
                }

                // finally scale this element itself, including all attributes, if needed
                element.applyScaleFactor(dimens[0]);

                sceneElements[i] = element;
                i++;
            }
        } else {
            sceneElements = null;
        }

        // Reached only when every element loaded, so the render methods never see a half-built
        // scene.
        mBackgroundBitmap = backgroundBitmap;
        mSceneElements = sceneElements;
        mSceneHeight = bgHeight;

        // Scene bounds in pixels, taken from the background size.
        return new Rect(0, 0, bgWidth, bgHeight);
    }

    private void checkHasUniqueId(SceneElement element, SceneElement[] previousElements, int untilIndex) {
        // Checks only against elements already accepted, so the second of two equal ids triggers
        // the exception.
        for (int j=0; j<untilIndex; j++) {
            if (previousElements[j].getId() == element.getId())
                throw new RuntimeException("elements have duplicate id=" + element.getId());
        }
    }

    @Override
    protected void performResourceReleasing() {

        // Nulling the fields makes the render methods skip the released bitmaps.
        if (mBackgroundBitmap != null) {
            mBackgroundBitmap.recycle();
            mBackgroundBitmap = null;
        }

        if (mSceneElements != null) {
            for (SceneElement element : mSceneElements) {
                if (element != null)
                    element.releaseBitmaps();
            }

            mSceneElements = null;
        }

        // the theme xml is parsed again when resources are loaded next time
        forceThemeXmlUpdateOnNextLoad();
    }

    @Override
    public synchronized void onScreenSizeChanged(int width, int height) {
        super.onScreenSizeChanged(width, height);

        mHeight = height;

        if (mParticleEngine != null) {
            mParticleEngine.reset();
            // A 10 px strip along the top that reaches 230 px beyond the right edge of the screen.
            mParticleEngine.setEmitRect(0, 0, width + 230, 10); // emit rect is wider than the screen
            mParticleEngine.setGenerateNewEnabled(true);
        }
    }

    @Override
    public synchronized void onBackgroundOffsetsChanged(float offsetXPx, float offsetYPx, float multXPx, float multYPx) {
        super.onBackgroundOffsetsChanged(offsetXPx, offsetYPx, multXPx, multYPx);

        Rect srcRect = super.getSourceRect();
        Rect dstRect = super.getDestRect();

        // Example: a base source rect from 300 to 1380 becomes (300, 0, 1380, mSceneHeight), and
        // left = 300 is the scroll offset used for rendering and touches.
        mCachedSrcRect.set(srcRect.left, 0, srcRect.right, mSceneHeight);
        mCachedDstRect.set(dstRect.left, 0, dstRect.right, mSceneHeight);
    }

    @Override
    public void onTouchDown(float x, float y) {

        if (mBoostDuration == 0)
            return;

        // A second touch down is ignored while an earlier one is still waiting for its touch up.
        if (mSceneElements == null || mTouchedElement != null)
            return; // already touched!

        for (SceneElement element : mSceneElements) {
            // Only elements with a position animation can take a speed boost.
            if (element.getPositionAnimation() != null) {
                // Screen x is moved into scene coordinates by adding the scroll offset.
                if (element.contains(x + mCachedSrcRect.left, y)) {
                    mTouchedElement = element;
                    break;
                }
            }
        }
    }

    @Override
    public void onTouchUp(float x, float y) {

        if (mTouchedElement != null) {
            // The boost applies only if the release lands on the same element; the third argument
            // is a third of the duration, e.g. 900 ms gives 300.
            if (mTouchedElement.contains(x + mCachedSrcRect.left, y))
                mTouchedElement.applySpeedBoost(mBoostFactor, mBoostDuration, mBoostDuration / 3);

            // Cleared whether or not the boost applied, so the next touch down can select again.
            mTouchedElement = null;
        }
    }

    public Bitmap getBackgroundBitmap() {
        return mBackgroundBitmap;
    }

    public Rect getCachedDstRect() {
        return mCachedDstRect;
    }

    public Rect getCachedSrcRect() {
        return mCachedSrcRect;
    }

    public SpriteAnimator getParticleEngine() {
        return mParticleEngine;
    }

    public SceneElement[] getSceneElements() {
        return mSceneElements;
    }

    public int getSceneHeight() {
        return mSceneHeight;
    }

    public boolean isApplyBoostOnTapEnabled() {
        return mBoostDuration != 0;
    }

    public boolean isDrawFromBottomEnabled() {
        return mDrawFromBottom;
    }

    public boolean isParticleEngineEnabled() {
        return mParticleEngine != null;
    }

    /**
     * Apply a speed boost to an animated element when it is tapped by the user.
     *
     * @param factor   how much the animation speed of the elements shall be influenced.
     * @param duration of the speed boost in ms.
     */
    public void setApplyBoostOnTap(float factor, int duration) {
        // A duration of 0 turns the tap boost off.
        mBoostFactor = factor;
        mBoostDuration = duration;
    }

    /**
     * For backgrounds which scale to width, but need to be filled at the bottom (i.e. not be cropped at top), use this flag.
     */
    public void setDrawFromBottomEnabled(boolean enabled) {
        mDrawFromBottom = enabled;
    }

}
