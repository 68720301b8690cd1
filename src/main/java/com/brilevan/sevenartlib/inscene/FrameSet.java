package com.brilevan.sevenartlib.inscene;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Allows rendering an actual bitmap bigger part of a bitmap in animation, like a movie-like animation with
 * rows/columns directly in the same bitmap.
 * <p/>
 * Example: You have a bitmap that contains 4x4 frames. You can prepare it with columnCount and rowCount values of 4.
 * Then this class calculates the rects of each frame that will be used for rendering.
 */
public class FrameSet {

    private int mFrameDuration;
    private Rect[] mFrames;
    private Bitmap mBitmap;

    private float mCurrentFrame;

    public FrameSet() {
    }

    /**
     * Prepare frameSet with sprites bitmap and grid params to determine
     * width and height of each frame and how many frames there are.
     *
     * @param bitmap        a bitmap containing sprites in a column-/rowlike order starting from top-left.
     * @param columnCount   how many columns of sprites in the bitmap
     * @param rowCount      how many rows of sprites in the bitmap
     * @param frameCount    how many or how few frames to respect
     * @param frameDuration in ms
     */
    public void prepare(Bitmap bitmap, int columnCount, int rowCount, int frameCount, int frameDuration) {

        if (bitmap == null)
            throw new IllegalArgumentException("bitmap is null!");
        // Frames fill the grid row by row from the top-left, so the grid must hold at least
        // frameCount cells; fewer frames than cells leaves the trailing cells unused.
        if (columnCount * rowCount < frameCount)
            throw new IllegalArgumentException("frame count does not fit in row/column config: " + frameCount + " > " + columnCount + "*" + rowCount);

        // Frame size is rounded down so every frame lies inside the bitmap; a 100px bitmap split
        // into 3 columns gives 33px frames and the last pixel column is never drawn.
        int frameWidth = bitmap.getWidth()/columnCount;
        int frameHeight = bitmap.getHeight()/rowCount;

        // A zero size happens when the bitmap has fewer pixels than columns or rows, for example
        // 3px wide with 4 columns.
        if (frameWidth == 0 || frameHeight == 0)
            throw new IllegalArgumentException("frameCount is too high for any frames to fit!");

        mFrames = new Rect[frameCount];

        for (int i=0; i<mFrames.length; i++) {
            // Index 5 with 4 columns lands in column 1, row 1.
            int left = frameWidth * (i % columnCount);
            int top = frameHeight * (i / columnCount);
            mFrames[i] = new Rect(left, top, left + frameWidth, top + frameHeight);
        }

        // Destination size is fixed to the first frame; render only moves it, so every frame is
        // drawn at this size.
        mDstRect.set(0, 0, mFrames[0].width(), mFrames[0].height());
        mFrameDuration = frameDuration;
        mBitmap = bitmap;
    }

    public int getFrameCount() {
        return mFrames != null ? mFrames.length : 0;
    }

    public Rect getFrameRect(int frame) {
        return mFrames != null ? mFrames[frame] : null;
    }

    public void update(int deltaTime) {

        // The frame position is kept as a float so partial progress carries over between updates;
        // 36ms at 20ms per frame advances 1.8 frames.
        float frameProgress = (float) deltaTime / mFrameDuration; // [1;2[ = 1.8, thus +=1 and progress remaining: 0.8
        mCurrentFrame += frameProgress;

        // Wraps around so a large delta that skips past the end still lands on a valid index.
        if (mCurrentFrame >= mFrames.length)
            mCurrentFrame %= mFrames.length;
    }

    private final RectF mDstRect = new RectF();
    /**
     * Requires prepare to have been called first; the paint argument is not used for drawing.
     */
    public void render(Canvas canvas, float offsetX, float offsetY, Paint paint) {
        mDstRect.offsetTo(offsetX, offsetY);
        // The fractional position is truncated, so a frame shows until a whole step has passed.
        canvas.drawBitmap(mBitmap, mFrames[(int) mCurrentFrame], mDstRect, null);
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public int getCurrentFrame() {
        return (int) mCurrentFrame;
    }

    public int getFrameDuration() {
        return mFrameDuration;
    }
}
