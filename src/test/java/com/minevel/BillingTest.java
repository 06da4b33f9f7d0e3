/*
 * Checks the app's in-app billing wiring under Robolectric: when billing gets enabled, that a
 * purchase state change posts a receipt check to the local server, and how a failed purchase
 * response clears GlobalSettings.storeAction. Each test starts from a reset BillingController and
 * a server on a free port whose address becomes GlobalSettings.xUrl. setUp also puts in a store
 * action for product gold. tearDown stops the server and resets the controller again, so no state
 * reaches the next test.
 */
package com.minevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.minevel.Main.GlobalSettings;
import com.minevel.Main.MainActivity;
import com.minevel.Utilities.ActionManager;
import com.minevel.Utilities.HudManager;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.robotmedia.billing.BillingController;
import net.robotmedia.billing.BillingRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {

	/**
	 * An empty widget screen; the tests only need MainActivity running, not any content.
	 */
	static final String VIEW = "{\"viewType\": \"Widget\", \"elements\": []}";

	StandInServer server;

	@Before
	public void setUp() throws Exception {
		// BillingController keeps static state, so it is reset both before and after each test.
		BillingController.reset();
		GlobalSettings.billingEnabled = false;
		// Port 0 lets the system pick a free port; port() gives the one chosen, used on the next
		// line.
		server = new StandInServer(0, new File("src/main/assets"));
		GlobalSettings.xUrl = "http://localhost:" + server.port() + "/x";
		HashMap<String, Object> action = new HashMap<String, Object>();
		action.put("product", "gold");
		// The product of this action, gold, is what the receipt check later sends as its product
		// part.
		GlobalSettings.storeAction = new ActionManager.Action(action);
	}

	@After
	public void tearDown() {
		server.stop();
		BillingController.reset();
	}

	@Test
	public void billingIsSupportedOnlyWhenTheTestSaysSo() throws Exception {
		// Opening a screen reads billing support: false until setBillingSupported(true), then true
		// on the next open.
		Screens.open(VIEW);
		assertFalse(GlobalSettings.billingEnabled);
		BillingController.setBillingSupported(true);
		Screens.open(VIEW);
		assertTrue(GlobalSettings.billingEnabled);
	}

	@Test
	public void purchaseIsCheckedWithTheServer() throws Exception {
		Screens.open(VIEW);
		BillingController.purchaseStateChanged("sig", "{\"orderId\": \"1\"}");
		// Both conditions are needed: the post reaching the server comes before its answer is
		// handled on the UI thread, where the hud is hidden.
		Screens.waitFor(() -> !server.xActions.isEmpty() && !HudManager.isDisplayed());
		Map<String, String> parts = new LinkedHashMap<String, String>();
		parts.put("act", "checkreceipt");
		parts.put("appId", "1234");
		parts.put("product", "gold");
		parts.put("publicKey", "YOUR_BASE64_PUBLIC_KEY");
		parts.put("signature", "sig");
		parts.put("signedData", "{\"orderId\": \"1\"}");
		assertEquals(1, server.xActions.size());
		// Map equality ignores order, so the parts may arrive in any order and still match.
		assertEquals(parts, new HashMap<String, String>(server.xActions.get(0)));
		// The server's answer to the receipt check makes the app show this alert.
		assertEquals("The purchase could not be verified.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void failedPurchaseClearsTheStoreActionUntilDestroyed() throws Exception {
		// launch keeps the controller so the activity can be destroyed later in the test.
		ActivityController<MainActivity> controller = Screens.launch(VIEW);
		ActionManager.Action action = GlobalSettings.storeAction;
		// A RESULT_OK response leaves the store action as it was; a user cancel clears it to null.
		BillingController.requestPurchaseResponse("gold", BillingRequest.ResponseCode.RESULT_OK);
		assertSame(action, GlobalSettings.storeAction);
		BillingController.requestPurchaseResponse("gold", BillingRequest.ResponseCode.RESULT_USER_CANCELED);
		assertNull(GlobalSettings.storeAction);

		// Once the activity is destroyed, a cancel no longer clears the store action, so the
		// restored one stays.
		GlobalSettings.storeAction = action;
		controller.destroy();
		BillingController.requestPurchaseResponse("gold", BillingRequest.ResponseCode.RESULT_USER_CANCELED);
		assertSame(action, GlobalSettings.storeAction);
	}
}
