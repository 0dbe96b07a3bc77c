/*
 * Shows the preference screen from an XML resource, keeps each list and text preference's summary
 * showing its current value, and opens separate screens for the time threshold and the algorithm
 * description. Summaries are filled once on creation by walking categories recursively, then
 * refreshed through a change listener that is registered only between onResume and onPause.
 * Full-screen state lives in the shared "fullScreen" preference, which is read on each resume and
 * flipped by fullScreenChange.
 */
package com.dradarex.prefcalc.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.WindowManager;

import com.dradarex.prefcalc.R;

public class SettingsActivity extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener {

	private Preference mTimeThreshold;
	private Preference mAlgoritm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
		// Fills in default values from the same XML without overwriting choices the user already
		// made, so the summaries below show real values.
		PreferenceManager.setDefaultValues(this, R.xml.settings, false);
		for (int i = 0; i < getPreferenceScreen().getPreferenceCount(); i++) {
			Preference preference = getPreferenceScreen().getPreference(i);
			initSummary(preference);
		}
		mTimeThreshold = findPreference("time_threshold");
		mTimeThreshold.setOnPreferenceClickListener(this);
		mAlgoritm = findPreference("algoritm");
		mAlgoritm.setOnPreferenceClickListener(this);
	}

	private void initSummary(Preference p) {
		if (p instanceof PreferenceCategory) {
			PreferenceCategory pCat = (PreferenceCategory) p;
			for (int i = 0; i < pCat.getPreferenceCount(); i++) {
				initSummary(pCat.getPreference(i));
			}
		} else {
			updatePrefSummary(p);
		}
	}

	private void updatePrefSummary(Preference p) {
		if (p instanceof ListPreference) {
			ListPreference listPref = (ListPreference) p;
			p.setSummary(listPref.getEntry());
			// For the player-count list, the third player preference is enabled only while the
			// chosen entry equals the second item of playersNumArray; any other count disables it.
			if (listPref.getKey().equals("playersNumPref")) {
				findPreference("player3Pref").setEnabled(listPref.getEntry().equals(getResources().getStringArray(R.array.playersNumArray)[1]));
			}
		}
		if (p instanceof EditTextPreference) {
			EditTextPreference editTextPref = (EditTextPreference) p;
			p.setSummary(editTextPref.getText());
		}
	}

	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// A changed key with no preference on this screen gives null, which fails both instanceof
		// tests, so nothing is updated.
		updatePrefSummary(findPreference(key));
	}

	public boolean onPreferenceClick(Preference preference) {
		Log.v("SystemSetting", "preference is clicked");
		Log.v("Key_SystemSetting", preference.getKey());
		if (preference.getKey().equals("time_threshold")) {
			Intent intent = new Intent(this, TimeThresholdActivity.class);
			startActivity(intent);
		} else if (preference.getKey().equals("algoritm")) {
			Intent intent = new Intent(this, ReportActivity.class);
			startActivity(intent);
		}
		// Returning true tells the framework the click is handled.
		return true;
	}

	@Override
	protected void onResume() {
		fullScreenSync();
		super.onResume();
		// Registering here and unregistering in onPause means changes made while another screen is
		// in front, such as the threshold screen, do not reach this listener.
		getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
	}

	public boolean fullScreenChange() {
		SharedPreferences mSp = PreferenceManager.getDefaultSharedPreferences(this);
		boolean isFullScreen = mSp.getBoolean("fullScreen", true);
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		if (isFullScreen) {
			// Toggles the state: a stored true clears the flag and stores false, and the reverse;
			// the returned value is the state before the toggle.
			attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
			mSp.edit().putBoolean("fullScreen", false).commit();
		} else {
			attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			mSp.edit().putBoolean("fullScreen", true).commit();
		}
		getWindow().setAttributes(attrs);
		return isFullScreen;
	}

	public boolean fullScreenSync() {
		SharedPreferences mSp = PreferenceManager.getDefaultSharedPreferences(this);
		boolean isFullScreen = mSp.getBoolean("fullScreen", true);
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		if (isFullScreen) {
			attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		} else {
			attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
		}
		getWindow().setAttributes(attrs);
		return isFullScreen;
	}
}
