/*
 * Checks the settings screen opened from the sheet's options menu. Each test builds PuliaActivity,
 * clicks the options item and builds SettingsActivity from the intent it fires. Tests then read
 * preference summaries and follow preference clicks to ReportActivity and TimeThresholdActivity,
 * built from the intents those clicks start. They check views, the default shared preferences and
 * SettingsManager's threshold.
 */
package com.dradarex.prefcalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dradarex.prefcalc.activities.ReportActivity;
import com.dradarex.prefcalc.activities.SettingsActivity;
import com.dradarex.prefcalc.activities.TimeThresholdActivity;
import com.dradarex.prefcalc.utils.SettingsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private SettingsActivity settings;

	@Before
	public void openSettingsFromTheSheet() {
		PuliaActivity sheet = Robolectric.buildActivity(PuliaActivity.class).setup().get();
		// The first start already launches settings, so that intent is dropped and the next one
		// read is the menu's.
		shadowOf(sheet).getNextStartedActivity();
		shadowOf(sheet).clickMenuItem(R.id.options);
		Intent intent = shadowOf(sheet).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
		settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
	}

	private String summary(String key) {
		// String.valueOf turns a null summary into "null" instead of throwing.
		return String.valueOf(settings.findPreference(key).getSummary());
	}

	@Test
	public void summariesShowValuesAndFourthNameFollowsPlayerCount() {
		assertEquals("4", summary("playersNumPref"));
		assertEquals("Leningrad", summary("conventionPref"));
		assertEquals("1.0", summary("ratePref"));
		assertEquals("10", summary("endPref"));
		// With four players the fourth name is editable; setting the count to 3 disables it, and
		// each summary follows its value.
		assertTrue(settings.findPreference("player3Pref").isEnabled());

		((ListPreference) settings.findPreference("playersNumPref")).setValue("3");
		((ListPreference) settings.findPreference("conventionPref")).setValue("1");
		((EditTextPreference) settings.findPreference("player1Pref")).setText("Bea");
		assertEquals("3", summary("playersNumPref"));
		assertFalse(settings.findPreference("player3Pref").isEnabled());
		assertEquals("Sochi", summary("conventionPref"));
		assertEquals("Bea", summary("player1Pref"));
	}

	@Test
	public void algorithmTellsSixSteps() {
		// onPreferenceClick is called directly; the report it starts has six step texts, numbered
		// "1. " to "6. ".
		settings.onPreferenceClick(settings.findPreference("algoritm"));
		Intent intent = shadowOf(settings).getNextStartedActivity();
		assertEquals(ReportActivity.class.getName(), intent.getComponent().getClassName());
		ReportActivity report = Robolectric.buildActivity(ReportActivity.class, intent).setup().get();
		assertEquals("How final scores are counted", report.getTitle().toString());
		int[] ids = {R.id.first_step_message, R.id.second_step_message, R.id.third_step_message,
				R.id.fourth_step_message, R.id.fifth_step_message, R.id.sixth_step_message};
		for (int i = 0; i < ids.length; i++) {
			String step = ((TextView) report.findViewById(ids[i])).getText().toString();
			assertTrue(step, step.startsWith((i + 1) + ". "));
		}
	}

	@Test
	public void thresholdFieldSliderAndDefault() {
		settings.onPreferenceClick(settings.findPreference("time_threshold"));
		Intent intent = shadowOf(settings).getNextStartedActivity();
		TimeThresholdActivity screen = Robolectric.buildActivity(TimeThresholdActivity.class, intent).setup().get();
		EditText field = (EditText) screen.findViewById(R.id.time_threshold);
		SeekBar slider = (SeekBar) screen.findViewById(R.id.time_threshold_seekbar);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(screen);
		// The field starts at DEFAULT_TIME_THRESHOLD, 170, and the slider's maximum is 2000.
		assertEquals("170", field.getText().toString());
		assertEquals(2000, slider.getMax());

		// Typing a number moves the slider and stores it under "threshold" and in SettingsManager,
		// with no looper run needed.
		field.setText("500");
		assertEquals(500, slider.getProgress());
		assertEquals(500, prefs.getInt("threshold", 0));
		assertEquals(500, SettingsManager.getTimeThreshold());

		// An empty field changes nothing, and 99999999999, too long for int, puts the last stored
		// 500 back.
		field.setText("");
		assertEquals("an empty field is left alone", 500, prefs.getInt("threshold", 0));
		field.setText("99999999999");
		assertEquals("an unparsable field reverts", "500", field.getText().toString());

		slider.setProgress(800);
		assertEquals("800", field.getText().toString());
		assertEquals(800, SettingsManager.getTimeThreshold());

		// The default button resets field, slider, stored value and manager to 170 together.
		screen.findViewById(R.id.default_time_threshold).performClick();
		assertEquals("170", field.getText().toString());
		assertEquals(170, slider.getProgress());
		assertEquals(170, prefs.getInt("threshold", 0));
		assertEquals(170, SettingsManager.getTimeThreshold());
	}
}
