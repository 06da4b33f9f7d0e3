package com.minevel.Utilities;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.ListView;

import com.minevel.GenericViews.WidgetViewController;

/**
 * The list of a form screen, which reports when scrolling has stopped.
 */
public class PullToRefreshListView extends ListView {

	public interface OnIdleScrollListener {
		void onIdle(int first, int last);
	}

	/**
	 * Pulling to refresh is never turned on: the list has no pull header.
	 */
	public PullToRefreshListView(Context context, WidgetViewController widgetParent, boolean pullToRefresh) {
		super(context);
	}

	/**
	 * The listener hears the first and last visible positions each time scrolling stops.
	 */
	public void setOnIdleScrollListener(final OnIdleScrollListener listener) {
		// Replaces any scroll listener set earlier, since a ListView holds only one.
		setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE)
					listener.onIdle(getFirstVisiblePosition(), getLastVisiblePosition());
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	/**
	 * Ends a refresh by drawing the rows again.
	 */
	public void onRefreshComplete() {
		// Rebuilds the visible rows from the adapter without a data-change notice.
		invalidateViews();
	}
}
