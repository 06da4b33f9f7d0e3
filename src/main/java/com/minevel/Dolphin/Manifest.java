/*
 * Exposes one permission name string as a constant for other code to reference.
 */
package com.minevel.Dolphin;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE= "com.minevel.mercedes.permission.C2D_MESSAGE";
	}
}
