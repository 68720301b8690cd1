/*
 * Shows a seek bar dialog for the movement speed factor and maps the bar to and from a float in
 * the default shared preferences. A click builds a new dialog, sets the bar from the stored value,
 * then shows it. OK writes the bar back and dismisses the dialog; Cancel closes it without
 * writing. Bar and stored value are linked by a linear map between the two factor bounds.
 */
package com.brilevan.rinkcommonhelpers;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;

public class MovementSpeedPreference extends Preference {

	// to make sure duration factor is in-between absolute boundaries
	private static final float SLOW_FACTOR = 1.472f;
	/**
	 * Progress 0 maps to SLOW_FACTOR and progress 100 to FAST_FACTOR, so larger bar values give
	 * smaller factors.
	 */
	private static final float FAST_FACTOR = 0.328f;

	private Dialog mDialog;
	
	private final View.OnClickListener mOnOkClicked = 
		new View.OnClickListener() {
			public void onClick(View v) {
				writeDurationValues();
				mDialog.dismiss();
			}
		};
		
	private final View.OnClickListener mOnCancelClicked = 
		new View.OnClickListener() {
			public void onClick(View v) { mDialog.cancel(); }
		};
		
		
	public MovementSpeedPreference(Context context) {
		super(context);
	}
	
	
	@Override
	public void onClick() {
		createDialog();
		// This must run after createDialog, since it looks the seek bar up inside mDialog.
		readDurationValues();
		mDialog.show();
	}
	
	
	public void createDialog() {
		mDialog = new Dialog(getContext());
		mDialog.setContentView(R.layout.movement_speed);
		mDialog.setTitle(R.string.movement_speed_factor_title);
		
		View okBut = mDialog.findViewById(R.id.button_ok);
		View cancelBut = mDialog.findViewById(R.id.button_cancel);
		
		okBut.setOnClickListener(mOnOkClicked);
		cancelBut.setOnClickListener(mOnCancelClicked);
	}
	
	private void readDurationValues() {
			
		SharedPreferences prefs = 
			PreferenceManager.getDefaultSharedPreferences(getContext());
		
		SeekBar bar = (SeekBar) mDialog.findViewById(R.id.speedFactorBar);
				
		float durFact = prefs.getFloat(
				MovementSpeedExtender.KEY_MOVEMENT_SPEED_FACTOR, 
				1.0f);
		
		float percentFact = percent(durFact, 
				SLOW_FACTOR, FAST_FACTOR);

		// The default 1.0 gives (1.472 - 1.0) * 100 / 1.144 ≈ 41.26, rounded to 41; writing 41
		// back yields about 1.003, so the stored value can drift slightly after a round trip.
		int progr = Math.round(percentFact);
		
		bar.setProgress(progr);
	
	}
	
	
	private void writeDurationValues() {
		if (mDialog == null) {
			Log.d("7art", "dialog is null! how did this happen?");
			return;
		}
		
		SeekBar bar = 
			(SeekBar) mDialog.findViewById(R.id.speedFactorBar);
		
		int percent = bar.getProgress();
		
		float valueFact = value(percent, 
				SLOW_FACTOR, FAST_FACTOR);

		SharedPreferences prefs = 
			PreferenceManager.getDefaultSharedPreferences(getContext());

		SharedPreferences.Editor edit = prefs.edit();
		edit.putFloat(MovementSpeedExtender.KEY_MOVEMENT_SPEED_FACTOR, 
				valueFact).commit();
	
	}
	
	
	private static float percent(float value, float high, float low) {
		return (high - value) * 100f / (high - low);
	}
	
	private static float value(float percentage, float high, float low) {
		return high - (percentage * (high - low) / 100f);
	}
	
	
	public Dialog getDialog() { return mDialog; }
	
	
}
