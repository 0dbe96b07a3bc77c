/*
 * Drives PuliaActivity under Robolectric as a user would and checks the results. Tests tap
 * PuliaView cells, type into dialogs and press their buttons, click menu items, edit default
 * shared preferences, send accelerometer events and step the lifecycle, then check scores, titles,
 * toasts, started intents, preferences and files. All helpers share the controller, activity and
 * view fields, which start replaces, so after restart they work on the new activity. Clicking
 * helpers run the main looper until idle before returning, and dialog helpers return
 * ShadowAlertDialog's latest dialog, which is a new one when a button opens another.
 */
package com.dradarex.prefcalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ActivityChooserModel;
import android.widget.ShareActionProvider;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;
import com.dradarex.prefcalc.activities.ReportActivity;
import com.dradarex.prefcalc.activities.SettingsActivity;
import com.dradarex.prefcalc.utils.SettingsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PuliaActivityTest {
	private ActivityController<PuliaActivity> controller;
	private PuliaActivity activity;
	private PuliaView view;
	/**
	 * Running sensor clock in milliseconds: shake adds each gap to it and stamps the event in
	 * nanoseconds, which ShakeListener divides back to milliseconds.
	 */
	private long sensorMillis;

	@Before
	public void startApp() {
		start();
	}

	private void start() {
		// setup runs create, start and resume and makes the activity visible, so first-start work
		// has happened before any test body.
		controller = Robolectric.buildActivity(PuliaActivity.class).setup();
		activity = controller.get();
		view = (PuliaView) activity.findViewById(R.id.pulia);
	}

	private void restart() {
		// Destroys the activity and builds a new one, so anything a test expects to survive must
		// have been written to preferences or files.
		controller.pause().stop().destroy();
		start();
	}

	/** Home and back again: onPause, onStop, then onRestart, onStart and onResume. */
	private void comeBack() {
		controller.pause().stop().restart().start().resume();
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Score score(int player, int index) {
		// The index picks a column of the player's sheet; the dialog titles below show 0 is the
		// mountain, 1 the pool, and 2 and up whists against other players.
		return activity.mPlayers.get(player).Scores.get(index);
	}

	private AlertDialog tap(int player, int index) {
		Score cell = score(player, index);
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, cell.TextX, cell.TextY, 0));
		idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void type(AlertDialog dialog, String text) {
		((TextView) dialog.findViewById(R.id.valueText)).setText(text);
	}

	private AlertDialog press(AlertDialog dialog, int button) {
		// Returns the latest dialog rather than the pressed one, because Next opens the following
		// cell in a new dialog and saving may open an overwrite question.
		dialog.getButton(button).performClick();
		idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void menu(int id) {
		shadowOf(activity).clickMenuItem(id);
		idle();
	}

	private Menu preparedMenu() {
		// The menu is built and prepared by hand so that titles set in onPrepareOptionsMenu can be
		// read.
		Menu menu = new MenuBuilder(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		return menu;
	}

	private String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void firstStartShowsSheetSettingsHintAndWelcome() {
		assertEquals(4, activity.mPlayersCount);
		assertEquals("10", ((TextView) activity.findViewById(R.id.score_button)).getText().toString());
		assertEquals("Leningrad, rate 1.0", activity.getTitle().toString());
		assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals(activity.getString(R.string.fill_prefs), toast());
		DialogFragment welcome = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
		assertTrue(welcome.getDialog().isShowing());
		String version = ((TextView) welcome.getDialog().findViewById(R.id.textVersion)).getText().toString();
		assertEquals("Version 1.0", version);

		((AlertDialog) welcome.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		// The negative button committed showAbout as false, so the new activity shows no welcome
		// dialog and, no longer on its first start, opens no settings.
		restart();
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("dialog"));
		assertNull("settings open on the first start only", shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void tapOpensTitledPrefilledDialogAndOkStores() {
		// The value is set before the tap so the field can be checked for it; the cell is Edited
		// while its dialog is open and goes back to Normal once stored.
		score(0, 2).Value = 7;
		AlertDialog dialog = tap(0, 2);
		assertEquals(Score.ScoreType.Edited, score(0, 2).Type);
		assertEquals("Whists East - South", shadowOf(dialog).getTitle().toString());
		assertEquals("7", ((TextView) dialog.findViewById(R.id.valueText)).getText().toString());
		type(dialog, "12");
		// BUTTON_NEUTRAL is OK: it stores 12, closes the dialog, and the final score already
		// follows it.
		press(dialog, DialogInterface.BUTTON_NEUTRAL);
		assertEquals(12, score(0, 2).Value);
		assertEquals(Score.ScoreType.Normal, score(0, 2).Type);
		assertEquals(12, activity.mPlayers.get(0).FinalScore.Value);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void editDialogCancelEmptyAndMountainSign() {
		score(1, 1).Value = 5;
		AlertDialog dialog = tap(1, 1);
		assertEquals("Pool South", shadowOf(dialog).getTitle().toString());
		type(dialog, "9");
		press(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertEquals("cancel stores nothing", 5, score(1, 1).Value);

		dialog = tap(1, 1);
		type(dialog, "");
		press(dialog, DialogInterface.BUTTON_NEUTRAL);
		assertEquals("an empty field stores 0", 0, score(1, 1).Value);

		score(3, 0).Value = 4;
		dialog = tap(3, 0);
		assertEquals("Mountain North", shadowOf(dialog).getTitle().toString());
		TextView field = (TextView) dialog.findViewById(R.id.valueText);
		assertTrue((field.getInputType() & android.text.InputType.TYPE_NUMBER_FLAG_SIGNED) != 0);
		type(dialog, "-1");
		press(dialog, DialogInterface.BUTTON_NEUTRAL);
		assertEquals("-1 leaves the value as it was", 4, score(3, 0).Value);
		dialog = tap(3, 0);
		type(dialog, "-3");
		press(dialog, DialogInterface.BUTTON_NEUTRAL);
		assertEquals(-3, score(3, 0).Value);
		dialog = tap(3, 0);
		type(dialog, "-");
		press(dialog, DialogInterface.BUTTON_NEUTRAL);
		assertEquals("a lone minus leaves the value as it was", -3, score(3, 0).Value);
	}

	@Test
	public void nextStoresAndOpensFollowingCell() {
		// BUTTON_POSITIVE is Next: it stores the value and opens the player's following cell,
		// whose indexes the view keeps in mClickedPlayer and mClickedScore.
		AlertDialog dialog = tap(1, 2);
		type(dialog, "3");
		dialog = press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals(3, score(1, 2).Value);
		assertEquals(1, view.mClickedPlayer);
		assertEquals("four players: opposite whists follow", 3, view.mClickedScore);
		assertTrue(dialog.isShowing());
		assertEquals("Whists South - North", shadowOf(dialog).getTitle().toString());

		// Two more Nexts go from index 3 to 4, then past the player's last cell.
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		dialog = press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("after the last cell the next player's mountain", 2, view.mClickedPlayer);
		assertEquals(0, view.mClickedScore);
		press(dialog, DialogInterface.BUTTON_NEGATIVE);

		activity.mPlayersCount = 3;
		view.ajustDrawParameters();
		dialog = press(tap(2, 2), DialogInterface.BUTTON_POSITIVE);
		assertEquals("three players skip the opposite whists", 4, view.mClickedScore);
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals("the last player wraps to the first", 0, view.mClickedPlayer);
		assertEquals(0, view.mClickedScore);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The overflowing number is dropped, yet Next still moves on to index 1.
		type(dialog, "99999999999");
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals("a number too long for int is not stored", 0, score(0, 0).Value);
		assertEquals(1, view.mClickedScore);
	}

	@Test
	public void countScoreWithFourPlayers() {
		// The expected finals add up to zero: 179 - 94 - 45 - 40.
		score(0, 1).Value = 10;
		score(1, 0).Value = 4;
		score(0, 2).Value = 20;
		score(1, 4).Value = 6;
		score(0, 3).Value = 8;
		score(2, 3).Value = 3;
		activity.countScore();
		int[] expected = {179, -94, -45, -40};
		for (int i = 0; i < 4; i++) assertEquals(expected[i], activity.mPlayers.get(i).FinalScore.Value);
	}

	@Test
	public void countScoreWithThreePlayersConventionAndRate() {
		// Count, convention and rate are set straight on the activity; the finals again add up to
		// zero: 120 - 108 - 12.
		activity.mPlayersCount = 3;
		activity.mConvention = 1;
		activity.mRate = 2;
		score(0, 1).Value = 6;
		score(1, 0).Value = 3;
		score(0, 2).Value = 10;
		score(2, 4).Value = 4;
		score(0, 3).Value = 100;
		activity.countScore();
		int[] expected = {120, -108, -12};
		for (int i = 0; i < 3; i++) assertEquals(expected[i], activity.mPlayers.get(i).FinalScore.Value);
	}

	@Test
	public void scoreButtonAndShakeToggleFinalScores() {
		View button = activity.findViewById(R.id.score_button);
		button.performClick();
		assertTrue(view.mShowFinalScore);
		button.performClick();
		assertFalse(view.mShowFinalScore);

		// The accelerometer is added between pause and resume because ShakeListener registers only
		// in resume, and only if a default accelerometer exists.
		controller.pause();
		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		controller.resume();
		// Trace with the 170 ms default threshold. 30 along z is about 3.06 g, over SHAKE_FORCE 2.
		// At 1000 ms the gap from 0 is 1000, a new shake that turns final scores on, with a 100 ms
		// vibration. At 1100 the gap is 100: no flip, but the mark moves to 1100. At 1600 a 9.8
		// reading is under 1 g and returns before the mark. At 1800 the gap from 1100 is 700, so
		// scores flip back.
		shake(sensors, accelerometer, 1000);
		assertTrue(view.mShowFinalScore);
		assertEquals(100, shadowOf((android.os.Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		shake(sensors, accelerometer, 100);
		assertTrue("shakes closer than the threshold count as one", view.mShowFinalScore);
		shake(sensors, accelerometer, 9.8f);
		assertTrue("gravity alone is no shake", view.mShowFinalScore);
		shake(sensors, accelerometer, 200);
		assertFalse(view.mShowFinalScore);
	}

	private void shake(SensorManager sensors, Sensor accelerometer, long afterMillis) {
		shake(sensors, accelerometer, afterMillis, 30f);
	}

	private void shake(SensorManager sensors, Sensor accelerometer, float force) {
		shake(sensors, accelerometer, 500, force);
	}

	private void shake(SensorManager sensors, Sensor accelerometer, long afterMillis, float force) {
		sensorMillis += afterMillis;
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] {0, 0, force}).setTimestamp(sensorMillis * 1000000).build());
	}

	@Test
	public void storedThresholdAppliesAfterRestart() {
		// restart builds a new activity, and ShakeListener's constructor copies "threshold" from
		// the default preferences into SettingsManager's static field.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("threshold", 400).commit();
		restart();
		assertEquals(400, SettingsManager.getTimeThreshold());
	}

	@Test
	public void settingsChangesApplyOnTheSheet() {
		score(0, 1).Value = 5;
		// List and text preferences are stored as strings, so count, convention, rate and end go
		// in as strings; namesPref is a boolean.
		PreferenceManager.getDefaultSharedPreferences(activity).edit()
				.putString("playersNumPref", "3").putString("conventionPref", "1").putString("ratePref", "2")
				.putString("endPref", "20").putString("player0Pref", "Ann").putBoolean("namesPref", false).commit();
		comeBack();
		assertEquals(3, activity.mPlayersCount);
		assertEquals(3, activity.mPlayers.size());
		assertEquals("a new player count starts a new game", 0, score(0, 1).Value);
		assertEquals("Sochi, rate 2.0", activity.getTitle().toString());
		assertEquals("20", ((TextView) activity.findViewById(R.id.score_button)).getText().toString());
		assertEquals("Ann", activity.mPlayers.get(0).Name);
		assertFalse(view.mShowNames);
	}

	@Test
	public void saveOffersNameAndAsksBeforeOverwriting() {
		// Player 1's name is set so it appears in the suggested file name after a date-and-time
		// part.
		activity.mPlayers.get(1).Name = "Bob";
		menu(R.id.save);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String name = ((TextView) dialog.findViewById(R.id.valueText)).getText().toString();
		assertTrue(name, name.matches("\\d{4}-\\d\\d-\\d\\d-\\d\\d-\\d\\d-\\d\\d_Bob"));
		type(dialog, "game");
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.getFileStreamPath("game").exists());
		assertEquals("Game saved: game", toast());
		menu(R.id.save);
		// A file in the app's files directory can't have a path separator in its name, so saving
		// as "a/b" fails with a toast.
		type(ShadowAlertDialog.getLatestAlertDialog(), "a/b");
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("Could not save the game a/b", toast());

		score(0, 1).Value = 8;
		menu(R.id.save);
		type(ShadowAlertDialog.getLatestAlertDialog(), "game");
		// An existing name opens a confirmation; its negative button reopens the name dialog and
		// its positive one overwrites.
		AlertDialog overwrite = press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("A game named game is saved already. Overwrite it?", shadowOf(overwrite).getMessage().toString());
		AlertDialog back = press(overwrite, DialogInterface.BUTTON_NEGATIVE);
		assertTrue("cancel goes back to the name dialog", back.isShowing());
		assertNotNull(back.findViewById(R.id.valueText));
		type(back, "game");
		overwrite = press(back, DialogInterface.BUTTON_POSITIVE);
		press(overwrite, DialogInterface.BUTTON_POSITIVE);

		score(0, 1).Value = 0;
		// Only "game" was saved, because "a/b" failed, so it is item 0 of the load list.
		load(0);
		assertEquals("the overwritten game holds the new score", 8, score(0, 1).Value);
	}

	private void load(int which) {
		menu(R.id.load);
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(list).clickOnItem(which);
		idle();
	}

	@Test
	public void loadWithNoGamesSaysSo() {
		menu(R.id.load);
		assertEquals("No saved games", toast());
	}

	@Test
	public void loadedGameSurvivesComingBack() {
		PreferenceManager.getDefaultSharedPreferences(activity).edit()
				.putString("playersNumPref", "3").putString("player0Pref", "Ann").putString("endPref", "30").commit();
		comeBack();
		score(0, 0).Value = 6;
		menu(R.id.save);
		type(ShadowAlertDialog.getLatestAlertDialog(), "three");
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		PreferenceManager.getDefaultSharedPreferences(activity).edit()
				.putString("playersNumPref", "4").putString("player0Pref", "Zed").putString("endPref", "10").commit();
		comeBack();
		assertEquals(4, activity.mPlayersCount);

		// Loading writes the game's settings back to the preferences, as the last assertion shows.
		// Without that, coming back would reread four players, and a new player count starts a new
		// game.
		load(0);
		assertEquals(3, activity.mPlayersCount);
		comeBack();
		assertEquals(3, activity.mPlayersCount);
		assertEquals("Ann", activity.mPlayers.get(0).Name);
		assertEquals(6, score(0, 0).Value);
		assertEquals("30", ((TextView) activity.findViewById(R.id.score_button)).getText().toString());
		assertEquals("Ann", PreferenceManager.getDefaultSharedPreferences(activity).getString("player0Pref", null));
	}

	@Test
	public void resetZeroesAllScores() {
		score(0, 0).Value = 3;
		score(2, 4).Value = 9;
		menu(R.id.reset);
		for (Player p : activity.mPlayers) {
			for (Score s : p.Scores) assertEquals(0, s.Value);
			assertEquals(0, p.FinalScore.Value);
		}
	}

	@Test
	public void fullScreenToggleIsFollowedByEveryScreen() {
		// Full screen is on by default; the toggle stores false under "fullScreen", and screens
		// built afterwards read it.
		assertTrue(isFullScreen(activity));
		menu(R.id.fullscreen);
		assertFalse(isFullScreen(activity));
		assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("fullScreen", true));
		assertFalse(isFullScreen(Robolectric.buildActivity(ReportActivity.class).setup().get()));
		assertFalse(isFullScreen(Robolectric.buildActivity(SettingsActivity.class).setup().get()));
	}

	private static boolean isFullScreen(android.app.Activity screen) {
		return (screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
	}

	@Test
	public void bannerMenuFlipsModeAndTitle() {
		View banner = activity.findViewById(R.id.adView);
		// The item's title names the action it would take, so it reads "Banner off" while the
		// banner shows; turning the banner off stores 1 under "flag_admob".
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals("Banner off", preparedMenu().findItem(R.id.reklama).getTitle().toString());
		menu(R.id.reklama);
		assertEquals(View.GONE, banner.getVisibility());
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(activity).getInt("flag_admob", 0));
		assertEquals("Banner on", preparedMenu().findItem(R.id.reklama).getTitle().toString());
		menu(R.id.reklama);
		assertEquals(View.VISIBLE, banner.getVisibility());
	}

	@Test
	public void shareCarriesScreenshotInChooser() throws Exception {
		// The share intent is in place before any click: the chooser model under the activity's
		// history name holds it, with an openable screenshot in external images as the stream.
		MenuItem item = preparedMenu().findItem(R.id.share);
		assertTrue(item.getActionProvider() instanceof ShareActionProvider);
		Intent share = ActivityChooserModel.get(activity, ".sharecompat_" + PuliaActivity.class.getName()).getIntent();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
		assertTrue(image.toString(), image.toString().startsWith("content://media/external/images/media/"));
		assertTrue(activity.getContentResolver().openInputStream(image).read() >= 0);
	}

	@Test
	public void feedbackAndRateOpenMailAndStore() {
		// Takes the first launch's settings start off the queue, so the next started activity is
		// the one the menu item fires.
		shadowOf(activity).getNextStartedActivity();
		menu(R.id.feedback);
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:feedback@mail.example", mail.getDataString());
		assertEquals("Feedback v1.0", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		menu(R.id.rateback);
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertTrue(store.getDataString().contains("id=com.dradarex.prefcalc"));
	}

	@Test
	public void aboutShowsVersion() {
		menu(R.id.about);
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(about.isShowing());
		assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.textVersion)).getText().toString());
	}

	@Test
	public void backTwiceLeaves() {
		activity.onBackPressed();
		assertEquals("Press Back again to leave", toast());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void gameAndSettingsComeBackAfterRestart() {
		// Rate and screen mode change through comeBack, and the game is edited in memory; after
		// restart these must come back from what was written, prefs.dat among it.
		PreferenceManager.getDefaultSharedPreferences(activity).edit()
				.putString("ratePref", "3").putBoolean("screenmodePref", false).commit();
		comeBack();
		score(2, 1).Value = 14;
		activity.mPlayers.get(2).Name = "Cy";
		restart();
		assertEquals(14, score(2, 1).Value);
		assertEquals("Cy", activity.mPlayers.get(2).Name);
		assertEquals(3f, activity.mRate, 0f);
		assertFalse(view.mSideScreenMode);
		assertTrue(activity.getFileStreamPath("prefs.dat").exists());
	}
}
