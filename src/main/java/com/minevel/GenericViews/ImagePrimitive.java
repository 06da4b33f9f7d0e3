/*
 * A fragment that shows one image inside a RelativeLayout holder. onCreateView builds the holder
 * and image view, applies an optional background colour and tap action, and, when an image URL is
 * set, hands both views with the content mode and position to the global image manager, passing
 * along the controller's imageAsync value.
 */
package com.minevel.GenericViews;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.minevel.Main.GlobalSettings;
import com.minevel.Utilities.ActionManager;
import com.minevel.Utilities.ImageManager;
import com.minevel.Utilities.UtilitiesClass;

public class ImagePrimitive extends Fragment {
	public WidgetViewController wvc;
	public String avi;
	public String image;
	public RelativeLayout holderLayout;
	public ImageView imageView;
	public String backgroundColor;
	public String contentMode;
	public int position;
	/**
	 * Must be set before onCreateView runs; the click listener is attached only then.
	 */
	public ActionManager.Action touchAction = null;
	
	public ImagePrimitive(String avi, String image, String backgroundColor, String contentMode, int position, WidgetViewController wvc) {
		super();
		this.avi = avi;
		this.image = image;
		this.backgroundColor = backgroundColor;
		this.contentMode = contentMode;
		this.position = position;
		this.wvc = wvc;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		holderLayout = new RelativeLayout(wvc.parentActivity);
		imageView = new ImageView(wvc.parentActivity);
		holderLayout.addView(imageView);
		if (backgroundColor != null)
			imageView.setBackgroundColor(UtilitiesClass.getColorFromString(backgroundColor));
		if (touchAction != null) {
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					(new ActionManager()).performAction(touchAction, wvc);
				}				
			});
		}
		// With image null no request is made and the image view stays blank.
		if(image != null){
			ImageManager.ImageRequest imgreq = new ImageManager.ImageRequest();
			imgreq.url = image;
			imgreq.backgroundLayout = holderLayout;
			imgreq.imageView = imageView;
			imgreq.contentMode = contentMode;
			imgreq.position = position;
			GlobalSettings.imageManager.getImage(wvc.parentActivity, imgreq, wvc.imageAsync);
		}
		return holderLayout;
	}
}
