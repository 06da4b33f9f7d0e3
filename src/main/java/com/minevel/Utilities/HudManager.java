package com.minevel.Utilities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * Keeps one shared loading dialog across the app.
 */
public class HudManager {
	
	static ProgressDialog progress = null;
	
	/**
	 * Checks if is displayed.
	 *
	 * @return true, if is displayed
	 */
	public static boolean isDisplayed(){
		return progress != null && progress.isShowing();
	}
	
	/**
	 * Show hud.
	 */
	public static void showHud(final Context context){
		((Activity)context).runOnUiThread(new Runnable() {
            public void run() {
            	// The dialog is indeterminate and cannot be cancelled by the user. One showing
            	// already is hidden first, so the reference never loses a dialog on screen.
            	hideHud();
            	progress = ProgressDialog.show(context, "", "Loading...", true, false);
            }
		});
	}
	
	/**
	 * Hide hud.
	 */
	public static void hideHud(){
		// A dialog not yet showing stays referenced; hiding does nothing then.
		if(progress != null && progress.isShowing()){
			progress.cancel();
			progress = null;
		}
	}	
}
