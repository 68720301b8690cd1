/*
 * Shows a theme as an ImageView holding the theme's bitmap named "preview", with a white frame
 * while the static preview-frame switch is on; loading creates the view and bitmap, and releasing
 * detaches and recycles the bitmap.
 */
package com.brilevan.sevenartlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

/**
 * Default preview of a theme: its "preview" bitmap, framed while
 * {@link AbstractTheme#isPreviewFrameVisible()}.
 */
public class FramedThemePreview extends AbstractPreview {

	private ImageView mView;
	private Bitmap mBitmap;

	public FramedThemePreview(Theme theme) {
		super(theme);
	}

	@Override
	protected boolean performLoading(Context context, ScaleRules rules) {
		Theme theme = getTheme();
		// If the basic properties cannot be read, no bitmap is made, but the empty view is still
		// created and false is returned.
		if (theme.readBasicProperties(context)) {
			mBitmap = theme.createBitmap(context, rules, "preview");
		}
		mView = new ImageView(context);
		mView.setImageBitmap(mBitmap);
		if (AbstractTheme.isPreviewFrameVisible()) {
			// 4 dp rounded to pixels; for example, density 2.0 gives 8.5, which truncates to 8 px.
			int frame = (int) (4 * context.getResources().getDisplayMetrics().density + 0.5f);
			mView.setPadding(frame, frame, frame, frame);
			mView.setBackgroundColor(Color.WHITE);
		}
		return mBitmap != null;
	}

	@Override
	protected void performReleasing() {
		if (mBitmap != null) {
			// The bitmap is detached before it is recycled so the view never draws a recycled
			// bitmap.
			mView.setImageBitmap(null);
			mBitmap.recycle();
			mBitmap = null;
		}
	}

	@Override
	public boolean isLoaded() {
		// Depends only on the bitmap, so a load that produced no bitmap reads as not loaded.
		return mBitmap != null;
	}

	@Override
	public View getView() {
		return mView;
	}
}
