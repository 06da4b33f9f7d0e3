/*
 * Stand-in for the in-app billing library's observer (see BillingController): the callbacks that
 * the app overrides.
 */
package net.robotmedia.billing.helper;

import android.app.Activity;

import net.robotmedia.billing.BillingRequest;

public abstract class AbstractBillingObserver {

	/** The stand-in needs nothing of the activity. */
	public AbstractBillingObserver(Activity activity) {
	}

	public abstract void onBillingChecked(boolean supported);

	public abstract void onPurchaseStateChangedCustom(String signature, String signedData);

	public abstract void onRequestPurchaseResponse(String itemId, BillingRequest.ResponseCode response);
}
