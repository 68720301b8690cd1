/*
 * Contract of a renderable theme: identity and price data read from its XML, update checks that
 * can be forced for the next load, loading and release of resources under scale rules, bitmap and
 * preview creation, touch, size and offset callbacks, and two render passes that take the
 * milliseconds since the previous frame.
 */
package com.brilevan.sevenartlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * A renderable theme: reads its properties from a theme XML, loads and releases its resources and
 * draws itself in two passes.
 */
public interface Theme {

	String getProductId();
	int getVirtualPrice();
	String getThemeId();
	String getDescription();
	String getTitle();

	boolean isResourcesUpdateNeeded(Context context);
	void forceResourceUpdateOnNextLoad();
	boolean isThemeXmlUpdateNeeded(Context context);
	void forceThemeXmlUpdateOnNextLoad();

	/**
	 * Returns whether loading succeeded; ThemePack.loadTheme returns null when this is false.
	 */
	boolean loadResources(Context context, ScaleRules rules);
	void releaseResources();
	/**
	 * ThemePack calls this for every theme it constructs so that ids and titles exist before
	 * loading, and FramedThemePreview calls it before createBitmap.
	 */
	boolean readBasicProperties(Context context);
	boolean resourcesAreLoaded();

	Bitmap createBitmap(Context context, ScaleRules rules, String fileName);
	ThemePreview createPreview();
	int getCanvasWidth();

	void onTouchDown(float x, float y);
	void onTouchMove(float x, float y);
	void onTouchUp(float x, float y);
	void onScreenSizeChanged(int width, int height);
	void onBackgroundOffsetsChanged(float xOffset, float yOffset, float xStep, float yStep);

	void renderBackground(Canvas canvas, int millisSinceLastRender);
	void renderForeground(Canvas canvas, int millisSinceLastRender);
}
