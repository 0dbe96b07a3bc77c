/*
 * Lets the user edit one time threshold through a text field and a seekbar, keeping both, the
 * SettingsManager instance and the "threshold" preference in step, with a button that restores
 * SettingsManager.DEFAULT_TIME_THRESHOLD. Typing drives the seekbar and moving the seekbar
 * rewrites the text, so each listener's updates feed into the other. Listeners are attached only
 * after the initial values are set, so startup does not trigger them.
 */
package com.dradarex.prefcalc.activities;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;

import com.dradarex.prefcalc.R;
import com.dradarex.prefcalc.utils.SettingsManager;

public class TimeThresholdActivity extends Activity {
	EditText etTimeThreshold;
	SeekBar thresholdSeekbar;
	Button defBtn;
	private SharedPreferences mSp;
	private SharedPreferences.Editor mEditor;
	private SettingsManager settings;
	/**
	 * SeekBar.setProgress clamps to 0..MAX_OFFSET, and typed values are stored as clamped there.
	 */
	private static int MAX_OFFSET = 2000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.time_threshold_dialog);
		setTitle(getString(R.string.telephone));

		mSp = PreferenceManager.getDefaultSharedPreferences(this);
		mEditor = mSp.edit();
		settings = SettingsManager.getInstance();

		etTimeThreshold = (EditText) findViewById(R.id.time_threshold);
		// The default threshold is used wherever none is stored and on reset.
		etTimeThreshold.setText(String.format("%d",
				mSp.getInt("threshold", SettingsManager.DEFAULT_TIME_THRESHOLD)));
		etTimeThreshold.setSelection(etTimeThreshold.getText().length());
		// The watcher uses thresholdSeekbar, which is assigned only further down; this works only
		// because the initial text was set before the watcher was attached, so it cannot fire
		// earlier.
		etTimeThreshold.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Empty input is skipped, so clearing the field leaves the seekbar,
				// SettingsManager and stored value at their last numbers.
				if (TextUtils.isEmpty(s)) {
					/* empty text is ignored */
				} else {
					try {
						thresholdSeekbar.setProgress(Integer.parseInt(s.toString()));
						// The clamped progress, not the typed number, is stored: typing 2500 gives
						// progress 2000, and typing -5 gives 0.
						settings.setTimeThreshold(thresholdSeekbar.getProgress());
						mEditor.putInt("threshold",
								thresholdSeekbar.getProgress()).commit();
					} catch (NumberFormatException e) {
						// Text that does not parse as an int, such as a lone minus sign or a
						// number beyond int range, is replaced by the stored threshold.
						etTimeThreshold.setText(String.valueOf(mSp.getInt("threshold", SettingsManager.DEFAULT_TIME_THRESHOLD)));
						etTimeThreshold.setSelection(etTimeThreshold.getText()
								.length());
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		thresholdSeekbar = (SeekBar) findViewById(R.id.time_threshold_seekbar);
		// The maximum must be set before the progress, or a stored value above the default maximum
		// of 100 would be clamped to 100.
		thresholdSeekbar.setMax(MAX_OFFSET);
		thresholdSeekbar.setProgress(mSp.getInt("threshold", SettingsManager.DEFAULT_TIME_THRESHOLD));
		thresholdSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The preference is written once when the drag ends, while SettingsManager and the
				// text field follow every progress step below.
				mEditor.putInt("threshold", seekBar.getProgress()).commit();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				settings.setTimeThreshold(progress);
				// Writing the field here fires the text watcher above, which sets the seekbar
				// progress again.
				etTimeThreshold.setText(String.format("%d", SettingsManager.getTimeThreshold()));
				etTimeThreshold.setSelection(etTimeThreshold.getText().length());
			}
		});

		defBtn = (Button) findViewById(R.id.default_time_threshold);
		defBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onClickImageButton(v);
			}
		});
	}

	/**
	 * A reset writes the default threshold to preferences, SettingsManager, the field and the
	 * seekbar together.
	 */
	public void onClickImageButton(View view) {
		if (view.getId() == R.id.default_time_threshold) {
			mEditor.putInt("threshold", SettingsManager.DEFAULT_TIME_THRESHOLD).commit();
			settings.setTimeThreshold(SettingsManager.DEFAULT_TIME_THRESHOLD);
			etTimeThreshold.setText(String.valueOf(SettingsManager.DEFAULT_TIME_THRESHOLD));
			etTimeThreshold.setSelection(etTimeThreshold.getText().length());
			thresholdSeekbar.setProgress(SettingsManager.DEFAULT_TIME_THRESHOLD);
		}
	}

	@Override
	protected void onResume() {
		fullScreenSync();
		super.onResume();
	} // onResume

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
	} // fullScreenSync

}
