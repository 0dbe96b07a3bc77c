/*
 * Builds the welcome dialog. It inflates the about layout, appends the package's version name to
 * the version label, and adds two buttons: OK only closes the dialog, and the other stores through
 * PreferencesManager that the dialog should not appear again.
 */
package com.dradarex.prefcalc.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.dradarex.prefcalc.R;
import com.dradarex.prefcalc.utils.PreferencesManager;

/**
 * Welcome dialog with the app's version, shown at start until the user turns it off.
 */
public class AboutDialog extends DialogFragment {
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View view = getActivity().getLayoutInflater().inflate(R.layout.about, null);
		try {
			// If the package manager can't find the package, the label keeps what the layout holds
			// and the dialog is still built.
			String version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
			((TextView) view.findViewById(R.id.textVersion)).setText(getString(R.string.version) + version);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.about_dialog_title)
				.setView(view)
				.setPositiveButton(R.string.button_ok, null)
				.setNegativeButton(R.string.dont_show_again, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// setShowAbout commits at once, so every later getShowAbout reads false.
						PreferencesManager.getInstance(getActivity()).setShowAbout(false);
					}
				})
				.create();
	}
}
