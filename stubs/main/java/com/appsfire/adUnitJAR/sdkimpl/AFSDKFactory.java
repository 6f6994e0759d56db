// Stand-in for the Appsfire ad SDK (an outside ad service). Written from this app's callers: it
// keeps the settings, registers the activity and its events delegate, reports on the main thread
// that it initialised and that the ads loaded, and never has a native or modal ad ready, so the
// lists fall back to the custom ads of the remote config.
package com.appsfire.adUnitJAR.sdkimpl;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.appsfire.adUnitJAR.exceptions.AFAdAlreadyDisplayedException;
import com.appsfire.adUnitJAR.sdk.AFAdSDK;
import com.appsfire.adUnitJAR.sdk.AFAdSDKEventsDelegate;
import com.appsfire.adUnitJAR.sdk.AFNativeAd;

import java.util.List;

public class AFSDKFactory {

	private static final AdService instance = new AdService();

	/**
	 * Returns the one ad service of the app.
	 */
	public static AFAdSDK getAFAdSDK() {
		return instance;
	}

	/**
	 * The ad service: its settings, the registered activity and its delegate.
	 */
	private static class AdService implements AFAdSDK {

		private static final String TAG = "AdService";

		private List<AFSDKFeature> features;
		private String apiKey;
		private String apiSecret;
		private boolean debug;
		private Activity activity;
		private AFAdSDKEventsDelegate delegate;

		@Override
		public AFAdSDK setFeatures(List<AFSDKFeature> features) {
			this.features = features;
			return this;
		}

		@Override
		public AFAdSDK setAPIKey(String apiKey) {
			this.apiKey = apiKey;
			return this;
		}

		@Override
		public AFAdSDK setAPISecret(String apiSecret) {
			this.apiSecret = apiSecret;
			return this;
		}

		@Override
		public AFAdSDK setDebugModeEnabled(boolean enabled) {
			this.debug = enabled;
			return this;
		}

		@Override
		public void registerContext(Activity activity) {
			this.activity = activity;
		}

		@Override
		public void unRegisterContext(Activity activity) {
			// A later activity may have registered meanwhile; only the registered one is forgotten.
			if (this.activity == activity) {
				this.activity = null;
				if (this.delegate == activity) {
					this.delegate = null;
				}
			}
		}

		@Override
		public void setEventsDelegate(AFAdSDKEventsDelegate delegate) {
			this.delegate = delegate;
		}

		@Override
		public void prepare(Activity activity) {
			if (debug) {
				Log.d(TAG, "prepare " + activity.getClass().getSimpleName() + " features=" + features + " key set=" + (apiKey != null && apiSecret != null));
			}
			// Reported after the caller's current work, as a service answering later would.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					AFAdSDKEventsDelegate current = delegate;
					if (current != null) {
						current.onAdUnitInitialized();
						current.onAdsLoaded();
					}
				}
			});
		}

		@Override
		public void onStart(Activity activity) {
		}

		@Override
		public void onStop() {
		}

		@Override
		public boolean isAModalAdOfTypeAvailable(AFAdSDKModalType type) {
			return false;
		}

		@Override
		public void requestModalAd(AFAdSDKModalType type, Activity activity) throws AFAdAlreadyDisplayedException {
			// No modal ad is ever ready, so nothing is shown.
		}

		@Override
		public int numberOfNativeAdsAvailable() {
			return 0;
		}

		@Override
		public AFNativeAd nativeAd(Activity activity) {
			return null;
		}
	}

}
