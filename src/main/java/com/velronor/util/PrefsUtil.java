/*
 * Reads the sound flag and the palette choice from the default shared preferences and maps a
 * palette index to its colour resource.
 */
package com.velronor.util;

import android.content.Context;
import android.preference.PreferenceManager;

import com.velronor.R;

/**
 * Reads the settings that SttngsActivity saves in the default shared preferences.
 */
public final class PrefsUtil {

    private static final String[] PALETTE_NAMES = {"Night", "Ocean", "Forest", "Plum"};
    /**
     * Same order as PALETTE_NAMES, so one index picks both a name and its colour.
     */
    private static final int[] PALETTES = {R.color.palette_night, R.color.palette_ocean,
            R.color.palette_forest, R.color.palette_plum};

    private PrefsUtil() {
    }

    public static boolean getSoundOnOffPref(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("sound_pref", false);
    }

    public static String[] getPaletteNamesArray() {
        return PALETTE_NAMES;
    }

    /**
     * The background of the palette saved under "palette", by its index in the names array.
     */
    public static int getPaletteResource(Context context) {
        // Index 0, Night, applies when nothing is saved; a stored index outside 0 to 3 makes the
        // array access throw.
        return PALETTES[PreferenceManager.getDefaultSharedPreferences(context).getInt("palette", 0)];
    }
}
