/*
 * Subclasses supply initializeChild and configureChild, which onCreateView runs in that order
 * after onAttach has set parentActivity. The constructor reads the intent extras "configs" and
 * "elements"; afterwards configs is never null, while elements may be. Action methods take an
 * ArrayList<String> and are found by name through ActionManager's reflection, so their names and
 * signatures belong to the view-definition format. The p, r and m families open another view by
 * pushing, replacing or showing it modally; an "l" suffix loads it from the assets.
 */
package com.minevel.GenericViews;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.minevel.Dolphin.R;
import com.minevel.Main.GlobalSettings;
import com.minevel.Utilities.HudManager;
import com.minevel.Utilities.UtilitiesClass;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Base of every screen: a fragment built from a view definition's configs and elements, whose
 * public methods are the actions its elements run.
 */
public abstract class GenericViewController extends Fragment {

	/**
	 * Modes for openView and showView.
	 */
	static final int PUSH = 0, REPLACE = 1, MODAL = 2;

	public FragmentActivity parentActivity;
	public WidgetViewController widgetParent = null;
	public HashMap<String, Object> configs;
	public ArrayList<HashMap<String, Object>> elements;
	/**
	 * True from onPause until the next onResume.
	 */
	public boolean backgrounded = false;

	@SuppressWarnings("unchecked")
	public GenericViewController(Intent i) {
		super();
		configs = (HashMap<String, Object>) i.getSerializableExtra("configs");
		if (configs == null)
			configs = new HashMap<String, Object>();
		elements = (ArrayList<HashMap<String, Object>>) i.getSerializableExtra("elements");
	}

	/**
	 * Builds and returns the screen's view; configureChild fills it afterwards.
	 */
	public abstract View initializeChild();

	public abstract void configureChild();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Subclasses build their views with parentActivity, so it must be set before onCreateView;
		// a host that is not a FragmentActivity fails this cast.
		parentActivity = (FragmentActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = initializeChild();
		// configureChild fills the views that initializeChild has just created, so the order
		// matters.
		configureChild();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		backgrounded = false;
		// An embedded child, one with widgetParent set, leaves currentView to the outer screen.
		if (widgetParent == null)
			GlobalSettings.currentView = this;
	}

	@Override
	public void onPause() {
		super.onPause();
		backgrounded = true;
	}

	/**
	 * The value of key in a, else in b, else the default.
	 */
	public static String getVarValueString(HashMap<String, Object> a, HashMap<String, Object> b, String key, String defaultValue) {
		// Only a null value falls through to b. Values are turned into strings with toString, so
		// an Integer 3 gives "3".
		if (a != null && a.get(key) != null)
			return a.get(key).toString();
		if (b != null && b.get(key) != null)
			return b.get(key).toString();
		return defaultValue;
	}

	public void alert_(ArrayList<String> vars) {
		new AlertDialog.Builder(parentActivity).setMessage(vars.get(0)).setPositiveButton("OK", null).show();
	}

	public void p_(ArrayList<String> vars) {
		// For example, vars ["next"] loads the remote view "next" and pushes it.
		openView(vars.get(0), false, PUSH);
	}

	public void pl_(ArrayList<String> vars) {
		openView(vars.get(0), true, PUSH);
	}

	public void r_(ArrayList<String> vars) {
		openView(vars.get(0), false, REPLACE);
	}

	public void rl_(ArrayList<String> vars) {
		openView(vars.get(0), true, REPLACE);
	}

	public void m_(ArrayList<String> vars) {
		openView(vars.get(0), false, MODAL);
	}

	public void ml_(ArrayList<String> vars) {
		openView(vars.get(0), true, MODAL);
	}

	public void pv_(ArrayList<String> vars) {
		p_(vars);
	}

	public boolean shouldStartNavigation() {
		return true;
	}

	public String[] padSettings() {
		return new String[] {};
	}

	/**
	 * A local view opens at once; a remote one loads off the main thread under the loading dialog.
	 */
	void openView(final String id, boolean local, final int mode) {
		// Local loading runs on the calling thread.
		if (local) {
			showView(UtilitiesClass.loadView(parentActivity, id, true), mode);
			return;
		}
		HudManager.showHud(parentActivity);
		new Thread() {
			@Override
			public void run() {
				final HashMap<String, Object> view = UtilitiesClass.loadView(parentActivity, id, false);
				// showView starts activities and shows dialogs, so it runs on the UI thread. The
				// loading dialog is hidden first, even when loading failed.
				parentActivity.runOnUiThread(new Runnable() {
					public void run() {
						HudManager.hideHud();
						showView(view, mode);
					}
				});
			}
		}.start();
	}

	private void showView(HashMap<String, Object> view, int mode) {
		// When loadView returns null, an alert is shown and the current screen stays.
		if (view == null) {
			ArrayList<String> message = new ArrayList<String>();
			message.add("The view could not be loaded.");
			alert_(message);
			return;
		}
		parentActivity.startActivity(UtilitiesClass.getIntentForView(parentActivity, view));
		// The modal fade is set right after startActivity, as overridePendingTransition requires.
		// REPLACE finishes this activity so Back does not return to it; PUSH keeps it.
		if (mode == MODAL)
			parentActivity.overridePendingTransition(R.anim.fadeinanimation, 0);
		else if (mode == REPLACE)
			parentActivity.finish();
	}
}
