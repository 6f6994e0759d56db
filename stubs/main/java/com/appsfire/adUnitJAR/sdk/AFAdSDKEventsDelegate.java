// Stand-in for the Appsfire ad SDK (an outside ad service): the events interface the app implements.
package com.appsfire.adUnitJAR.sdk;

/**
 * Events of the ad service, delivered on the main thread.
 */
public interface AFAdSDKEventsDelegate {

	void onAdUnitInitialized();

	void onAdsLoaded();

	void onEngageSDKInitialized();

	void onInStreamAdAvailable();

	void onLeaveApplication();

	void onModalAdAvailable();

	void onModalAdDismissed();

	void onModalAdDisplayed();

	void onModalAdFailedToDisplay(AFAdSDK.AFAdSDKError error);

	void onModalAdPreDismiss();

	void onModalAdPreDisplay();

	void onNativeAdAvailable();

}
