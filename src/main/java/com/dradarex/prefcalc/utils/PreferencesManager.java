package com.dradarex.prefcalc.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Flags kept in the default shared preferences.
 */
public class PreferencesManager {
	private static final String SHOW_ABOUT = "showAbout";
	private final SharedPreferences mPrefs;

	private PreferencesManager(Context context) {
		mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * A new manager each time, so it always reads the preferences of the given context.
	 */
	public static PreferencesManager getInstance(Context context) {
		return new PreferencesManager(context);
	}

	/**
	 * @return true until the user turns the welcome dialog off
	 */
	public boolean getShowAbout() {
		return mPrefs.getBoolean(SHOW_ABOUT, true);
	}

	public void setShowAbout(boolean showAbout) {
		mPrefs.edit().putBoolean(SHOW_ABOUT, showAbout).commit();
	}
}
