package com.dradarex.prefcalc.utils;

/**
 * Holds the shake time threshold in milliseconds: shakes closer together than this count as one.
 */
public class SettingsManager {
	public static final int DEFAULT_TIME_THRESHOLD = 170;
	private static SettingsManager sInstance;
	private static int sTimeThreshold = DEFAULT_TIME_THRESHOLD;

	public static synchronized SettingsManager getInstance() {
		if (sInstance == null) sInstance = new SettingsManager();
		return sInstance;
	}

	public void setTimeThreshold(int timeThreshold) {
		sTimeThreshold = timeThreshold;
	}

	public static int getTimeThreshold() {
		return sTimeThreshold;
	}
}
