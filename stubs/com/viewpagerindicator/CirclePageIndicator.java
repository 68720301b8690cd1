/*
 * Stand-in for the ViewPagerIndicator library's CirclePageIndicator (the served build needs the old
 * support library's ViewPager): one circle per page of the pager, the current one filled.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Draws one circle per page, the selected one filled, and relays pager events.
 */
public class CirclePageIndicator extends View implements PageIndicator {

	private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mCurrentPage;

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mStrokePaint.setStyle(Paint.Style.STROKE);
		mStrokePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
	}

	public void setFillColor(int color) {
		mFillPaint.setColor(color);
		invalidate();
	}

	public void setStrokeColor(int color) {
		mStrokePaint.setColor(color);
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view) {
		// The library throws IllegalStateException for a pager without adapter; this stub accepts
		// it.
		mViewPager = view;
		mViewPager.addOnPageChangeListener(this);
		mCurrentPage = view.getCurrentItem();
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = mViewPager != null && mViewPager.getAdapter() != null ? mViewPager.getAdapter().getCount() : 0;
		float radius = getHeight() / 4f;
		float step = radius * 3;
		float x = (getWidth() - step * (count - 1)) / 2f;
		for (int i = 0; i < count; i++, x += step) {
			canvas.drawCircle(x, getHeight() / 2f, radius, i == mCurrentPage ? mFillPaint : mStrokePaint);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		mCurrentPage = position;
		invalidate();
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
