package com.dradarex.prefcalc;

import android.content.Context;
import android.os.Handler;
import android.os.UserHandle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Fills a gap of the host: Robolectric's package manager can't register package monitor callbacks,
 * which the share item's ShareActionProvider asks for on SDK 35. Here it registers none.
 */
@Implements(className = "com.android.internal.content.PackageMonitor", isInAndroidSdk = false)
public class ShadowPackageMonitor {
	@Implementation
	protected void register(Context context, UserHandle user, Handler handler) {
	}
}
