/*
 * Shows a seek bar dialog for the particles factor and maps the bar to and from a float in the
 * default shared preferences. A click builds a new dialog, sets the bar from the stored value,
 * then shows it. OK writes the bar back and dismisses the dialog; Cancel closes it without
 * writing.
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

public class TuneParticlesPreference extends Preference {

	// to make sure the factor is in-between absolute boundaries
	private static final float HIGH_FACTOR = 1.0f;
	/**
	 * LOW_FACTOR is passed as the high bound and HIGH_FACTOR as the low one, so progress 0 maps to
	 * 99 and progress 100 maps to 1.
	 */
	private static final float LOW_FACTOR = 99.0f;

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
		
		
	public TuneParticlesPreference(Context context) {
		super(context);
	}
	
	
	@Override
	public void onClick() {
		createDialog();
		// This must follow createDialog, since the seek bar is looked up in mDialog.
		readDurationValues();
		mDialog.show();
	}
	
	
	public void createDialog() {
		mDialog = new Dialog(getContext());
		mDialog.setContentView(R.layout.tune_particles);
		mDialog.setTitle(R.string.tune_particles_factor_title);
		
		View okBut = mDialog.findViewById(R.id.button_ok);
		View cancelBut = mDialog.findViewById(R.id.button_cancel);
		
		okBut.setOnClickListener(mOnOkClicked);
		cancelBut.setOnClickListener(mOnCancelClicked);
	}
	
	private void readDurationValues() {
			
		SharedPreferences prefs = 
			PreferenceManager.getDefaultSharedPreferences(getContext());
		
		SeekBar bar = (SeekBar) mDialog.findViewById(R.id.tuneparticlesFactorBar);
				
		float durFact = prefs.getFloat(
				TuneParticlesExtender.KEY_TUNE_PARTICLES_FACTOR, 
				50.0f);
		
		float percentFact = percent(durFact, 
				LOW_FACTOR, HIGH_FACTOR);

		// The default 50.0 gives (99 - 50) * 100 / 98 = 50 exactly, and writing 50 back stores 99
		// - 50 * 98 / 100 = 50, so the default survives a round trip.
		int progr = Math.round(percentFact);
		
		bar.setProgress(progr);
	
	}
	
	
	private void writeDurationValues() {
		// Without a dialog there is no bar to read, so the method logs and stores nothing.
		if (mDialog == null) {
			Log.d("7art", "dialog is null! how did this happen?");
			return;
		}
		
		SeekBar bar = 
			(SeekBar) mDialog.findViewById(R.id.tuneparticlesFactorBar);
		
		int percent = bar.getProgress();
		
		float valueFact = value(percent, 
				LOW_FACTOR, HIGH_FACTOR);

		SharedPreferences prefs = 
			PreferenceManager.getDefaultSharedPreferences(getContext());

		SharedPreferences.Editor edit = prefs.edit();
		edit.putFloat(TuneParticlesExtender.KEY_TUNE_PARTICLES_FACTOR, 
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
