/*
 * Stand-in for the in-app billing library, which talks to the app store and is not built here. It
 * answers unpaid: billing is reported unsupported and nothing is bought, unless a test's own call
 * (setBillingSupported, purchaseStateChanged, requestPurchaseResponse, reset) says otherwise.
 */
package net.robotmedia.billing;

import android.content.Context;

import net.robotmedia.billing.helper.AbstractBillingObserver;

import java.util.ArrayList;

public class BillingController {

	public interface IConfiguration {
		byte[] getObfuscationSalt();

		String getPublicKey();
	}

	private static IConfiguration configuration;
	private static boolean billingSupported = false;
	private static final ArrayList<AbstractBillingObserver> observers = new ArrayList<AbstractBillingObserver>();

	/** The stand-in writes no log, so there is nothing to make verbose. */
	public static void setDebug(boolean value) {
	}

	public static void setConfiguration(IConfiguration config) {
		configuration = config;
	}

	public static String getPublicKey() {
		return configuration == null ? null : configuration.getPublicKey();
	}

	public static void registerObserver(AbstractBillingObserver observer) {
		observers.add(observer);
	}

	public static void unregisterObserver(AbstractBillingObserver observer) {
		observers.remove(observer);
	}

	/**
	 * Tells the observers whether billing is supported: no, unless a test has said yes.
	 */
	public static void checkBillingSupported(Context context) {
		for (AbstractBillingObserver observer : new ArrayList<AbstractBillingObserver>(observers))
			observer.onBillingChecked(billingSupported);
	}

	/** For tests only: forgets the observers and reports billing unsupported again. */
	public static void reset() {
		observers.clear();
		billingSupported = false;
	}

	/** For tests only. */
	public static void setBillingSupported(boolean supported) {
		billingSupported = supported;
	}

	/** For tests only: the store reports a purchase. */
	public static void purchaseStateChanged(String signature, String signedData) {
		for (AbstractBillingObserver observer : new ArrayList<AbstractBillingObserver>(observers))
			observer.onPurchaseStateChangedCustom(signature, signedData);
	}

	/** For tests only: the store answers a purchase request. */
	public static void requestPurchaseResponse(String itemId, BillingRequest.ResponseCode response) {
		for (AbstractBillingObserver observer : new ArrayList<AbstractBillingObserver>(observers))
			observer.onRequestPurchaseResponse(itemId, response);
	}
}
