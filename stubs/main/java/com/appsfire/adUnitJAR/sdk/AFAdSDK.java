// Stand-in for the Appsfire ad SDK (an outside ad service): only the members this app calls.
// Written from the app's callers; it never has an ad ready. See sdkimpl.AFSDKFactory.
package com.appsfire.adUnitJAR.sdk;

import android.app.Activity;

import com.appsfire.adUnitJAR.exceptions.AFAdAlreadyDisplayedException;

import java.util.List;

/**
 * The ad service as the app sees it: chained settings, the activity and its events delegate,
 * and the modal and native ads it may have ready.
 */
public interface AFAdSDK {

	/**
	 * Features the app asks the service for.
	 */
	enum AFSDKFeature {
		AFSDKFeatureMonetization
	}

	/**
	 * Kinds of full-screen (modal) ads.
	 */
	enum AFAdSDKModalType {
		AFAdSDKModalTypeSushi
	}

	/**
	 * Why a modal ad failed to display. This stand-in never displays one, so it reports none.
	 */
	enum AFAdSDKError {
	}

	AFAdSDK setFeatures(List<AFSDKFeature> features);

	AFAdSDK setAPIKey(String apiKey);

	AFAdSDK setAPISecret(String apiSecret);

	AFAdSDK setDebugModeEnabled(boolean enabled);

	/**
	 * Registers the activity the ads are shown from.
	 */
	void registerContext(Activity activity);

	/**
	 * Forgets the activity (and its delegate) registered by registerContext.
	 */
	void unRegisterContext(Activity activity);

	/**
	 * Sets the receiver of the service's events.
	 */
	void setEventsDelegate(AFAdSDKEventsDelegate delegate);

	/**
	 * Starts the service for the activity; the delegate hears that it initialised and that the
	 * ads loaded.
	 */
	void prepare(Activity activity);

	void onStart(Activity activity);

	void onStop();

	boolean isAModalAdOfTypeAvailable(AFAdSDKModalType type);

	void requestModalAd(AFAdSDKModalType type, Activity activity) throws AFAdAlreadyDisplayedException;

	int numberOfNativeAdsAvailable();

	/**
	 * Hands out a native ad, or null when none is ready.
	 */
	AFNativeAd nativeAd(Activity activity);

}
