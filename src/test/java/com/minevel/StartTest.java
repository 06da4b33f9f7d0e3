/*
 * Checks app start and orientation: the splash activity finishes after starting MainActivity,
 * whose intent opens the widget start view named home; recreating the activity builds that screen
 * once more and not twice; and the requested orientation follows portraitAllowed and
 * landscapeAllowed.
 */
package com.minevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.ViewGroup;

import com.minevel.GenericViews.WidgetViewController;
import com.minevel.Main.GlobalSettings;
import com.minevel.Main.MainActivity;
import com.minevel.Utilities.SplashScreenDelegate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void splashOpensTheStartViewInMainActivity() {
		SplashScreenDelegate splash = Robolectric.buildActivity(SplashScreenDelegate.class).setup().get();
		// The splash finishes itself once it has started MainActivity.
		assertTrue(splash.isFinishing());
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).setup();
		assertTrue(controller.get().getSupportFragmentManager().findFragmentByTag("main") instanceof WidgetViewController);
		// The name of the start view opened is kept in GlobalSettings.startView.
		assertEquals("home", GlobalSettings.startView);

		// Turned, the screen is built again from its intent, once.
		int shown = ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildCount();
		MainActivity turned = controller.recreate().get();
		assertTrue(turned.getSupportFragmentManager().findFragmentByTag("main") instanceof WidgetViewController);
		assertEquals(shown, ((ViewGroup) turned.findViewById(android.R.id.content)).getChildCount());
	}

	@Test
	public void orientationFollowsTheSettings() throws Exception {
		String view = "{\"viewType\": \"Web\", \"configs\": {\"url\": \"about:blank\"}}";
		GlobalSettings.portraitAllowed = false;
		// Only landscape allowed gives landscape, only portrait gives portrait, both give
		// unspecified; the flags are global, so each case changes one flag from the last.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, Screens.open(view).getRequestedOrientation());
		GlobalSettings.portraitAllowed = true;
		GlobalSettings.landscapeAllowed = false;
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, Screens.open(view).getRequestedOrientation());
		GlobalSettings.landscapeAllowed = true;
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, Screens.open(view).getRequestedOrientation());
	}
}
