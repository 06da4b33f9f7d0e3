package com.minevel.UserManager;

import com.facebook.android.Facebook;

/**
 * Holds the user's sign-in services.
 */
public class UserManager {
	/**
	 * Each UserManager creates its own Facebook client.
	 */
	public Facebook facebook = new Facebook();
}
