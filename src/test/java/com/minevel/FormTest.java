/*
 * Drives a form screen built from FORM against the local server, whose address becomes
 * GlobalSettings.dispatchUrl. The tests cover how rows are grouped, how typed text is stored under
 * the form's gid, how a required field holds back the button's action, and how the loading hud
 * behaves. Each test opens the form fresh in openForm and stops the server in stopServer.
 */
package com.minevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.minevel.GenericViews.FormViewController;
import com.minevel.Main.GlobalSettings;
import com.minevel.Main.MainActivity;
import com.minevel.Utilities.HudManager;
import com.minevel.Utilities.UtilitiesClass;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FormTest {

	/**
	 * Rows in order: group, field a (required, with its message), group, field b, button Go whose
	 * action calls pv_ with done, group. Field a stands alone between groups; b and the button
	 * share one.
	 */
	static final String FORM = "{\"viewType\": \"Form\", \"configs\": {\"gid\": \"f\"}, \"elements\": [{\"type\": \"g\"},"
			+ " {\"key\": \"a\", \"title\": \"A\", \"req\": \"yes\", \"reqt\": \"A is needed\"}, {\"type\": \"g\"}, {\"key\": \"b\", \"title\": \"B\"},"
			+ " {\"type\": \"b\", \"title\": \"Go\", \"action\": {\"method\": \"pv_\", \"vars\": [\"done\"]}}, {\"type\": \"g\"}]}";

	StandInServer server;
	MainActivity activity;
	FormViewController form;

	@Before
	public void openForm() throws Exception {
		server = new StandInServer(0, new File("src/main/assets"));
		GlobalSettings.dispatchUrl = "http://localhost:" + server.port() + "/";
		activity = Screens.open(FORM);
		form = (FormViewController) activity.getSupportFragmentManager().findFragmentByTag("main");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * The form's list is the first child of its fragment view; the list's child indexes match the
	 * elements, so 1 is field a and 4 is the button.
	 */
	ListView list() {
		return (ListView) ((ViewGroup) form.getView()).getChildAt(0);
	}

	@Test
	public void groupsRowsAndStoresWhatIsTyped() throws Exception {
		ArrayList<String> groups = new ArrayList<String>();
		for (HashMap<String, Object> element : form.elements)
			groups.add((String) element.get("groupedType"));
		// Group rows get no groupedType; a lone row is single, and a run of two rows is first and
		// last.
		assertEquals(Arrays.asList(null, "single", null, "first", "last", null), groups);

		((EditText) list().getChildAt(1)).setText("Ann");
		// Typing alone stores the value under gid f and key a, read back here with an empty
		// default.
		assertEquals("Ann", UtilitiesClass.getDataFromGID("f", "a", ""));

		FormViewController empty = (FormViewController) Screens.open("{\"viewType\": \"Form\", \"configs\": {\"gid\": \"e\"}}").getSupportFragmentManager().findFragmentByTag("main");
		// A form whose JSON has no elements still ends up with two elements.
		assertEquals(2, empty.elements.size());
	}

	@Test
	public void requiredFieldHoldsNavigationUntilFilled() throws Exception {
		// While a is empty, the click shows the reqt text and starts no activity.
		list().getChildAt(4).performClick();
		assertEquals("A is needed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertNull(shadowOf(activity).getNextStartedActivity());

		((EditText) list().getChildAt(1)).setText("Ann");
		list().getChildAt(4).performClick();
		// With a filled in, the hud is up at once and the next view loads from the server; its
		// intent carries the Form type and gid done.
		assertTrue(HudManager.isDisplayed());
		Screens.waitFor(() -> !HudManager.isDisplayed());
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals("Form", next.getStringExtra("viewType"));
		assertEquals("done", ((HashMap<?, ?>) next.getSerializableExtra("configs")).get("gid"));

		// Loading a view the server does not have shows this alert and leaves the activity
		// running.
		form.p_(new ArrayList<String>(Arrays.asList("missing")));
		Screens.waitFor(() -> !HudManager.isDisplayed());
		assertEquals("The view could not be loaded.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertFalse(activity.isFinishing());

		// Two loads at once share one loading dialog, and hiding it leaves none on screen.
		HudManager.showHud(activity);
		HudManager.showHud(activity);
		HudManager.hideHud();
		// Checks every dialog ever shown, not only the latest, so no second loading dialog is left
		// open.
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
	}

	@Test
	public void pushLocalViewOpensTheAsset() {
		// plv_ opens signup from the app's assets; the intent is there at once, with no wait for a
		// server.
		UtilitiesClass.setDataForGID("f", "a", "Ann");
		form.plv_(new ArrayList<String>(Arrays.asList("signup")));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals("signup", ((HashMap<?, ?>) next.getSerializableExtra("configs")).get("gid"));
	}
}
