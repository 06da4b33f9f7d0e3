/*
 * configureChild walks the elements in order, giving each a FrameLayout with a generated id in a
 * vertical LinearLayout inside a ScrollView. Into that frame goes an ImagePrimitive for an element
 * with "image", or else a controller named by "viewType". All fragments are added in one
 * transaction, committed once. Embedded controllers are kept in places with their frame, so
 * viewLoaded can resize it.
 */
package com.minevel.GenericViews;

import android.content.Intent;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.minevel.Utilities.ActionManager;
import com.minevel.Utilities.UtilitiesClass;

import java.util.HashMap;

/**
 * Screen that stacks its elements: images (ImagePrimitive) and embedded view controllers.
 */
public class WidgetViewController extends GenericViewController {

	public boolean imageAsync = true;
	LinearLayout layout;
	/**
	 * Maps each embedded controller to the frame that holds it.
	 */
	HashMap<GenericViewController, FrameLayout> places = new HashMap<GenericViewController, FrameLayout>();

	public WidgetViewController(Intent i) {
		super(i);
	}

	@Override
	public View initializeChild() {
		layout = new LinearLayout(parentActivity);
		layout.setOrientation(LinearLayout.VERTICAL);
		ScrollView scrollView = new ScrollView(parentActivity);
		scrollView.addView(layout);
		return scrollView;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void configureChild() {
		// Without elements the screen stays an empty scroll view.
		if (elements == null)
			return;
		FragmentTransaction ftx = parentActivity.getSupportFragmentManager().beginTransaction();
		for (int ii = 0; ii < elements.size(); ii++) {
			HashMap<String, Object> element = elements.get(ii);
			// Each element gets a place of its own in the stack.
			FrameLayout place = new FrameLayout(parentActivity);
			// The transaction adds each fragment by container id, so every frame needs an id of
			// its own.
			place.setId(View.generateViewId());
			layout.addView(place, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			// "image" wins over "viewType". An element with neither still leaves an empty frame in
			// the stack.
			if (element.get("image") != null) {
				// With no "cm", the content mode is "aft".
				ImagePrimitive image = new ImagePrimitive(getVarValueString(element, element, "avi", null), (String) element.get("image"),
						getVarValueString(element, element, "bgc", null), getVarValueString(element, element, "cm", "aft"), ii, this);
				if (element.get("action") != null)
					image.touchAction = new ActionManager.Action((HashMap<String, Object>) element.get("action"));
				ftx.add(place.getId(), image);
			} else if (element.get("viewType") != null) {
				// The element itself serves as the view definition, so its "configs" and
				// "elements" become the child's.
				GenericViewController child = UtilitiesClass.getViewControllerOfType((String) element.get("viewType"), UtilitiesClass.getIntentForView(parentActivity, element));
				// Set before the fragment attaches, so the child's onResume does not make it the
				// current view.
				child.widgetParent = this;
				places.put(child, place);
				ftx.add(place.getId(), child);
			}
		}
		ftx.commit();
	}

	/**
	 * An embedded view has measured itself: its place takes the height it reports.
	 */
	public void viewLoaded(GenericViewController child) {
		FrameLayout place = places.get(child);
		// Only form children resize; other frames keep WRAP_CONTENT. A listHeight of 480 sets the
		// frame to 480 pixels.
		if (place != null && child instanceof FormViewController) {
			place.getLayoutParams().height = ((FormViewController) child).listHeight;
			place.requestLayout();
		}
	}
}
