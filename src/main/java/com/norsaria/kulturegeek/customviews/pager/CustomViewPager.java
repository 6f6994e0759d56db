/*
 * Both touch entry points check the enabled state before delegating. A disabled pager neither
 * drags pages nor intercepts gestures.
 */
package com.norsaria.kulturegeek.customviews.pager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that ignores touches while it is disabled with setEnabled(false).
 */
public class CustomViewPager extends ViewPager {

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return isEnabled() && super.onTouchEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Returning false while disabled leaves touches to the page's child views, so taps inside
		// a page still reach them.
		return isEnabled() && super.onInterceptTouchEvent(event);
	}

}
