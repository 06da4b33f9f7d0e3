/*
 * Helpers shared by the tests: launch parses a view's JSON and starts MainActivity with the intent
 * the app builds for that view, open returns just the activity, and waitFor pumps the main looper
 * while background threads finish their work.
 */
package com.minevel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.minevel.Main.MainActivity;
import com.minevel.Utilities.UtilitiesClass;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Opens view definitions in MainActivity as the app does, and waits for background work. */
public class Screens {

	@SuppressWarnings("unchecked")
	public static ActivityController<MainActivity> launch(String viewJson) throws Exception {
		// The JSON must have an object at its top, or the cast fails.
		HashMap<String, Object> view = (HashMap<String, Object>) UtilitiesClass.readJSON(new ByteArrayInputStream(viewJson.getBytes(StandardCharsets.UTF_8)));
		return Robolectric.buildActivity(MainActivity.class, UtilitiesClass.getIntentForView(RuntimeEnvironment.getApplication(), view)).setup();
	}

	public static MainActivity open(String viewJson) throws Exception {
		return launch(viewJson).get();
	}

	/** Runs the main looper until the condition holds, for five seconds at most. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Each round runs queued main-thread work, then checks, then sleeps 10 ms so background
		// threads can move on.
		for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			Thread.sleep(10);
		}
		// One last check after the deadline; if it fails the assertion reads timed out.
		assertTrue("timed out", condition.getAsBoolean());
	}
}
