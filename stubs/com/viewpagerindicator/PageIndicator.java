/*
 * Stand-in for the ViewPagerIndicator library's PageIndicator (the served build needs the old
 * support library's ViewPager): only the members this project calls.
 */
package com.viewpagerindicator;

import androidx.viewpager.widget.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {

	void setViewPager(ViewPager view);

	void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
}
