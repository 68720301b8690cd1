/*
 * Runs a render loop on its own thread. Each pass locks the surface canvas, draws the current
 * theme's background and then its foreground, passing the milliseconds since the previous frame,
 * and posts the canvas. While paused, the loop then blocks in wait(). resumePainting,
 * pausePainting and stopPainting set the flags and call notify to wake it. setTheme swaps the
 * theme under the surface holder lock, so a swap can never land in the middle of a frame.
 */
package com.brilevan.clockwallpaperlib;

import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceHolder;

import com.brilevan.sevenartlib.Theme;

public class ThemeRenderer extends Thread
{
	private static final String TAG = "ThemeRenderer";
	
	private static final boolean REPORT_FPS = false;
	private static final int FPS_REPORT_TIME = 5000;
	
	private final SurfaceHolder mSurfaceHolder;
	
	private Theme mTheme;
	private long mLastUpdateTime;
	private boolean mWaitState;
	private boolean mRunState;
	
	private int mCollectedFramesCount;
	private long mLastFpsMeasureStartTime;
	
	public ThemeRenderer(SurfaceHolder surfaceHolder)
	{
		mSurfaceHolder = surfaceHolder;
		// Starts paused, so once started the loop draws one frame and then waits until
		// resumePainting.
		mWaitState = true;
		// Set here rather than in run, so a stop requested before the thread runs is kept.
		mRunState = true;
	}
	
	public void resumePainting()
	{
		mWaitState = false;
		// Resetting both times keeps a long pause out of the first frame's elapsed time: after a
		// 10 s pause, that frame would otherwise get about 10000 ms.
		mLastFpsMeasureStartTime = SystemClock.uptimeMillis();
		mLastUpdateTime = SystemClock.uptimeMillis();
		
		synchronized (this)
		{
			notify();
		}
	}
	
	public void pausePainting()
	{
		mWaitState = true;
		synchronized (this)
		{
			notify();
		}
	}
	
	public void stopPainting()
	{
		mRunState = false;
		// Cleared so the woken loop does not wait again; it sees mRunState false and exits.
		mWaitState = false;
		synchronized (this)
		{
			notify();
		}
	}
	
	public void setTheme(Theme theme)
	{
		synchronized(mSurfaceHolder)
		{
			this.mTheme = theme;
		}
	}
	
	@Override
	public void run()
	{
		long frameStartTime;
		int passMeasuredTime;
		Canvas canvas = null;
		
		mLastFpsMeasureStartTime = SystemClock.uptimeMillis();
		mLastUpdateTime = SystemClock.uptimeMillis();
		
		while (mRunState)
		{
			try
			{
				canvas = mSurfaceHolder.lockCanvas();
				if (canvas != null)
				{
					synchronized (mSurfaceHolder)
					{
						frameStartTime = SystemClock.uptimeMillis();
						// Frames starting at 1000 and 1016 ms give 16.
						passMeasuredTime = (int) (frameStartTime - mLastUpdateTime);
						mLastUpdateTime = frameStartTime;
						
						if (mTheme != null)
						{
							// A theme without loaded resources is skipped, but the empty canvas is
							// still posted.
							if (mTheme.resourcesAreLoaded() == true)
							{
								mTheme.renderBackground(canvas, passMeasuredTime);
								mTheme.renderForeground(canvas, passMeasuredTime);
							}
						}
					}
				}
			}
			finally
			{
				try
				{
					if (canvas != null)
						mSurfaceHolder.unlockCanvasAndPost(canvas);
				}
				catch (IllegalArgumentException e)
				{
					// If posting the canvas throws IllegalArgumentException, the loop ends after
					// this pass.
					Log.d(TAG,"ignoring invalid render operation, stopping rendering");
					mRunState = false;
				}
			}
			
			synchronized (this)
			{
				// The check comes after the frame is posted, so each notify while paused yields
				// exactly one more frame.
				if (mWaitState == true)
				{
					try
					{
						wait();
					} catch (Exception e)
					{
					}
				}
			}
		}
	}
	
	public Theme getTheme()
	{
		return mTheme;
	}
}
