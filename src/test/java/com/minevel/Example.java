/*
 * Runs the launch path once and prints what it finds: the intent the splash activity starts, then
 * MainActivity started with that intent and the views of its main fragment, once no image is still
 * loading. print walks views depth first and writes one line for each image, button or text view,
 * giving an image as width x height or as (loading).
 */
package com.minevel;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.minevel.Main.MainActivity;
import com.minevel.Utilities.SplashScreenDelegate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as its launcher does and prints what the first screen shows. Not part of the
 * test suite: mvn -q test -Dtest=Example -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

	@Test
	public void start() throws Exception {
		SplashScreenDelegate splash = Robolectric.buildActivity(SplashScreenDelegate.class).setup().get();
		// The splash's next started intent names the class to open and carries the view type as an
		// extra.
		Intent intent = shadowOf(splash).getNextStartedActivity();
		System.out.println("SplashScreenDelegate started " + intent.getComponent().getClassName() + " with view type " + intent.getStringExtra("viewType"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		Fragment screen = main.getSupportFragmentManager().findFragmentByTag("main");
		// The wait ends when no line reads image (loading), that is when every ImageView holds a
		// BitmapDrawable.
		Screens.waitFor(() -> !print(screen.getView(), "").contains("(loading)"));
		System.out.println("The first screen, " + screen.getClass().getSimpleName() + ", shows:");
		System.out.print(print(screen.getView(), "  "));
	}

	static String print(View view, String indent) {
		StringBuilder out = new StringBuilder();
		if (view instanceof ImageView) {
			Object image = ((ImageView) view).getDrawable();
			out.append(indent).append(image instanceof BitmapDrawable ? "image " + ((BitmapDrawable) image).getBitmap().getWidth() + "x"
					+ ((BitmapDrawable) image).getBitmap().getHeight() : "image (loading)").append('\n');
		} else if (view instanceof TextView) {
			// Button is a TextView too, so it is tested inside this branch; any other TextView,
			// EditText included, prints as a text field.
			out.append(indent).append(view instanceof Button ? "button \"" : "text field \"").append(((TextView) view).getText()).append("\"\n");
		}
		// Children get the same indent as their parent, so the output is a flat list rather than a
		// nested one.
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				out.append(print(((ViewGroup) view).getChildAt(i), indent));
		return out.toString();
	}
}
