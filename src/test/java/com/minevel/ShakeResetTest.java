/*
 * Tests the shake-to-reset feature of test mode. Each test adds an accelerometer; reading sends
 * one sample with the given x and gravity on z, then runs the main looper so the listener's work
 * takes effect. A shake opens a reset dialog, a shake in a later window closes it, and confirming
 * wipes stored form data and cached images and restarts at the splash screen. Outside test mode no
 * sensor listener is registered.
 */
package com.minevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import com.minevel.Main.GlobalSettings;
import com.minevel.Main.MainActivity;
import com.minevel.Utilities.ImageUtilities;
import com.minevel.Utilities.SplashScreenDelegate;
import com.minevel.Utilities.UtilitiesClass;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class ShakeResetTest {

	static final String VIEW = "{\"viewType\": \"Widget\", \"elements\": []}";

	SensorManager sensors;
	Sensor accelerometer;

	@Before
	public void addAccelerometer() {
		sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
	}

	void reading(float x) {
		// y is 0 and z holds gravity, so x alone decides how strong the reading is.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {x, 0, SensorManager.GRAVITY_EARTH}).build());
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void eachShakeTogglesTheResetDialog() throws Exception {
		GlobalSettings.testMode = true;
		Screens.open(VIEW);
		// 3 on x is too weak to count as a shake.
		reading(3);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		reading(30);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// A second strong reading at the same clock time leaves the dialog open: shakes this close
		// together count as one.
		reading(30);
		assertTrue(dialog.isShowing());

		// After 600 ms, a calm reading then a strong one counts as a new shake and closes the
		// dialog.
		ShadowSystemClock.advanceBy(Duration.ofMillis(600));
		reading(0);
		reading(30);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void noShakerOutsideTestMode() throws Exception {
		GlobalSettings.testMode = false;
		Screens.open(VIEW);
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
	}

	@Test
	public void resetClearsStoredDataAndStartsAfresh() throws Exception {
		GlobalSettings.testMode = true;
		MainActivity activity = Screens.open(VIEW);
		UtilitiesClass.setDataForGID("f", "a", "Ann");
		// A null bitmap is enough to mark the image as held locally.
		ImageUtilities.insertImage("cached", null);
		reading(30);
		// Confirming the dialog runs the reset; the looper then runs so its follow-up work happens
		// before the checks.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", UtilitiesClass.getDataFromGID("f", "a", ""));
		assertFalse(ImageUtilities.checkIfImageLocal("cached"));
		assertEquals(SplashScreenDelegate.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
