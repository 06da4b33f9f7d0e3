/*
 * Shows form elements in a pull-to-refresh list, grouped into sections, and blocks navigation
 * while a required field is empty. initializeChild creates the list; configureChild pads the
 * element list with "g" separators, tags each element between them with its place in its group,
 * and hands the result to the adapter, creating it on the first call and refreshing it later
 * unless backgrounded. When the view sits in a widget, a posted task measures every row and
 * reports the total height. The navigation methods each run shouldStartNavigation before
 * delegating to the base controller.
 */
package com.minevel.GenericViews;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.widget.ListView;

import com.minevel.Utilities.PullToRefreshListView;
import com.minevel.Utilities.UtilitiesClass;

import java.util.ArrayList;
import java.util.HashMap;

public class FormViewController extends GenericViewController {

	PullToRefreshListView listView = null;
	FormViewCustomAdapter listViewCustomAdapter = null;
	ArrayList<HashMap<String, Object>> elementsSections = null;
	HashMap<Integer, Integer> sectionPositions = null;
	int listHeight = 0;
	/**
	 * -1 means no open group, 0 that the next element opens one, 1 that a group is open.
	 */
	int groupedType = -1;
	/**
	 * Group id used with each element's key to look up entered values; set from the "gid" config,
	 * default "default".
	 */
	String gid;

	public FormViewController(Intent i) {
		super(i);
	}

	@Override
	public View initializeChild() {
		listView = new PullToRefreshListView(parentActivity, widgetParent, false);

		if(configs.get("lsd") != null && configs.get("lsd").equals("yes")){
			listView.setEnabled(false);
		}

		listView.setFocusable(true);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		listView.setOnIdleScrollListener(new PullToRefreshListView.OnIdleScrollListener() {
			@Override
			public void onIdle(int first, int last) {}
		});

		// setOverScrollMode is only called on releases newer than Froyo.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
			listView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
		}

		return listView;
	}

	@Override
	public void configureChild() {
		// Setup state

		gid = GenericViewController.getVarValueString(configs, configs, "gid", "default");
		if(elements == null){
			elements = new ArrayList<>();
		}
		
		// Make sure the list starts and ends with a group separator.
		HashMap<String, Object> first = elements.isEmpty() ? null : elements.get(0);
		HashMap<String, Object> last = elements.isEmpty() ? null : elements.get(elements.size() - 1);

		if(!GenericViewController.getVarValueString(first, first, "type", "empty").equals("g")){
			HashMap<String, Object> dummy = new HashMap<String, Object>();
			dummy.put("type", "g");
			elements.add(0, dummy);
		}

		if(!GenericViewController.getVarValueString(last, last, "type", "empty").equals("g")){
			HashMap<String, Object> dummy = new HashMap<String, Object>();
			dummy.put("type", "g");
			elements.add(dummy);
		}

		elementsSections = new ArrayList<HashMap<String, Object>>();
		elementsSections.add(elements.get(0));
		// Mark each element with its position inside its group.
		for(int ii=1;ii<elements.size();ii++){	
			HashMap<String, Object> temp = elements.get(ii);

			if(groupedType == -1){
				groupedType = 0;
			}
			// The bound keeps the look at the next element inside the list.
			if(ii+1 < elements.size()){
				HashMap<String, Object> next = elements.get(ii+1);
				if(GenericViewController.getVarValueString(temp, temp, "type", "empty").equals("g")){
					// A separator stands between groups and belongs to none.
					elementsSections.add(temp);
				} else if(GenericViewController.getVarValueString(next, next, "type", "empty").equals("g")){
					if(ii-1 >= 0){
						HashMap<String, Object> prev = elements.get(ii - 1);
						if(GenericViewController.getVarValueString(prev, prev, "type", "empty").equals("g")){
							temp.put("groupedType", "single");
							elementsSections.add(temp);
							groupedType = -1;
						} else {
							temp.put("groupedType", "last");
							elementsSections.add(temp);
							groupedType = -1;
						}
					}
				} else if(groupedType == 0){
					temp.put("groupedType", "first");
					elementsSections.add(temp);
					groupedType = 1;
				} else if(groupedType == 1){
					temp.put("groupedType", "middle");
					elementsSections.add(temp);
				}
			}
		}

		listView.setDividerHeight(0);
		// The adapter is built once; later calls end the pull-to-refresh and pass the new
		// sections, skipped while backgrounded.
		if(listViewCustomAdapter == null){
			listViewCustomAdapter = new FormViewCustomAdapter(this, elementsSections, sectionPositions, configs);
			listView.setCacheColorHint(Color.TRANSPARENT);

			listView.setAdapter(listViewCustomAdapter);
		}else{
			if (!backgrounded) {
				listView.onRefreshComplete();
				listViewCustomAdapter.updateAdapter(elementsSections, sectionPositions, configs);
				listViewCustomAdapter.notifyDataSetChanged();
			}
		}
		
		if (widgetParent != null) {
			// Measure all rows once the list is laid out and report the total height.
			listView.post(new Runnable() {
				@Override
				public void run() {
					int height = 0;
					for(int ii=0;ii<listViewCustomAdapter.getCount();ii++){
						View rowView = listViewCustomAdapter.getView(ii, null, listView);
						rowView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
						height += rowView.getMeasuredHeight();
					}
					height += listView.getHeight();
					listHeight = height;
					widgetParent.viewLoaded(FormViewController.this);
				}
			});
		}
	}

	/**
	 * Push view if all required fields are filled in, otherwise show an alert.
	 * @param vars
	 */
	@Override
	public void pv_(ArrayList<String> vars){
		if(shouldStartNavigation()){
			p_(vars);
		}
	}

	/**
	 * Push View Local if required fields are filled in, otherwise show an alert.
	 * @param vars
	 */
	public void plv_(ArrayList<String> vars){
		if(shouldStartNavigation()){
			pl_(vars);
		}
	}

	/**
	 * Like pv_, this and the three methods below run their navigation only when
	 * shouldStartNavigation allows it.
	 */
	public void rv_(ArrayList<String> vars){
		if(shouldStartNavigation()){
			r_(vars);
		}
	}

	public void rlv_(ArrayList<String> vars){
		if(shouldStartNavigation()){
			rl_(vars);
		}
	}

	public void mv_(ArrayList<String> vars){
		if(shouldStartNavigation()){
			m_(vars);
		}
	}

	public void mlv_(ArrayList<String> vars){
		if(shouldStartNavigation()){
			ml_(vars);
		}
	}

	/**
	 * Determine if a required field is present in the data manager. If it is present, return true, else return false and spawn an alert.
	 * @return
	 */
	@Override
	public boolean shouldStartNavigation(){
		// Separators and other elements without "req" of "yes" are skipped; the check stops at the
		// first required key whose stored value is empty, using "reqt" as the alert text.
		for (HashMap<String, Object> temp : elements) {
			if(getVarValueString(temp, temp, "req", "no").equals("yes")){
				if(UtilitiesClass.getDataFromGID(gid, GenericViewController.getVarValueString(temp, temp, "key", "default"), "").equals("")){
					// We need this variable, and it has 0 length. Push alert.
					ArrayList<String> temp2 = new ArrayList<String>();
					temp2.add(GenericViewController.getVarValueString(temp, temp, "reqt", "Please enter all required data!"));
					alert_(temp2);
					return false;
				}
			}
		}
		return true;
	}

	@Override
	public String[] padSettings() {
		// Returns a fixed list of seven setting keys.
		return new String[] {"ci", "ns", "ds", "ss", "sfs", "ch", "sh"};
	}
}
