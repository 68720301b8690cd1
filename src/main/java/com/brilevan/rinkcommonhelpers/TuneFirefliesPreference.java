/*
 * Shows a seek bar dialog for the fireflies factor and maps the bar to and from a float in the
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

public class TuneFirefliesPreference extends Preference {

	// to make sure the factor is in-between absolute boundaries
	private static final float LESS_FACTOR = 1f;
	/**
	 * LESS_FACTOR is passed as the high bound and MORE_FACTOR as the low one, so progress 0 maps
	 * to 1 and progress 100 to 14, and the bar grows with the factor.
	 */
	private static final float MORE_FACTOR = 14.0f;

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


	public TuneFirefliesPreference(Context context) {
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
		mDialog.setContentView(R.layout.tune_fireflies);
		mDialog.setTitle(R.string.tune_fireflies_factor_title);

		View okBut = mDialog.findViewById(R.id.button_ok);
		View cancelBut = mDialog.findViewById(R.id.button_cancel);

		okBut.setOnClickListener(mOnOkClicked);
		cancelBut.setOnClickListener(mOnCancelClicked);
	}

	private void readDurationValues() {

		SharedPreferences prefs =
			PreferenceManager.getDefaultSharedPreferences(getContext());

		SeekBar bar = (SeekBar) mDialog.findViewById(R.id.tunefirefliesFactorBar);

		float durFact = prefs.getFloat(
				TuneFirefliesExtender.KEY_TUNE_FIREFLIES_FACTOR,
				7.0f);

		float percentFact = percent(durFact,
				LESS_FACTOR, MORE_FACTOR);

		// The default 7.0 gives (1 - 7) * 100 / (1 - 14) ≈ 46.15, rounded to 46; writing 46 back
		// stores 1 + 46 * 13 / 100 = 6.98.
		int progr = Math.round(percentFact);

		bar.setProgress(progr);

	}


	private void writeDurationValues() {
		if (mDialog == null) {
			Log.d("7art", "dialog is null! how did this happen?");
			return;
		}

		SeekBar bar =
			(SeekBar) mDialog.findViewById(R.id.tunefirefliesFactorBar);

		int percent = bar.getProgress();

		float valueFact = value(percent,
				LESS_FACTOR, MORE_FACTOR);

		SharedPreferences prefs =
			PreferenceManager.getDefaultSharedPreferences(getContext());

		SharedPreferences.Editor edit = prefs.edit();
		// commit writes synchronously, before the OK listener dismisses the dialog.
		edit.putFloat(TuneFirefliesExtender.KEY_TUNE_FIREFLIES_FACTOR,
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
