/*
 * Checks that a Codescan screen asks a barcode scanner app for a result as soon as it opens, shows
 * the scanned text when the result is OK, and keeps that text when a later scan is cancelled.
 */
package com.minevel.GenericViews;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.minevel.Main.MainActivity;
import com.minevel.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class CodescanTest {

	@Test
	public void scannedCodeIsShownAndACancelChangesNothing() throws Exception {
		MainActivity activity = Screens.open("{\"viewType\": \"Codescan\"}");
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("com.google.zxing.client.android.SCAN", request.intent.getAction());
		// receiveResult below passes the same request.intent so Robolectric matches it to this
		// request code.
		assertEquals(12340, request.requestCode);
		CodescanViewController scan = (CodescanViewController) activity.getSupportFragmentManager().findFragmentByTag("main");

		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "4006381333931"));
		assertEquals("4006381333931", scan.resultView.getText().toString());
		// A cancel with no data intent must neither clear nor replace the code already shown.
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
		assertEquals("4006381333931", scan.resultView.getText().toString());
	}
}
