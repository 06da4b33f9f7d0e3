package com.minevel.Utilities;

import android.os.Bundle;

import com.minevel.Main.BaseActivity;
import com.minevel.Main.GlobalSettings;

/**
 * The launcher: opens the start view of the settings in MainActivity, then finishes.
 */
public class SplashScreenDelegate extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GlobalSettings.splashActivity = this;
		// The start view is read from the assets, on the main thread.
		startActivity(UtilitiesClass.getIntentForView(this, UtilitiesClass.loadView(this, GlobalSettings.startView, true)));
		// Finished so that Back does not return to the launcher.
		finish();
	}
}
