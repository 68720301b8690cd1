/*
 * Starts a HappyWitchWallpaper engine under Robolectric and lets tests drive it as the system
 * would. The constructor makes the calls in the framework's order: create, surface created,
 * surface changed, then visible. run() then steps the main looper's clock in 16 ms frames while
 * real time passes. Every lockCanvas() wraps the same frame bitmap and unlockCanvasAndPost() does
 * nothing, so what the engine draws stays in frame for the test to read. pause() and stop() hide
 * the engine; stop() also destroys the surface and the service, after which the host should not be
 * used again.
 */
package com.brilevan.happywitchwallpaper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.brilevan.clockwallpaperlib.CloudMessagingBridge;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The system's part for a wallpaper under Robolectric: creates the service and its engine, hands
 * the engine a surface backed by a bitmap and moves the clock on while the engine draws.
 */
public class WallpaperHost implements SurfaceHolder {

	public final HappyWitchWallpaper service;
	public final WallpaperService.Engine engine;
	public final Bitmap frame;

	public WallpaperHost(int width, int height, boolean preview) throws Exception {
		// push notifications ask this machine, never the vendor's server
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString(CloudMessagingBridge.KEY_PUSH_JSON_URL, "http://127.0.0.1:9/push.json").commit();
		// Robolectric creates the service and runs its onCreate, so the preference written above
		// is already stored when the service starts.
		service = Robolectric.setupService(HappyWitchWallpaper.class);
		engine = service.onCreateEngine();
		// The engine reads its preview flag through mIWallpaperEngine. allocateInstance builds
		// that wrapper without running any constructor, and the only field set on it is
		// mIsPreview.
		Class<?> wrapperClass = Class.forName(WallpaperService.class.getName() + "$IWallpaperEngineWrapper");
		Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		unsafeField.setAccessible(true);
		Object unsafe = unsafeField.get(null);
		Object wrapper = unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, wrapperClass);
		ReflectionHelpers.setField(wrapper, "mIsPreview", preview);
		ReflectionHelpers.setField(engine, "mIWallpaperEngine", wrapper);
		// The bitmap must exist before onCreate, because the engine may call lockCanvas or
		// getSurfaceFrame from any of the callbacks below.
		frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		engine.onCreate(this);
		engine.onSurfaceCreated(this);
		engine.onSurfaceChanged(this, PixelFormat.RGBA_8888, width, height);
		engine.onVisibilityChanged(true);
	}

	/** Lets the engine draw for about the given time, the clock moving on with each frame. */
	public void run(int millis) throws InterruptedException {
		// The loop rounds up to whole 16 ms frames: run(100) takes steps at t = 0, 16, …, 96,
		// which is 7 frames or 112 ms of clock.
		for (int t = 0; t < millis; t += 16) {
			// idleFor moves the looper's clock on and runs the messages that fall due. The sleep
			// after it gives real time to work that waits on the wall clock.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			Thread.sleep(16);
		}
	}

	/** Hides the wallpaper and waits for the frame being drawn to end. */
	public void pause() throws InterruptedException {
		engine.onVisibilityChanged(false);
		// This is a fixed wait, not a handshake, so a frame taking longer than 200 ms could still
		// be running when pause returns.
		Thread.sleep(200);
	}

	public void touch(int action, float x, float y) {
		// Down time and event time are the same instant, and the trailing 0 passes no meta state.
		long now = SystemClock.uptimeMillis();
		engine.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/**
	 * Down and up come at one point and one moment, so the engine sees a tap with no movement and
	 * no hold.
	 */
	public void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	/**
	 * Teardown runs in reverse of the constructor: hide, drop the surface, then destroy the
	 * service.
	 */
	public void stop() {
		engine.onVisibilityChanged(false);
		engine.onSurfaceDestroyed(this);
		service.onDestroy();
	}

	@Override
	public Canvas lockCanvas() {
		try {
			// A 4 ms pause on each lock makes drawing take some real time. An interrupt is
			// restored rather than swallowed, so the caller still sees it.
			Thread.sleep(4);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return new Canvas(frame);
	}

	@Override
	public Canvas lockCanvas(Rect dirty) {
		return lockCanvas();
	}

	@Override
	public void unlockCanvasAndPost(Canvas canvas) {
	}

	@Override
	public Rect getSurfaceFrame() {
		return new Rect(0, 0, frame.getWidth(), frame.getHeight());
	}

	@Override
	public Surface getSurface() {
		// Null is returned because no real Surface exists; every frame reaches the engine through
		// lockCanvas.
		return null;
	}

	@Override
	public boolean isCreating() {
		// Reporting false tells the engine the surface is already in place.
		return false;
	}

	@Override
	public void addCallback(Callback callback) {
	}

	@Override
	public void removeCallback(Callback callback) {
	}

	@Override
	public void setType(int type) {
	}

	@Override
	public void setFixedSize(int width, int height) {
	}

	@Override
	public void setSizeFromLayout() {
	}

	@Override
	public void setFormat(int format) {
	}

	@Override
	public void setKeepScreenOn(boolean screenOn) {
	}
}
