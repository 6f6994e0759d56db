// Stand-in for the Facebook SDK (an outside sign-in and share service): routes the results of
// the sign-in and share screens (as activity results) to the callbacks registered for them.
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public interface CallbackManager {

	/**
	 * Hands a result to the callback registered for its request code.
	 *
	 * @return	Whether a callback took the result.
	 */
	boolean onActivityResult(int requestCode, int resultCode, Intent data);

	/**
	 * Sets the receiver of one request code's results, replacing the one set before (used by the
	 * login and share stand-ins).
	 */
	void setResultHandler(int requestCode, ResultHandler handler);

	/**
	 * Receiver of the results of one request code.
	 */
	interface ResultHandler {
		void onResult(int resultCode, Intent data);
	}

	class Factory {

		public static CallbackManager create() {
			return new Results();
		}

		private static class Results implements CallbackManager {

			private final Map<Integer, ResultHandler> handlers = new HashMap<Integer, ResultHandler>();

			@Override
			public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
				ResultHandler handler = handlers.get(requestCode);
				if (handler == null) {
					return false;
				}
				handler.onResult(resultCode, data);
				return true;
			}

			@Override
			public void setResultHandler(int requestCode, ResultHandler handler) {
				handlers.put(requestCode, handler);
			}
		}
	}

}
