/*
 * Stand-in for the Facebook sign-in library, which is not built here: it signs nobody in.
 */
package com.facebook.android;

import android.content.Intent;

public class Facebook {

	/**
	 * Takes the result of a sign-in activity and signs nobody in.
	 */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}
}
