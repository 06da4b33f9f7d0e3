/*
 * Fills a RelativeLayout with a WebView placed above the CustomMenu toolbar. The toolbar items are
 * rebuilt at configure time and again each time a page finishes, so Back and Forward follow the
 * history. Selections return through MenuItemSelectedEvent, which tells items apart by caption.
 * The public gesture detector toggles the menu only for touch events passed to it.
 */
package com.minevel.GenericViews;

import android.content.Intent;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.minevel.Dolphin.R;

import java.util.ArrayList;

/**
 * Shows the page of configs "url" with a bottom toolbar (Back, Forward, Reload) that a single tap
 * shows or hides.
 */
public class WebViewController extends GenericViewController implements CustomMenu.OnMenuItemSelectedListener {

	static final int TOOLBAR_COLOR = 0xff202020;

	public GestureDetector detector;
	WebView webView;
	CustomMenu menu;

	public WebViewController(Intent i) {
		super(i);
	}

	@Override
	public View initializeChild() {
		RelativeLayout layout = new RelativeLayout(parentActivity);
		webView = new WebView(parentActivity);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				buildMenu();
			}
		});
		RelativeLayout.LayoutParams webParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// This relies on the toolbar view carrying the id toolbar_layout. alignWithParent lets the
		// WebView fall back to the parent's edges if that anchor is absent.
		webParams.addRule(RelativeLayout.ABOVE, R.id.toolbar_layout);
		webParams.alignWithParent = true;
		layout.addView(webView, webParams);

		menu = new CustomMenu(parentActivity, this, LayoutInflater.from(parentActivity), TOOLBAR_COLOR);
		layout.addView(menu.getToolbar());
		detector = new GestureDetector(parentActivity, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				menu.toggle();
				return true;
			}
		});
		return layout;
	}

	@Override
	public void configureChild() {
		// With no "url" config, a blank page loads.
		webView.loadUrl(getVarValueString(configs, configs, "url", "about:blank"));
		// This first build runs before any page has loaded, so Back and Forward start disabled.
		buildMenu();
	}

	/**
	 * Back and Forward are disabled while there is no page to go to.
	 */
	void buildMenu() {
		ArrayList<CustomMenuItem> items = new ArrayList<CustomMenuItem>();
		items.add(new CustomMenuItem("Back", null, !webView.canGoBack()));
		items.add(new CustomMenuItem("Forward", null, !webView.canGoForward()));
		items.add(new CustomMenuItem("Reload", null, false));
		menu.setMenuItems(items);
	}

	/**
	 * Any caption other than "Back" or "Forward" reloads the page.
	 */
	public void MenuItemSelectedEvent(CustomMenuItem selection) {
		if (selection.getCaption().equals("Back"))
			webView.goBack();
		else if (selection.getCaption().equals("Forward"))
			webView.goForward();
		else
			webView.reload();
	}
}
