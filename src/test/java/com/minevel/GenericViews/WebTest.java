/*
 * Tests the web screen's toolbar. Its Back, Forward and Reload captions turn grey or white by the
 * web view's history, a single tap on the page hides and then shows the toolbar, and CustomMenu
 * wraps items into table rows against the screen width in portrait and the height in landscape.
 * Each test opens a Web screen at a fixed URL; item finds a toolbar caption by its text, and tap
 * sends a real down and up pair through MainActivity.
 */
package com.minevel.GenericViews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import com.minevel.Dolphin.R;
import com.minevel.Main.GlobalSettings;
import com.minevel.Main.MainActivity;
import com.minevel.Screens;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebTest {

	MainActivity activity;
	WebViewController web;

	@Before
	public void openWebScreen() throws Exception {
		activity = Screens.open("{\"viewType\": \"Web\", \"configs\": {\"url\": \"http://localhost/first\"}}");
		web = (WebViewController) activity.getSupportFragmentManager().findFragmentByTag("main");
	}

	/**
	 * Walks the toolbar's views and returns the first TextView whose text is exactly the caption,
	 * failing with the caption as message if none is.
	 */
	TextView item(String caption) {
		ArrayList<View> captions = new ArrayList<View>();
		WidgetTest.collect(web.menu.getToolbar(), TextView.class, captions);
		for (View view : captions)
			if (((TextView) view).getText().toString().equals(caption))
				return (TextView) view;
		throw new AssertionError(caption);
	}

	/** A tap on the screen at the middle of the view, as MainActivity receives it. */
	void tap(View view) {
		// Layout runs first, or the view has no width and no place in the window yet.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(view.getWidth() > 0);
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// The centre in window coordinates; a view at 100,40 sized 80x30 is tapped at 140,55.
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// The up comes 50 ms after the down at the same point, so the pair reads as a short press.
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void toolbarFollowsTheHistory() {
		ShadowWebView webView = shadowOf(web.webView);
		assertEquals("http://localhost/first", webView.getLastLoadedUrl());
		// With no history yet, Back and Forward are grey and Reload is white.
		assertEquals(Color.GRAY, item("Back").getCurrentTextColor());
		assertEquals(Color.GRAY, item("Forward").getCurrentTextColor());
		assertEquals(Color.WHITE, item("Reload").getCurrentTextColor());

		tap(item("Back"));
		// A tap on a greyed Back does not call goBack.
		assertEquals(0, webView.getGoBackInvocations());

		webView.pushEntryToHistory("http://localhost/first");
		webView.pushEntryToHistory("http://localhost/second");
		// The client's page-finished callback is what updates the colours after history changes.
		webView.getWebViewClient().onPageFinished(web.webView, "http://localhost/second");
		assertEquals(Color.WHITE, item("Back").getCurrentTextColor());
		tap(item("Back"));
		assertEquals(1, webView.getGoBackInvocations());
	}

	@Test
	public void singleTapTogglesTheToolbar() {
		// The shadow WebView is never laid out: the tap lands on the page's place in the screen.
		View page = (View) web.webView.getParent();
		tap(page);
		// A second of looper time lets the tap be confirmed as single and the toolbar change
		// complete before the check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, web.menu.getToolbar().getVisibility());
		tap(page);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, web.menu.getToolbar().getVisibility());
	}

	/**
	 * Builds a fresh CustomMenu with three captioned items for the given screen size and
	 * orientation and returns how many table rows it made; the GlobalSettings values stay changed
	 * after the call.
	 */
	int rows(int mainWidth, int mainHeight, boolean landscape, Drawable icon) {
		GlobalSettings.mainWidth = mainWidth;
		GlobalSettings.mainHeight = mainHeight;
		GlobalSettings.currentOrientationIsLandscape = landscape;
		CustomMenu menu = new CustomMenu(activity, web, LayoutInflater.from(activity), Color.BLACK);
		ArrayList<CustomMenuItem> items = new ArrayList<CustomMenuItem>();
		for (String caption : new String[] {"One caption", "Another caption", "A third caption"})
			items.add(new CustomMenuItem(caption, icon, false));
		menu.setMenuItems(items);
		return ((TableLayout) menu.getToolbar().findViewById(R.id.custom_menu_table)).getChildCount();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void itemsWrapAgainstTheWidthInPortraitAndTheHeightInLandscape() {
		// Portrait wraps by mainWidth: 2000 wide fits all three in one row, 60 gives one per row.
		// Landscape wraps by mainHeight instead, so the same sizes give the opposite counts.
		assertEquals(1, rows(2000, 60, false, null));
		assertEquals(3, rows(60, 2000, false, null));
		assertEquals(1, rows(60, 2000, true, null));
		assertEquals(3, rows(2000, 60, true, null));
		// Icons 200 wide: two fit in 500, the third starts a row.
		assertEquals(2, rows(500, 2000, false, new BitmapDrawable(activity.getResources(), Bitmap.createBitmap(200, 10, Bitmap.Config.ARGB_8888))));
	}
}
