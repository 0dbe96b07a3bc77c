package com.dradarex.prefcalc;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Fills a gap of the host: Robolectric's showDialog calls onPrepareDialog before the dialog's
 * views exist and never again when it is shown once more. Here Android's own showDialog runs.
 */
@Implements(Activity.class)
public class ShadowManagedDialogActivity extends ShadowActivity {
	@RealObject
	private Activity activity;

	@Implementation
	@Override
	protected boolean showDialog(int id, Bundle args) {
		return reflector(AndroidActivity.class, activity).showDialog(id, args);
	}

	@ForType(Activity.class)
	interface AndroidActivity {
		@Direct
		boolean showDialog(int id, Bundle args);
	}
}
