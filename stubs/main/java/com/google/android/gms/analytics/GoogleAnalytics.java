// Stand-in for Google Analytics (an outside analytics service): only the members this app calls.
// Written from the app's callers; its trackers write each hit to the log instead of sending it.
package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Entry point of the analytics service; one per application.
 */
public class GoogleAnalytics {

	private static GoogleAnalytics instance;

	private GoogleAnalytics() {
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	/**
	 * Makes a tracker. The tracker configuration resource holds only the property id the real
	 * service would send to, so it is not read.
	 *
	 * @param configResId	The XML resource of the tracker configuration.
	 */
	public Tracker newTracker(int configResId) {
		return new Tracker();
	}

}
