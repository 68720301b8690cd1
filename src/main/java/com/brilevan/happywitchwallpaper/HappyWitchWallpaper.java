/*
 * Runs the live wallpaper: it registers two theme packs served by one factory, opens
 * HappyWitchPreferencesActivity for settings and forwards setting changes to the active themes.
 * The factory builds a HappyWitchTheme for theme01 through theme12, a plain RinkCharactersTheme
 * for any other resource, and loads scale rules from XML. After the base class handles a
 * preference change, the snow key goes to the active theme at pack index 0, the speed and
 * acceleration keys go to the one at index 1, and each is ignored when no theme is active.
 */
package com.brilevan.happywitchwallpaper;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.brilevan.clockwallpaperlib.SevenArtWallpaper;
import com.brilevan.rinkcommonhelpers.MovementSpeedExtender;
import com.brilevan.rinkcommonhelpers.RinkCharactersTheme;
import com.brilevan.rinkcommonhelpers.ToggleAccelerationExtender;
import com.brilevan.sevenartlib.ScaleRules;
import com.brilevan.sevenartlib.Theme;
import com.brilevan.sevenartlib.ThemeFactory;
import com.brilevan.sevenartlib.ThemePackReader;
import com.brilevan.sevenartlib.inscene.InteractiveSceneTheme;

import java.util.LinkedHashMap;

public class HappyWitchWallpaper extends SevenArtWallpaper {

    /**
     * Indices passed to getActiveTheme, in the same order the packs are put into the map in
     * registerThemePacks.
     */
    private static final int BACKGROUND_PACK_IDX = 0;
    private static final int CHARACTER_PACK_IDX = 1;

    @Override
    protected String getProjectId() {
        return null;
    }

    @Override
    protected Intent createOpenPrefsIntent() {
        return new Intent(this, HappyWitchPreferencesActivity.class);
    }

    @Override
    protected LinkedHashMap<Integer, ThemeFactory> registerThemePacks() {

        LinkedHashMap<Integer, ThemeFactory> result
                = new LinkedHashMap<Integer, ThemeFactory>();

        SkatingRinkFactory skatingRinkFactory
                = new SkatingRinkFactory();
        // LinkedHashMap keeps insertion order, so default_pack comes before character_pack; both
        // share one stateless factory.
        result.put(R.xml.default_pack, skatingRinkFactory);
        result.put(R.xml.character_pack, skatingRinkFactory);

        return result;
    }

    @Override
    public void onSharedPreferenceChanged(
            SharedPreferences sharedPreferences, String key) {
        super.onSharedPreferenceChanged(sharedPreferences, key);

        if (key.equals("enable_snow")) {
            // The cast requires the active theme at index 0 to be a HappyWitchTheme, which the
            // factory creates only for theme01 to theme12.
            HappyWitchTheme theme = (HappyWitchTheme) getThemeGroup().getActiveTheme(BACKGROUND_PACK_IDX);
            if (theme == null) {
                return;
            }

            // A missing value counts as enabled here.
            theme.toggleSnow(sharedPreferences.getBoolean("enable_snow", true));

        } else if (key.equals(MovementSpeedExtender.KEY_MOVEMENT_SPEED_FACTOR)) {
            RinkCharactersTheme theme = (RinkCharactersTheme) getThemeGroup().getActiveTheme(CHARACTER_PACK_IDX);
            if (theme == null) {
                return;
            }
            // A missing value falls back to 1f, and the factor is passed on unchanged.
            float speedFactor = sharedPreferences.getFloat(MovementSpeedExtender.KEY_MOVEMENT_SPEED_FACTOR, 1f);
            theme.changeDurations(speedFactor);
            Math.round(speedFactor * 1000f);

        } else if (key.equals(ToggleAccelerationExtender.KEY_BOOST_ENABLED)) {
           RinkCharactersTheme theme = (RinkCharactersTheme) getThemeGroup().getActiveTheme(CHARACTER_PACK_IDX);
            if (theme == null) {
                return;
            }
            // A missing value counts as enabled.
            theme.toggleBoost(
                    sharedPreferences.getBoolean(ToggleAccelerationExtender.KEY_BOOST_ENABLED, true));

        }

    }

    /**
     * Chooses the theme class by exact resource id and enables bottom drawing on every theme it
     * creates.
     */
    private class SkatingRinkFactory implements ThemeFactory {

        @Override
        public Theme create(ThemePackReader.ThemeResource theme) {
            // For example, R.xml.theme05 yields a HappyWitchTheme with snow, while
            // R.xml.ch_theme01 falls through to a plain RinkCharactersTheme.
            if (theme.resId == R.xml.theme01
                    || theme.resId == R.xml.theme02
                    || theme.resId == R.xml.theme03
                    || theme.resId == R.xml.theme04
                    || theme.resId == R.xml.theme05
                    || theme.resId == R.xml.theme06
                    || theme.resId == R.xml.theme07
                    || theme.resId == R.xml.theme08
                    || theme.resId == R.xml.theme09
                    || theme.resId == R.xml.theme10
                    || theme.resId == R.xml.theme11
                    || theme.resId == R.xml.theme12) {
                InteractiveSceneTheme newTheme
                        = new HappyWitchTheme(theme.resId);
                newTheme.setDrawFromBottomEnabled(true);
                return newTheme;
            }
            RinkCharactersTheme newTheme = new RinkCharactersTheme(theme.resId);
            newTheme.setDrawFromBottomEnabled(true);
            return newTheme;
        }

        @Override
        public ScaleRules createScaleRules(Resources res) {
            // A new rule set is read from R.xml.scale_rules on each call.
            ScaleRules rules = new ScaleRules();
            rules.add(res, R.xml.scale_rules);
            return rules;
        }

    }

}
