/*
 * Adds snow particles to a rink scene theme, controlled by the enable_snow preference. After the
 * base class loads resources, it reads that preference and builds a SpriteAnimator from two scaled
 * sprite bitmaps, which it hands to the base as the particle engine. onScreenSizeChanged then
 * sizes sprite lifetime and count from the screen height and applies the snow state, which
 * toggleSnow can change later. The sprite bitmaps are owned here and recycled before the base
 * releases its own resources.
 */
package com.brilevan.happywitchwallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.preference.PreferenceManager;

import com.brilevan.rinkcommonhelpers.RinkCharactersTheme;
import com.brilevan.sevenartlib.BitmapScaler;
import com.brilevan.sevenartlib.ScaleRules;
import com.brilevan.sevenartlib.SpriteAnimator;

public class HappyWitchTheme extends RinkCharactersTheme {

	public static final String DEFAULT_PACK_ID = "default_pack";

	/**
	 * Null until setupParticleEngine runs; shared with the engine and recycled in
	 * performResourceReleasing.
	 */
	private Bitmap[] mSpriteBitmaps;
	/**
	 * Read from preferences on load, set by toggleSnow, and applied to the engine on each screen
	 * size change.
	 */
	private boolean mSnowEnabled;

    public HappyWitchTheme(int resId) {
        super(resId);
    }

	@Override
	protected Rect performResourceLoading(Context context, ScaleRules rules) {
		Rect bounds = super.performResourceLoading(context, rules);
		// A null result from the base ends loading here, so no engine or sprite bitmaps are
		// created.
		if (bounds == null) {
			return null;
		}
        SharedPreferences prefs
                = PreferenceManager.getDefaultSharedPreferences(context);
        mSnowEnabled = prefs.getBoolean("enable_snow", false);
		setupParticleEngine(context, rules);
		return bounds;
	}

	@Override
	protected void performResourceReleasing() {
		if (mSpriteBitmaps != null) {
			for (Bitmap b : mSpriteBitmaps) {
				b.recycle();
			}
		}
		super.performResourceReleasing();
	}

	private void setupParticleEngine(Context context, ScaleRules rules) {
		int w_px = context.getResources().getDisplayMetrics().widthPixels;
		int h_px = context.getResources().getDisplayMetrics().heightPixels;
		// True only when width >= height, since min(w, h) equals h only then: 1920x1080 gives
		// true, 1080x1920 gives false.
		boolean fullScreen = (w_px >= h_px ? h_px : w_px) == h_px;
		int speed = BitmapScaler
				.scpToPx(context.getResources(), 5f, fullScreen);
		ScaleRules spriteRules = new ScaleRules();
		spriteRules.add("*", 2f, 2f, true, false, false);
		mSpriteBitmaps = new Bitmap[2];
		mSpriteBitmaps[0] = BitmapScaler.decodeWithScaleRules(
				context.getResources(),
				R.drawable.sneg_1,
				spriteRules, null);
		mSpriteBitmaps[1] = BitmapScaler.decodeWithScaleRules(
				context.getResources(),
				R.drawable.sneg_2,
				spriteRules, null);
		SpriteAnimator engine = new SpriteAnimator();
		engine.setSpriteBitmaps(mSpriteBitmaps);
		engine.setBornInterval(210);
		engine.setSpeed(speed);
		// Deviation is half the base speed by integer division, e.g. 11 gives 5.
		engine.setSpeedDeviation(speed/2);
		engine.setAngle(98f);
		engine.setAngleDeviation(140f);
		engine.setFadeInDuration(600);
		engine.setFadeOutDuration(600);
		setParticleEngine(engine, false);
	}

	public synchronized void toggleSnow(boolean enableSnow) {
		SpriteAnimator engine = getParticleEngine();
		// Before loading there is no engine and the value is not stored; loading reads the
		// preference again.
		if (engine == null) {
			return;
		}
		mSnowEnabled = enableSnow;
		engine.setGenerateNewEnabled(enableSnow);
		// Turning snow off also resets the engine, while turning it on only resumes generation.
		if (!mSnowEnabled) {
			engine.reset();
		}
	}

	@Override
	public synchronized void onScreenSizeChanged(int width, int height) {
		super.onScreenSizeChanged(width, height);
		SpriteAnimator engine = getParticleEngine();
		int speed = engine.getSpeed();
		// For example, height 1920 and speed 48 give round(1920000 / 48) = 40000.
		int lifeDuration = Math.round(height * 1000f / speed);
		engine.setSpriteLifeDuration(lifeDuration);
		// Same example: 1920000 / 48 = 40000, / 210 = 190 by integer division, + 10 = 200; a zero
		// speed or interval makes this division throw.
		int maxSpriteCount = height * 1000 / speed
				/ engine.getBornInterval() + 10;
		engine.setMaxSpriteCount(maxSpriteCount);
		engine.setGenerateNewEnabled(mSnowEnabled);
	}



}
