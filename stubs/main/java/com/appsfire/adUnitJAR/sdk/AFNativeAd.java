// Stand-in for the Appsfire ad SDK (an outside ad service): the native ad type the app reads.
// The stand-in service never hands one out.
package com.appsfire.adUnitJAR.sdk;

/**
 * A native ad: an app to promote, shown as a list row.
 */
public interface AFNativeAd {

	void reportClick();

	void reportImpression();

	String getIconURL();

	String getAppCategory();

	CharSequence getPriceText();

	void setPriceText(String priceText);

	String getDestinationURL();

	String getAppName();

}
