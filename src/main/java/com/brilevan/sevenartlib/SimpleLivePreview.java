package com.brilevan.sevenartlib;

import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * <p>A preview implementation providing a live view.</p>
 */
public class SimpleLivePreview extends AbstractPreview {
	/**
	 * The ID of the live view as used in {@link #getView()}.
	 * If you plan on rendering additional layers on top of the live view,
	 * have a look at the layout defined in res/layout/live_frame.xml for how
	 * you should structure the hierarchy. This ID should be used to specify
	 * that the additional layers should be placed "above" this view.
	 */
	public static final int PREVIEW_VIEW_ID = R.id.preview_container;
	
	/**
	 * This is used to remember whether or not the resources were already
	 * loaded on the first call to performLoading();
	 */
	private boolean mResourcesInitiallyLoaded;
	
	/** 
	 * This is the top view of the preview that is returned by getView().
	 */
	private ViewGroup mFrame;
	
	/** Id of the currently active theme. Its resources are kept when the
	 *  preview is released. */
	public static String sActiveThemeId;
	
	/**
	 * View that renders the theme background every frame, keeping it animating by re-posting an
	 * invalidate after each draw while a theme is set.
	 */
	public static class LiveView extends View{
		private long mLastUpdateTime;

	    private Theme mTheme;

	    private int mPreviewOffsetX;
	    private int mPreviewOffsetY;


	    public LiveView(Context context, AttributeSet attrs, int defStyle) {
	        super(context, attrs, defStyle);
	    }

	    public LiveView(Context context, AttributeSet attrs) {
	        super(context, attrs);
	    }

	    public LiveView(Context context) {
	        super(context);
	    }


	    /**
	     * The theme must be an AnalogClockTheme or the cast throws ClassCastException. The negated
	     * clock render position shifts drawing so the clock area lands at this view's origin.
	     */
	    public void setTheme(Theme theme) {
	        mTheme = theme;
	        
	        // Offset the fx to account for the fact that we're off-centered
	        AnalogClockTheme clockTheme = (AnalogClockTheme) mTheme;
	        mPreviewOffsetX = - clockTheme.getClockRenderPositionX();
	        mPreviewOffsetY = - clockTheme.getClockRenderPositionY();
	    }


	    @Override
	    protected void onAttachedToWindow() {
	        super.onAttachedToWindow();
	        // Resets the frame clock on attach so the first dt after attaching does not include
	        // the time spent detached.
	        mLastUpdateTime = SystemClock.uptimeMillis();
	    }


	    @Override
	    public void onDraw(Canvas canvas) {
	        super.onDraw(canvas);

	        if (mTheme != null) {

	            long time = SystemClock.uptimeMillis();
	            // Time since the previous draw or attach; the clock advances even while resources
	            // are not loaded, so loading time is not replayed as one large step.
	            int dt = (int)(time - mLastUpdateTime);
	            mLastUpdateTime = time;

	            if (mTheme.resourcesAreLoaded()) {
	            	
	                canvas.translate(mPreviewOffsetX, mPreviewOffsetY);

	                mTheme.renderBackground(canvas, dt);
	            }

	            // Live preview needs continuous updates, so request them
	            postInvalidateDelayed(10);
	        }
	    }

	    public Theme getTheme() {
	    	return mTheme;
	    }
	}
	
    public SimpleLivePreview(Theme theme) {
        super(theme);
    }

    /**
	 * Loads the theme resources and inflates the live view frame, sizing it
	 * to the clock size of the theme.
	 */
    @Override
    protected boolean performLoading(Context context, ScaleRules scaleRules) {
    	Theme theme = getTheme();
    	// Must be read before loadResources, otherwise it would always be true and
    	// performReleasing would never free resources this preview loaded.
    	mResourcesInitiallyLoaded = theme.resourcesAreLoaded();
    	//Load resources and Live View
		theme.loadResources(context, scaleRules);
		
        LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mFrame = (ViewGroup)li.inflate(R.layout.live_frame, null);
        
        // The live view is square, sized to the clock and centred in the frame.
        int size = ((AnalogClockTheme) theme).getClockSize();
        View preview = mFrame.findViewById(PREVIEW_VIEW_ID);
        preview.setLayoutParams(new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
        
        ((LiveView)preview).setTheme(theme);
  
        View background = mFrame.findViewById(R.id.background_image);
        boolean showFrame = AbstractTheme.isPreviewFrameVisible();
        
        if (!showFrame) {
        	background.setVisibility(View.GONE);
        } else {
        	float scale = context.getResources().getDisplayMetrics().density;
        	// Twenty density-independent pixels rounded to the nearest pixel; at density 1.5 this
        	// gives (int)(30.5) = 30 px.
        	int offsetPx = (int) (10 * 2 * scale + 0.5F);
        	
        	// the frame extends by the offset on each side
        	size += offsetPx * 2;
        	background.setLayoutParams(new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
        }
        
        return true;
    }
    
	/**
	 * Releases the theme resources unless they were already loaded before
	 * this preview loaded them, or the theme is the active one.
	 */
	@Override
	protected void performReleasing() {
		Theme theme = getTheme();
    	// A null theme or theme id counts as not active; the null check does not guard
    	// releaseResources below.
    	boolean isActive = theme != null &&
    						theme.getThemeId() != null && 
    						theme.getThemeId().equals(sActiveThemeId);
    	
		if (! mResourcesInitiallyLoaded && !isActive) {
			theme.releaseResources();
		}
	}

	@Override
	public boolean isLoaded() {
		Theme theme = getTheme();
		return theme.resourcesAreLoaded();
	}

	@Override
	public View getView() {
		return mFrame;
	}

}
