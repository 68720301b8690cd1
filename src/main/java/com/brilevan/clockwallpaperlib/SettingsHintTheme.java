/*
 * Draws a rounded hint box with the settings hint text near the top of the wallpaper, which fades
 * out after the user lifts a touch inside it. performResourceLoading splits the hint string into
 * lines and sets the text size from display density. onScreenSizeChanged then lays out the box and
 * shrinks the text until the widest line fits, so loading has to come before a size change.
 * renderBackground lowers both paints' alpha by elapsed time once hiding starts, and draws nothing
 * once both are zero.
 */
package com.brilevan.clockwallpaperlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.brilevan.clockrecommendedappslib.R;
import com.brilevan.sevenartlib.AbstractTheme;
import com.brilevan.sevenartlib.ScaleRules;

@SuppressWarnings("deprecation")
public class SettingsHintTheme extends AbstractTheme 
{
/**
 * Density-independent units: top margin 84 and box height 75, giving 159 in all. HIDE_TIME is the
 * milliseconds for a full fade from 255 to 0.
 */
public static final int MARGIN_TOP=84;
public static final int HEIGHT_FROM_TOP=MARGIN_TOP+75;
public static final int HIDE_TIME=300;

private static final int HINT_TEXT_MARGIN=10;

private final Paint mPaint=new Paint();
private final Paint mTextPaint=new Paint();
private final RectF mRect=new RectF();

private String[] mHint;
private float mRadius;
private boolean mIsHiding;

private float mDensity;
	
public SettingsHintTheme(int dataSourceResId) 
{	super(dataSourceResId);
	
	mPaint.setColor(Color.argb(200,128,128,128));
	mPaint.setStyle(Paint.Style.FILL);
	
	mTextPaint.setColor(Color.rgb(230,230,230));
	mTextPaint.setTextAlign(Paint.Align.CENTER);
	mTextPaint.setAntiAlias(true);
}
		
@Override
public synchronized void renderBackground(Canvas canvas, int millisSinceLastRender)
{	if (!isHintVisible())
	{	return;
	}
	
	if (mIsHiding)
	{	int newAlpha=(int)(((float)mPaint.getAlpha())-((float)millisSinceLastRender)*255f/HIDE_TIME+0.5f);
		// At zero, hiding stops and isHintVisible turns false; nothing in this class raises the
		// alpha again.
		if (newAlpha<=0)
		{	newAlpha=0;
			mIsHiding=false;
		}
		mPaint.setAlpha(newAlpha);
		mTextPaint.setAlpha(newAlpha);
	}
	
	canvas.drawRoundRect(mRect,mRadius,mRadius,mPaint);
	
	float step=-mTextPaint.ascent()+mTextPaint.descent();
	float textHeightHalf=step/2f;
	// Centres the block of n lines of height step: the first baseline is centerY - n*step/2 +
	// ascent height, which reduces to this expression. Example: with 2 lines, the first line's
	// descent sits on the centre line and the second line sits below it.
	float lineY=mRect.centerY()-mTextPaint.descent()-(mHint.length-2)*textHeightHalf;
	for (String singleHintLine : mHint) 
	{	canvas.drawText(singleHintLine,mRect.centerX(),lineY,mTextPaint);
		lineY+=step;
	}	
}

@Override
public void onScreenSizeChanged(int viewWidth, int viewHeight)
{	super.onScreenSizeChanged(viewWidth,viewHeight);
	
	// Converts dp to pixels with rounding. Example: at density 2, top is 168, the side margin 10,
	// the box height 150 and the radius 20.
	int top=(int)(MARGIN_TOP*mDensity+0.5f);
	int margin=(int)(5f*mDensity+0.5f);
	mRadius=10f*mDensity;
	mRect.set(margin,top,viewWidth-margin,top+(int)(75*mDensity+0.5f));
	
	adjustRectAndHintToFit();
}

/**
 * Measures the widest line with getTextBounds. If it fits, the box is narrowed to the text and
 * grown downward if needed. If not, the text size drops by 1 px and the method recurses.
 */
private void adjustRectAndHintToFit()
{	Rect bounds=new Rect();
	int maxHintW=0;
	for (String singleHintLine : mHint) 
	{	mTextPaint.getTextBounds(singleHintLine,0,singleHintLine.length(),bounds);
		if (bounds.width()>maxHintW) maxHintW=bounds.width();
	}
	
	// 10 dp on each side; at density 2 that is 20 px per side, 40 in total.
	int allMargins=(int)(HINT_TEXT_MARGIN*mDensity+0.5f)*2;
	float rectWidth=mRect.width();
	// Example: a box 1060 px wide with 600 px of text and 40 px of margins gives an offset of 420,
	// so 210 is trimmed from each side.
	float horOffset=rectWidth-(maxHintW+allMargins);
	if (horOffset>0)
	{	mRect.left+=horOffset/2;
		mRect.right-=horOffset/2;
		
		float step=-mTextPaint.ascent()+mTextPaint.descent();
		float rectHeight=mRect.height();
		float textH=step*mHint.length;
		textH+=allMargins;
		float vertOffset=rectHeight-textH;
		
		// Only grows the bottom when the lines plus margins are taller than the box; the box is
		// never shortened.
		if (vertOffset<0)
		{	mRect.bottom+=-vertOffset;
		}
	}
	else 
	{	// text too wide for the rect: shrink it and try again
		mTextPaint.setTextSize(mTextPaint.getTextSize()-1f);
		adjustRectAndHintToFit();
	}
}

@Override
protected Rect performResourceLoading(Context context, ScaleRules scaleRules)
{	mHint=context.getResources().getString(R.string.open_settings_hint).split("\n");
	
	mDensity=context.getResources().getDisplayMetrics().density;
	mTextPaint.setTextSize(16f*mDensity);
	
	return new Rect(0,0,10,10);
}

/**
 * Rejoins the lines with newlines and no trailing newline. Returns null before resources are
 * loaded.
 */
public String getHintText()
{	if (mHint==null) return null;
	
	String result="";
	for (int z=0;z<mHint.length;++z)
	{	result+=mHint[z]+(z==mHint.length-1 ? "" : "\n");
	}
	
	return result;
}

public boolean isHintVisible()
{	return mPaint.getAlpha()!=0 || mTextPaint.getAlpha()!=0;
}

@Override
public void onTouchDown(float x, float y) 
{	super.onTouchDown(x,y);
}

@Override
public void onTouchUp(float x, float y) 
{	super.onTouchUp(x,y);
	
	// Only a touch lifted inside the box starts the fade; mRect is set in onScreenSizeChanged.
	if (mRect.contains(x,y))
	{	mIsHiding=true;
	}
}

public boolean isHiding()
{	return mIsHiding;
}

@Override
public void renderForeground(Canvas canvas, int millisSinceLastRender) 
{    	
}

@Override
protected void performResourceReleasing() 
{    		
}

}
