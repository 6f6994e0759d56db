package com.norsaria.kulturegeek.customviews.drawer;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The navigation pane's sliding layout: the support library's SlidingPaneLayout (first child the
 * pane, second the content) under the name the layouts use.
 */
public class SlidingPaneLayout extends android.support.v4.widget.SlidingPaneLayout {

	public SlidingPaneLayout(Context context) {
		super(context);
	}

	public SlidingPaneLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
