package com.dradarex.prefcalc.seismic;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;

import com.dradarex.prefcalc.utils.SettingsManager;

/**
 * Listens to the accelerometer while resumed and reports shakes.
 */
public class ShakeListener implements SensorEventListener {
	public interface OnShakeListener {
		void onShake();
	}

	// An acceleration above this many times gravity counts as a shake.
	private static final float SHAKE_FORCE = 2.0f;
	private final SensorManager mSensorManager;
	private OnShakeListener mShakeListener;
	private long mLastShake;

	public ShakeListener(Context context) {
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		// The threshold that TimeThresholdActivity stored applies from the start.
		SettingsManager.getInstance().setTimeThreshold(PreferenceManager.getDefaultSharedPreferences(context)
				.getInt("threshold", SettingsManager.DEFAULT_TIME_THRESHOLD));
	}

	public void setOnShakeListener(OnShakeListener listener) {
		mShakeListener = listener;
	}

	public void resume() {
		Sensor accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (accelerometer != null)
			mSensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
	}

	/**
	 * Safe to call again when already paused.
	 */
	public void pause() {
		mSensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0], y = event.values[1], z = event.values[2];
		float force = (float) Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;
		if (force < SHAKE_FORCE) return;
		// Every strong reading moves the mark, so readings closer together than the threshold
		// make one shake.
		long now = event.timestamp / 1000000;
		boolean newShake = now - mLastShake >= SettingsManager.getTimeThreshold();
		mLastShake = now;
		if (newShake && mShakeListener != null) mShakeListener.onShake();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
