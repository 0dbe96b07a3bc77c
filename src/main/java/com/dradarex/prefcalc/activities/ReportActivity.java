/*
 * Shows six fixed text messages from string resources under a title, and on each resume applies
 * the full-screen choice stored in the shared "fullScreen" preference, which other screens can
 * change while this one is in the background.
 */
package com.dradarex.prefcalc.activities;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.WindowManager;
import android.widget.TextView;

import com.dradarex.prefcalc.R;

public class ReportActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_activity);
		setTitle(getString(R.string.algoritm_text));
		TextView firsStepMessage = (TextView) findViewById(R.id.first_step_message);
		TextView secondStepMessage = (TextView) findViewById(R.id.second_step_message);
		TextView thirdStepMessage = (TextView) findViewById(R.id.third_step_message);
		TextView fourthStepMessage = (TextView) findViewById(R.id.fourth_step_message);
		TextView fifthStepMessage = (TextView) findViewById(R.id.fifth_step_message);
		TextView sixthStepMessage = (TextView) findViewById(R.id.sixth_step_message);
		// Each view is cleared and then the resource text is appended, which leaves it showing
		// just that resource string.
		firsStepMessage.setText("");
		firsStepMessage.append(getString(R.string.first_step_message));
		secondStepMessage.setText("");
		secondStepMessage.append(getString(R.string.second_step_message));
		thirdStepMessage.setText("");
		thirdStepMessage.append(getString(R.string.third_step_message));
		fourthStepMessage.setText("");
		fourthStepMessage.append(getString(R.string.fourth_step_message));
		fifthStepMessage.setText("");
		fifthStepMessage.append(getString(R.string.fifth_step_message));
		sixthStepMessage.setText("");
		sixthStepMessage.append(getString(R.string.sixth_step_message));
	}
	
	@Override
	protected void onResume() {
		// Runs on every resume, not only on creation, so a full-screen toggle made on another
		// screen takes effect when the user returns here.
		fullScreenSync();
		super.onResume();
	} //onResume
	
	public boolean fullScreenSync() {
		SharedPreferences mSp = PreferenceManager.getDefaultSharedPreferences(this);
		// With no stored value the screen defaults to full screen; the changed flags take effect
		// only once the attributes are passed back through setAttributes.
		boolean isFullScreen = mSp.getBoolean("fullScreen", true);
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		if (isFullScreen){
			attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		} else {
			attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
		}
		getWindow().setAttributes(attrs);
		return isFullScreen;
	} //fullScreenSync
}
