/*
 * Builds a bottom-aligned toolbar of menu items inside a RelativeLayout and reports taps to a
 * listener. The constructor inflates the menu view and picks a bar height from the screen size in
 * GlobalSettings; setMenuItems stores the item list and calls addElements, which clears the table
 * and refills it, flowing items into rows by estimated width. Each item shows either its icon or
 * its caption, greyed when disabled. The caller places getToolbar in its layout and can flip it
 * with toggle; the public methods other than getToolbar are synchronized on the menu.
 */
package com.minevel.GenericViews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.minevel.Dolphin.R;
import com.minevel.Main.GlobalSettings;
import com.minevel.Utilities.UtilitiesClass;

import java.util.ArrayList;

public class CustomMenu {
	/**
	 * Called on release of an enabled item without a null check, so it must be set for taps to
	 * work.
	 */
	private OnMenuItemSelectedListener mListener = null;
	private ArrayList<CustomMenuItem> mMenuItems;
	private Context mContext = null;
	private LayoutInflater mLayoutInflater = null;
	private View mView;
	private RelativeLayout toolbarLayout;
	/**
	 * Fills the bar and every item, and is the lower end of the press gradient.
	 */
	private int backgroundColor;
	/**
	 * Bar height in pixels from the constructor's screen tiers; stays 0 when the screen is smaller
	 * than every tier.
	 */
	private int height;

	public interface OnMenuItemSelectedListener {
		void MenuItemSelectedEvent(CustomMenuItem selection);
	}

	public CustomMenu(Context c, OnMenuItemSelectedListener listener, LayoutInflater inflater, int backgroundColor){
		toolbarLayout = new RelativeLayout(c);
		mListener = listener;
		mMenuItems = new ArrayList<CustomMenuItem>();
		mContext = c;
		mLayoutInflater = inflater;
		this.backgroundColor = backgroundColor;
		mView = mLayoutInflater.inflate(R.layout.custom_menu, null);
		
		// Each tier accepts either orientation, since && binds before ||: 480x800 and 800x480 both
		// give 60, 320x480 gives 55, 240x320 gives 50.
		if(GlobalSettings.mainWidth >= 480 && GlobalSettings.mainHeight >= 800 || GlobalSettings.mainWidth >= 800 && GlobalSettings.mainHeight >= 480){
			height = 60;
		} else if(GlobalSettings.mainWidth >= 320 && GlobalSettings.mainHeight >= 480 || GlobalSettings.mainWidth >= 480 && GlobalSettings.mainHeight >= 320){
			height = 55;
		} else if(GlobalSettings.mainWidth >= 240 && GlobalSettings.mainHeight >= 320 || GlobalSettings.mainWidth >= 320 && GlobalSettings.mainHeight >= 240){
			height = 50;
		}
		
	}

	/**
	 * Keeps the given list itself, so the rebuild reads whatever it holds when addElements runs.
	 */
	public synchronized void setMenuItems(ArrayList<CustomMenuItem> menuItems){
		mMenuItems = menuItems;
		this.addElements();
	}

	public synchronized void addElements(){
		int menuItemsSize = mMenuItems.size();

		// With no items nothing is rebuilt, and rows from an earlier call stay on screen.
		if(menuItemsSize >= 1){

			mView.setBackgroundColor(this.backgroundColor);

			mView.setLayoutParams(new WindowManager.LayoutParams(
					WindowManager.LayoutParams.MATCH_PARENT,
					height));
			mView.getLayoutParams().height = height;

			toolbarLayout.setId(R.id.toolbar_layout);
			RelativeLayout.LayoutParams containerLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Pins the bar to the bottom of whatever RelativeLayout the caller adds it to.
			containerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			toolbarLayout.setLayoutParams(containerLayoutParams);
			
			// mView leaves toolbarLayout before it is added again, so a rebuild can add it.
			toolbarLayout.removeView(mView);
			toolbarLayout.addView(mView);

			TableLayout table = (TableLayout) mView.findViewById(R.id.custom_menu_table);
			// Old rows are dropped so that each rebuild starts from an empty table.
			table.removeAllViews();

			TableRow row = new TableRow(mContext);
			row.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT));
			// Sum of the estimated widths of the items already in the current row.
			int rowLength = 0;

			for(int ii=0;ii<menuItemsSize;ii++){
				final CustomMenuItem cmi = mMenuItems.get(ii);
				final View itemLayout = mLayoutInflater.inflate(R.layout.custom_menu_item, null);
				itemLayout.setMinimumHeight(height);
				// A lone item gets no padding so its icon can fill the whole bar.
				if(menuItemsSize != 1){
					itemLayout.setPadding(4, 4, 4, 4);
				}
				final TextView tv = (TextView) itemLayout.findViewById(R.id.custom_menu_item_caption);
				final ImageView iv = (ImageView) itemLayout.findViewById(R.id.custom_menu_item_icon);
				iv.setImageDrawable(cmi.getImageResource());

				// Items with no image show only their caption. Items with an image show only the
				// icon.
				if(cmi.getImageResource() == null){
					tv.setText(cmi.getCaption());
					iv.setVisibility(View.GONE);
				} else {
					if(menuItemsSize == 1){
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.MATCH_PARENT
								);
						iv.setLayoutParams(params);
						iv.setScaleType(ImageView.ScaleType.FIT_XY);
					} else {
						// With several items the icon takes half the bar height, for example 30 of
						// 60.
						iv.getLayoutParams().height = (height / 2);
						iv.setPadding(0, 2, 0, 2);
					}
					tv.setVisibility(View.GONE);
				}

				// The lighting filter multiplies each colour channel by 0x99 of 0xFF, about 60
				// percent, dimming the icon; the enabled branch uses a transparent tint, which
				// leaves it unchanged. Clearing the filter first drops any earlier one.
				if(cmi.getDisableState()){
					tv.setTextColor(Color.GRAY);

					iv.setColorFilter(null);
					iv.setColorFilter(new LightingColorFilter(0x999999, 0x000000));
				} else {
					tv.setTextColor(Color.WHITE);

					iv.setColorFilter(null);
					iv.setColorFilter(Color.TRANSPARENT, PorterDuff.Mode.SRC_ATOP);
				}

				// Highlights on press and fires the listener on release, for enabled items only.
				// Returning false hands the event on to the item view, which is clickable and so
				// takes the press and receives its release.
				itemLayout.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if(event.getAction() == MotionEvent.ACTION_DOWN){
							if(!cmi.getDisableState()){
								// The press gradient replaces the bordered background; release
								// then sets a plain fill, so the border does not come back.
								itemLayout.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
										new int[] {0xffffffff, backgroundColor}));
							} 
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							if(!cmi.getDisableState()){
								itemLayout.setBackgroundColor(backgroundColor);

								mListener.MenuItemSelectedEvent(cmi);
							}
						}
						return false;
					}
				});

				// Estimated item width is the icon width plus 8, or the caption width plus 14 when
				// the caption is wider. For example, a 40px icon gives 48 and 60px of text gives
				// 74. The icon is not laid out yet, so its measured width is used.
				iv.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
				Rect rect = new Rect();
				TextPaint textPaint = tv.getPaint();
				textPaint.getTextBounds(tv.getText().toString(), 0, tv.getText().length(), rect);
				int tempSize = 0;
				if(iv.getMeasuredWidth() >= rect.width()){
					tempSize = iv.getMeasuredWidth() + 8;
				} else {
					tempSize = rect.width() + 14;
				}

				rect.setEmpty();

				// In portrait a row is closed once the new item would bring it to or past
				// mainWidth; in landscape the limit is mainHeight. With mainWidth 480 and items of
				// 200, 200 and 100, the third starts a new row since 400 + 100 >= 480. An empty
				// row always takes the item, however wide.
				if(!GlobalSettings.currentOrientationIsLandscape){
					if(row.getChildCount() != 0 && (rowLength >= GlobalSettings.mainWidth || (rowLength + tempSize >= GlobalSettings.mainWidth))){
						table.addView(row);
						row = new TableRow(mContext);
						row.setLayoutParams(new WindowManager.LayoutParams(
								WindowManager.LayoutParams.MATCH_PARENT,
								WindowManager.LayoutParams.WRAP_CONTENT
								));



						// Each item gets the bar colour with a 1px border stroke; the new row
						// starts with this item, so rowLength restarts at its width.
						GradientDrawable gradDraw = new GradientDrawable();
						gradDraw.setColor(this.backgroundColor);
						gradDraw.setStroke(1, UtilitiesClass.getColorFromString("ffffff22"));
						itemLayout.setBackgroundDrawable(gradDraw);

						row.addView(itemLayout);
						rowLength = tempSize;
					} else {
						GradientDrawable gradDraw = new GradientDrawable();
						gradDraw.setColor( this.backgroundColor);
						gradDraw.setStroke(1, UtilitiesClass.getColorFromString("ffffff22"));
						itemLayout.setBackgroundDrawable(gradDraw);

						row.addView(itemLayout);
						rowLength += tempSize;
					}
				} else {
					if(row.getChildCount() != 0 && (rowLength >= GlobalSettings.mainHeight || (rowLength + tempSize >= GlobalSettings.mainHeight))){
						table.addView(row);
						row = new TableRow(mContext);
						row.setLayoutParams(new WindowManager.LayoutParams(
								WindowManager.LayoutParams.MATCH_PARENT,
								WindowManager.LayoutParams.WRAP_CONTENT
								));



						GradientDrawable gradDraw = new GradientDrawable();
						gradDraw.setColor(this.backgroundColor);
						gradDraw.setStroke(1, UtilitiesClass.getColorFromString("ffffff22"));
						itemLayout.setBackgroundDrawable(gradDraw);

						row.addView(itemLayout);
						rowLength = tempSize;
					} else {
						GradientDrawable gradDraw = new GradientDrawable();
						gradDraw.setColor(this.backgroundColor);
						gradDraw.setStroke(1, UtilitiesClass.getColorFromString("ffffff22"));
						itemLayout.setBackgroundDrawable(gradDraw);

						row.addView(itemLayout);
						rowLength += tempSize;
					}
				}
			}

			// Adds the row still being filled; since there is at least one item, it is never
			// empty.
			table.addView(row);
		}
	}

	/**
	 * The bar shows nothing until setMenuItems or addElements has run with items.
	 */
	public RelativeLayout getToolbar(){
		return toolbarLayout;
	}

	/**
	 * Any state other than VISIBLE, including INVISIBLE, turns into VISIBLE.
	 */
	public synchronized void toggle(){
		if(toolbarLayout.getVisibility() == View.VISIBLE){
			toolbarLayout.setVisibility(View.GONE);
		} else {
			toolbarLayout.setVisibility(View.VISIBLE);
		}
	}
}
