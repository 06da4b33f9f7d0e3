package com.minevel.Main;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;

/**
 * Base of the app's activities: records the display's size and orientation each time one is
 * created.
 */
public class BaseActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// In pixels, read afresh each time an activity is created.
		GlobalSettings.mainWidth = metrics.widthPixels;
		GlobalSettings.mainHeight = metrics.heightPixels;
		// A square screen counts as portrait.
		GlobalSettings.currentOrientationIsLandscape = metrics.widthPixels > metrics.heightPixels;
	}
}
