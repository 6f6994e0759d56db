package com.norsaria.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.TypedValue;

/**
 * Screen helpers: orientation lock and sizes in pixels.
 */
public class ScreenUtils {

	private ScreenUtils() {
		//not called
	}

	/**
	 * Lets the screen follow the device's rotation.
	 */
	public static void setUnspecifiedOrientation(Activity activity) {
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

	/**
	 * Locks the screen in portrait.
	 */
	public static void setOrientationPortrait(Activity activity) {
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/**
	 * Width of the screen in pixels, in the current orientation.
	 */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * Height of the action bar in pixels, as the activity's theme gives it (actionBarSize), or 0
	 * when the theme has none.
	 */
	public static int getActionBarHeight(Activity activity) {
		TypedValue typedValue = new TypedValue();
		if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
			return TypedValue.complexToDimensionPixelSize(typedValue.data, activity.getResources().getDisplayMetrics());
		}
		return 0;
	}
}
