/*
 * Checks widget screens: images shown on background colours parsed from hex, a tap running only
 * its own element's action, a nested form given the list height it reports, and an unknown action
 * method doing nothing. collect is also used by WebTest to find views of one class anywhere under
 * a view.
 */
package com.minevel.GenericViews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.minevel.Main.MainActivity;
import com.minevel.Screens;
import com.minevel.Utilities.ActionManager;
import com.minevel.Utilities.UtilitiesClass;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

	/**
	 * Depth first, adding a view before its descendants, so found keeps the order of the view
	 * tree.
	 */
	static void collect(View view, Class<?> type, ArrayList<View> found) {
		if (type.isInstance(view))
			found.add(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), type, found);
	}

	@Test
	public void showsImagesOnTheirColoursAndRunsTapActions() throws Exception {
		MainActivity activity = Screens.open("{\"viewType\": \"Widget\", \"elements\": ["
				+ "{\"image\": \"logo.png\", \"bgc\": \"ff0000\", \"action\": {\"method\": \"alert_\", \"vars\": [\"Tapped\"]}},"
				+ "{\"image\": \"logo.png\", \"bgc\": \"0000ff80\"}]}");
		ArrayList<View> images = new ArrayList<View>();
		collect(activity.getWindow().getDecorView(), ImageView.class, images);
		assertEquals(2, images.size());
		// Images load in the background; the wait ends only when both have bitmaps.
		Screens.waitFor(() -> ((ImageView) images.get(0)).getDrawable() instanceof BitmapDrawable
				&& ((ImageView) images.get(1)).getDrawable() instanceof BitmapDrawable);
		// Six hex digits give an opaque colour, ff0000 becoming 0xffff0000; eight digits end with
		// alpha, 0000ff80 becoming 0x800000ff.
		assertEquals(0xffff0000, ((ColorDrawable) images.get(0).getBackground()).getColor());
		assertEquals(0x800000ff, ((ColorDrawable) images.get(1).getBackground()).getColor());
		// ContrastColor picks white against a blue and black against yellow.
		assertEquals(Color.WHITE, UtilitiesClass.ContrastColor(0xff0000ff));
		assertEquals(Color.BLACK, UtilitiesClass.ContrastColor(Color.YELLOW));

		// The second image has no action, so its tap shows no alert.
		images.get(1).performClick();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		images.get(0).performClick();
		assertEquals("Tapped", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void embeddedFormGetsTheHeightItReports() throws Exception {
		MainActivity activity = Screens.open("{\"viewType\": \"Widget\", \"elements\": [{\"viewType\": \"Form\", \"elements\": ["
				+ "{\"key\": \"a\", \"title\": \"A\"}, {\"key\": \"b\", \"title\": \"B\"}]}]}");
		WidgetViewController widget = (WidgetViewController) activity.getSupportFragmentManager().findFragmentByTag("main");
		// places maps each nested controller to the view holding it; this widget has just one.
		FormViewController form = (FormViewController) widget.places.keySet().iterator().next();
		Screens.waitFor(() -> form.listHeight > 0);
		// The holder's height is set to the height the form reports once its list is measured.
		assertEquals(form.listHeight, widget.places.get(form).getLayoutParams().height);
	}

	@Test
	public void unknownActionChangesNothing() throws Exception {
		MainActivity activity = Screens.open("{\"viewType\": \"Widget\", \"elements\": []}");
		HashMap<String, Object> action = new HashMap<String, Object>();
		action.put("method", "nothing_");
		// nothing_ is no known method, so performAction must show no alert, start no activity and
		// not finish the activity.
		new ActionManager().performAction(new ActionManager.Action(action), (GenericViewController) activity.getSupportFragmentManager().findFragmentByTag("main"));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(activity.isFinishing());
	}
}
