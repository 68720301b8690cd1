package com.brilevan.rinkcommonhelpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.preference.PreferenceManager;

import com.brilevan.sevenartlib.ScaleRules;
import com.brilevan.sevenartlib.inscene.InteractiveSceneTheme;
import com.brilevan.sevenartlib.inscene.SceneElement;

public class RinkCharactersTheme 
	extends InteractiveSceneTheme 
{

	/**
	 * mCurrentFactor stores the most recently applied duration factor as well
	 * as it represents the default factor, i.e. whenever theme is /not/ updated
	 * through applying preferences changes.
	 */
	private float mCurrentFactor = 1.0f; 
	

	public RinkCharactersTheme(int randomTypesMask) {
		super(randomTypesMask);
	}
	
	
	@Override
	protected Rect performResourceLoading(Context context, ScaleRules scaleRules) 
	{
		// at first  we load all resources and prepare scene elements and such for
		// safe applying of (user-)preferences-changes down to animator level etc.
		
		Rect resBounds = super.performResourceLoading(context, scaleRules);
		if (resBounds == null)
			return null;
	
		// we read app-wide shared preferences here
		SharedPreferences prefs = 
			PreferenceManager.getDefaultSharedPreferences(context);
		
		// Resetting to 1 makes changeDurations scale by the stored factor itself, rather than by a
		// ratio to a factor left over from an earlier load.
		mCurrentFactor = 1f; // reset before reading prefs

		// try to grab factors and booleans from shared system-wide prefs

		boolean applyAcceleration = prefs.getBoolean(
				ToggleAccelerationExtender.KEY_BOOST_ENABLED,
				true); // this should be default value of boost option

		float newFactor = prefs.getFloat(
				MovementSpeedExtender.KEY_MOVEMENT_SPEED_FACTOR, 1.0f);

		// call factor applying methods due to prefs and default values
		if (newFactor != 1.0f)
			changeDurations(newFactor);
		
		// The boost is applied on every load, since it must be switched on or off either way.
		toggleBoost(applyAcceleration);
		
		// return bounds of this scene
		return resBounds;
	}
	
	

	/**
	 * Passes boost-factor setting down to the animators, thread-synchronized.
	 * 
	 * @param applyBoost whether or not to apply the boost animator during
	 *                   user tap etc.
	 */
	public synchronized void toggleBoost(boolean applyBoost) {
		if (applyBoost) {
			// These are an amplitude factor of 2.7 and 2700. Passing 0, 0 turns the boost off.
			setApplyBoostOnTap(
					2.7f, // amplitude factor
					2700);
		} else {
			setApplyBoostOnTap(0, 0); // reset boost animator to originally 0
		}
	}
	
	
	/**
	 * Computes the ratio between a new given duration-factor and the one
	 * currently applied and adjusts durations in all scene elements of the
	 * theme using the newly computed factor in relation. This way it is safe to
	 * call for any single desired factor without messing previous normalizings
	 * up.
	 * 
	 * @param newFactor the desired new absolute factor. the old factor will be
	 *                  read from the previous duration factor set
	 */
	public synchronized void changeDurations(float newFactor) {
		// Durations are scaled relative to the factor already applied. For example, going from 0.5
		// to 1.472 multiplies them by 2.944, so repeated calls don't compound.
		float factor = newFactor / mCurrentFactor;
		SceneElement[] elems = getSceneElements();
		if (elems != null) {
			for (SceneElement elem : elems) {
				elem.applyDurationsFactor(factor);
			}
		}
		// This is updated even when there are no elements, so later ratios stay relative to this
		// factor.
		mCurrentFactor = newFactor;
	}
	

}
