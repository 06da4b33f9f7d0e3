package com.minevel.GenericViews;

import android.graphics.drawable.Drawable;

/**
 * One item of a CustomMenu: a caption, an optional image and whether it is disabled.
 */
public class CustomMenuItem {
	private String caption;
	private Drawable image;
	private boolean disabled;

	public CustomMenuItem(String caption, Drawable image, boolean disabled) {
		this.caption = caption;
		this.image = image;
		this.disabled = disabled;
	}

	public String getCaption() {
		return caption;
	}

	/**
	 * Returns the Drawable itself, not a resource id, and it may be null.
	 */
	public Drawable getImageResource() {
		return image;
	}

	/**
	 * True means the item is disabled.
	 */
	public boolean getDisableState() {
		return disabled;
	}
}
