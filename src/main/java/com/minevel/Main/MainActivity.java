/*
 * Shows one view controller, picked by the launching intent's "viewType" extra, as a fragment
 * filling the screen, with orientation locked from GlobalSettings. When GlobalSettings.tabBarView
 * is null, onCreate also sets up shake-to-reset in test mode and an in-app billing observer. That
 * observer sends purchase receipts as a "checkreceipt" action through
 * GlobalSettings.xActionManager and clears GlobalSettings.storeAction when a purchase request
 * fails. Touches are also passed to the current web view's gesture detector. Activity results go
 * to code scanning or Facebook login by request code, and onDestroy unregisters the billing
 * observer.
 */
package com.minevel.Main;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.FrameLayout;

import com.minevel.GenericViews.Shaker;
import com.minevel.GenericViews.WebViewController;
import com.minevel.Utilities.ResetDialog;
import com.minevel.Utilities.UtilitiesClass;

import java.util.HashMap;

import net.robotmedia.billing.BillingController;
import net.robotmedia.billing.BillingRequest;
import net.robotmedia.billing.helper.AbstractBillingObserver;

public class MainActivity extends BaseActivity implements Shaker.Callback{
	/**
	 * Created only in test mode, with no tab bar, and on a product other than "google_sdk";
	 * otherwise it stays null.
	 */
	private Shaker shaker = null;
	/**
	 * Created in test mode whenever there is no tab bar, even where no shaker is made.
	 */
	private ResetDialog reset = null;
	private AbstractBillingObserver mBillingObserver;
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
		//Remove title bar
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature must run before any content is set, so it comes ahead of
        // super.onCreate and setContentView. Saved fragments are not restored: each controller is
        // built from the intent below, so a re-created activity holds it once.
        super.onCreate(null);
        
        //Set the value of requested orientation according to Global Settings
        if(GlobalSettings.portraitAllowed == false)
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        else if (GlobalSettings.portraitAllowed == true && GlobalSettings.landscapeAllowed == false)
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        //Creating a FrameLayout to be used
        FrameLayout frame = new FrameLayout(this);
        FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
        frame.setLayoutParams(fp);
        // Giving the frame the id android.R.id.content lets the fragment added under that id
        // attach to this frame.
        frame.setId(android.R.id.content);
        FragmentTransaction ftx = getSupportFragmentManager().beginTransaction();
        
        //Getting the view to be launched from the intent
        Intent intent = getIntent();
        
        // The controller is built from the viewType string and the whole intent, and is tagged
        // "main".
        ftx.add(android.R.id.content, UtilitiesClass.getViewControllerOfType(intent.getStringExtra("viewType"), intent), "main");
        // commit only schedules the transaction, so the frame set as content on the next line is
        // in place when the fragment attaches.
        ftx.commit();
        setContentView(frame);
        
        //Implementing the reset and shaker functionality
        if(GlobalSettings.tabBarView == null){
	        if(GlobalSettings.testMode)
	        {
	        	if(!Build.PRODUCT.equals("google_sdk")) {
	            shaker = new Shaker(this, 2d /*sensitivity*/, 500L/*press time*/, this);
	        	}
	            reset = new ResetDialog(this);
	        }
	        
	      //Start billing service
			mBillingObserver = new AbstractBillingObserver(this)
			{
				@Override
				public void onBillingChecked(boolean supported) {
					// Billing is only ever turned on here; an unsupported result leaves the
					// earlier value.
					if(supported)
						GlobalSettings.billingEnabled = true;
				}

				@Override
				public void onPurchaseStateChangedCustom(String signature, String signedData) {
					// The receipt goes with the product of the pending store action, so
					// storeAction must still be set when the purchase state changes.
					HashMap<String, Object> xAction = new HashMap<String, Object>();
					xAction.put("act", "checkreceipt");
					xAction.put("appId", GlobalSettings.appId);
					xAction.put("product", GlobalSettings.storeAction.product);
					xAction.put("publicKey", BillingController.getPublicKey());
					xAction.put("signature", signature);
					xAction.put("signedData", signedData);
					GlobalSettings.xActionManager.postXActionWithData(xAction, GlobalSettings.currentView, true);
				}
	
				@Override
				public void onRequestPurchaseResponse(String itemId, BillingRequest.ResponseCode response) {
					// Any response other than RESULT_OK drops the pending store action.
					switch (response) {
					case RESULT_OK:
						break;
	
					default:
						GlobalSettings.storeAction = null;
						break;
					}
				}
				
			};
			// The observer is registered before the check so that onBillingChecked reaches it.
			BillingController.registerObserver(mBillingObserver);
			BillingController.checkBillingSupported(this);
        }
    }
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// The detector sees every touch first, but the result of the normal dispatch is returned
		// unchanged.
		if(GlobalSettings.currentView instanceof WebViewController && ((WebViewController)GlobalSettings.currentView).detector != null)
			((WebViewController)GlobalSettings.currentView).detector.onTouchEvent(event);
		return super.dispatchTouchEvent(event);
	}

	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UtilitiesClass.DebugLog("GlobalSettings.codeScanActivity: " + GlobalSettings.codeScanActivity);
        // For example, with appId "12" the code 120 means a code scan and 121 means a Facebook
        // login; a non-numeric appId makes parseInt throw.
        UtilitiesClass.DebugLog("requestCode: " + requestCode);
        //Request codes are the app id followed by 0 (code scan) or 1 (Facebook login)
        if(requestCode == Integer.parseInt(GlobalSettings.appId + 0))
        {
        	GlobalSettings.codeScanActivity.processResult(resultCode, data);
        }
        else if(requestCode == Integer.parseInt(GlobalSettings.appId + 1))
        {
        	GlobalSettings.userManager.facebook.authorizeCallback(requestCode, resultCode, data);
        }
        
     }
	public void shakingStarted() {
        // Each shake toggles the reset dialog between shown and dismissed.
        if(reset.isShowing())
            reset.cancel();
        else
            reset.show();
    }

    public void shakingStopped() {
    }
    
    protected void onDestroy() {
    	// Matches the registerObserver call in onCreate.
    	BillingController.unregisterObserver(mBillingObserver);
		super.onDestroy();
	}

}
