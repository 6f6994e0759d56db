// Stand-in for the Facebook SDK (an outside sign-in and share service): hears every change of
// the current access token.
package com.facebook;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Told of each change of the current token once startTracking has been called. Trackers are held
 * weakly, so one the app drops stops being told.
 */
public abstract class AccessTokenTracker {

	private static final Map<AccessTokenTracker, Boolean> trackers = new WeakHashMap<AccessTokenTracker, Boolean>();

	protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken newAccessToken);

	public void startTracking() {
		synchronized (trackers) {
			trackers.put(this, Boolean.TRUE);
		}
	}

	static void currentAccessTokenChanged(AccessToken oldAccessToken, AccessToken newAccessToken) {
		List<AccessTokenTracker> current;
		synchronized (trackers) {
			current = new ArrayList<AccessTokenTracker>(trackers.keySet());
		}
		for (AccessTokenTracker tracker : current) {
			tracker.onCurrentAccessTokenChanged(oldAccessToken, newAccessToken);
		}
	}

}
