// Stand-in for Google Analytics (an outside analytics service): the tracker writes each hit to
// the log (tag "Analytics") instead of sending it.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

/**
 * Sends hits; the screen name set last goes with every hit.
 */
public class Tracker {

	private static final String TAG = "Analytics";

	private String screenName;

	Tracker() {
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	/**
	 * Logs the hit: its type and the current screen name.
	 *
	 * @param hit	The hit's parameters, as a HitBuilders builder makes them.
	 */
	public void send(Map<String, String> hit) {
		Log.i(TAG, "hit " + hit.get(HitBuilders.HIT_TYPE) + " screen=" + screenName);
	}

}
