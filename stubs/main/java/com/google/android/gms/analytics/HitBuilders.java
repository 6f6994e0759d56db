// Stand-in for Google Analytics (an outside analytics service): builders of the hits a Tracker sends.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

	/** Key of the hit type in a hit's parameters. */
	static final String HIT_TYPE = "hitType";

	/**
	 * Builds a screen view hit.
	 */
	public static class ScreenViewBuilder {

		public Map<String, String> build() {
			Map<String, String> hit = new HashMap<String, String>();
			hit.put(HIT_TYPE, "screenview");
			return hit;
		}
	}

}
