package com.minevel.GenericViews;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.minevel.Main.GlobalSettings;

/**
 * Asks the scanner app for a code and shows the code it reads.
 */
public class CodescanViewController extends GenericViewController {

	TextView resultView;

	public CodescanViewController(Intent i) {
		super(i);
	}

	@Override
	public View initializeChild() {
		resultView = new TextView(parentActivity);
		resultView.setGravity(Gravity.CENTER);
		resultView.setTextSize(24);
		return resultView;
	}

	/**
	 * The result comes back to MainActivity under the request code appId + "0".
	 */
	@Override
	public void configureChild() {
		// Recorded before the scan starts; processResult is what shows the text that comes back.
		GlobalSettings.codeScanActivity = this;
		Intent intent = new Intent("com.google.zxing.client.android.SCAN");
		// appId + 0 appends a digit to the string, so an appId of "12" gives request code 120.
		// parseInt throws if the result is not a number.
		parentActivity.startActivityForResult(intent, Integer.parseInt(GlobalSettings.appId + 0));
	}

	/**
	 * Shows the scanned text; a cancelled scan leaves the screen as it was.
	 */
	public void processResult(int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK)
			resultView.setText(data.getStringExtra("SCAN_RESULT"));
	}
}
