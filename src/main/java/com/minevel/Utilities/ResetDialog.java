package com.minevel.Utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.minevel.Main.GlobalSettings;

/**
 * Asks whether to reset the app. Reset clears the stored form data and the image cache and starts
 * the app again from SplashScreenDelegate.
 */
public class ResetDialog extends AlertDialog {

	public ResetDialog(final Activity activity) {
		super(activity);
		setMessage("Reset the app? Everything it has stored is cleared.");
		setButton(BUTTON_POSITIVE, "Reset", new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// commit writes synchronously, so the data is gone before the restart.
				GlobalSettings.sharedPreferences.edit().clear().commit();
				ImageUtilities.clearCache();
				Intent intent = new Intent(activity, SplashScreenDelegate.class);
				// CLEAR_TASK with NEW_TASK drops every activity of the task, so no old screen
				// survives the reset.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				activity.startActivity(intent);
				activity.finish();
			}
		});
		setButton(BUTTON_NEGATIVE, "Cancel", (OnClickListener) null);
	}
}
