/*
 * Turns each map in a form's element list into one row, built fresh on every getView call without
 * reusing convertView. Button rows parse the element's "action" map into an ActionManager.Action
 * and run it by reflection on the owning FormViewController. Field rows read and write their text
 * through UtilitiesClass under the form's gid and the element's key. groupShape gives both kinds a
 * bordered background whose rounding follows "groupedType". updateAdapter only swaps the three
 * references and does not call notifyDataSetChanged itself.
 */
package com.minevel.GenericViews;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.minevel.Utilities.ActionManager;
import com.minevel.Utilities.UtilitiesClass;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows of a form: "g" a gap between groups, "b" a button that runs its action on the form, any
 * other type a text field kept under the form's gid and the element's key.
 */
public class FormViewCustomAdapter extends BaseAdapter {

	/**
	 * GAP_HEIGHT is the minimum pixel height of a "g" row; CORNER_RADIUS is the pixel radius
	 * groupShape puts on rounded corners.
	 */
	static final int GAP_HEIGHT = 20, CORNER_RADIUS = 12;

	FormViewController form;
	ArrayList<HashMap<String, Object>> elementsSections;
	HashMap<Integer, Integer> sectionPositions;
	HashMap<String, Object> configs;

	public FormViewCustomAdapter(FormViewController form, ArrayList<HashMap<String, Object>> elementsSections, HashMap<Integer, Integer> sectionPositions, HashMap<String, Object> configs) {
		this.form = form;
		// The constructor goes through updateAdapter so both paths set the same fields.
		updateAdapter(elementsSections, sectionPositions, configs);
	}

	public void updateAdapter(ArrayList<HashMap<String, Object>> elementsSections, HashMap<Integer, Integer> sectionPositions, HashMap<String, Object> configs) {
		this.elementsSections = elementsSections;
		this.sectionPositions = sectionPositions;
		this.configs = configs;
	}

	@Override
	public int getCount() {
		return elementsSections.size();
	}

	@Override
	public Object getItem(int position) {
		return elementsSections.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	@SuppressWarnings("unchecked")
	public View getView(int position, View convertView, ViewGroup parent) {
		final HashMap<String, Object> element = elementsSections.get(position);
		// The element is passed as both maps, so only the element is searched. A missing "type"
		// gives "t", which falls to the text-field branch, and a missing "groupedType" rounds all
		// four corners.
		String type = GenericViewController.getVarValueString(element, element, "type", "t");
		String groupedType = GenericViewController.getVarValueString(element, element, "groupedType", "single");
		String title = GenericViewController.getVarValueString(element, element, "title", "");
		// Gap rows return before the padding and background below, so they stay plain.
		if (type.equals("g")) {
			View gap = new View(form.parentActivity);
			gap.setMinimumHeight(GAP_HEIGHT);
			return gap;
		}
		TextView row;
		if (type.equals("b")) {
			row = new Button(form.parentActivity);
			row.setText(title);
			row.setTextColor(0xff1f5fa8);
			// The action is parsed once, when the row is built; a click looks up its method on the
			// form's class.
			final ActionManager.Action action = new ActionManager.Action((HashMap<String, Object>) element.get("action"));
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new ActionManager().performAction(action, form);
				}
			});
			StateListDrawable states = new StateListDrawable();
			// The pressed entry must come first: StateListDrawable uses the first matching entry,
			// and the empty state set matches every state.
			states.addState(new int[] {android.R.attr.state_pressed}, groupShape(groupedType, Color.LTGRAY));
			states.addState(new int[] {}, groupShape(groupedType, Color.WHITE));
			row.setBackgroundDrawable(states);
		} else {
			// A value is stored as gid + "." + key, so gid "signup" and key "email" give the
			// preference "signup.email".
			final String key = GenericViewController.getVarValueString(element, element, "key", "default");
			row = new EditText(form.parentActivity);
			row.setHint(title);
			row.setText(UtilitiesClass.getDataFromGID(form.gid, key, ""));
			// The watcher is added after setText, so loading the stored value does not write it
			// back; each later edit is committed at once.
			row.addTextChangedListener(new TextWatcher() {
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

				public void onTextChanged(CharSequence s, int start, int before, int count) {}

				public void afterTextChanged(Editable s) {
					UtilitiesClass.setDataForGID(form.gid, key, s.toString());
				}
			});
			row.setBackgroundDrawable(groupShape(groupedType, Color.WHITE));
		}
		row.setPadding(24, 16, 24, 16);
		return row;
	}

	/**
	 * A group reads as one block: its first row is rounded at the top, its last at the bottom, a
	 * single row all round.
	 */
	static GradientDrawable groupShape(String groupedType, int color) {
		GradientDrawable shape = new GradientDrawable();
		shape.setColor(color);
		shape.setStroke(1, Color.GRAY);
		float r = CORNER_RADIUS;
		// The radii array holds four x/y pairs, clockwise from top-left, so "first" rounds the top
		// two corners and "last" the bottom two. Any other value, such as "middle", keeps square
		// corners.
		if (groupedType.equals("first"))
			shape.setCornerRadii(new float[] {r, r, r, r, 0, 0, 0, 0});
		else if (groupedType.equals("last"))
			shape.setCornerRadii(new float[] {0, 0, 0, 0, r, r, r, r});
		else if (groupedType.equals("single"))
			shape.setCornerRadius(r);
		return shape;
	}
}
