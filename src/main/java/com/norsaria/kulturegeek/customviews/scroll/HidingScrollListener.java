package com.norsaria.kulturegeek.customviews.scroll;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;

import com.norsaria.utils.ScreenUtils;

public abstract class HidingScrollListener implements AbsListView.OnScrollListener {
	private static final int HIDE_THRESHOLD = 20;
	private int scrolledDistance = 0;
	private boolean controlsVisible = true;
	private Activity activity;
	private AbsListView listView;

	public HidingScrollListener(Activity activity, AbsListView listView) {
		super();
		this.activity = activity;
		this.listView = listView;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// Hides once the offset, less the action bar height, passes the offset where the controls
		// were last shown by more than 20 px, and only when the controls are shown, so onHide fires
		// once per hide.
		if (getScroll() - ScreenUtils.getActionBarHeight(activity) > scrolledDistance + HIDE_THRESHOLD && controlsVisible) {
			onHide();
			controlsVisible = false;
		}

		// While the controls are hidden, scrolledDistance only rises, so it holds the deepest
		// offset reached.
		if(!controlsVisible){
			if(getScroll()>scrolledDistance){
				scrolledDistance=getScroll();
			}
		}

		// Shows again once the offset, plus the action bar height, drops more than 20 px below
		// that peak; the peak then restarts from the current offset.
		if (!controlsVisible && getScroll() + ScreenUtils.getActionBarHeight(activity) < scrolledDistance - HIDE_THRESHOLD) {
			onShow();
			scrolledDistance = getScroll();
			controlsVisible = true;
		}
	}

	/**
	 * Estimates the pixel offset by assuming every row has the first visible child's height. For
	 * example, position 3, height 100 and top -40 gives 340. Returns 0 when the list has no
	 * children.
	 */
	private int getScroll() {
		View c = listView.getChildAt(0);
		return c != null ? (-c.getTop() + listView.getFirstVisiblePosition()
				* c.getHeight()) : 0;
	}

	public abstract void onHide();

	public abstract void onShow();

}
