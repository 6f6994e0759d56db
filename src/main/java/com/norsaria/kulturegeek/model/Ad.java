/*
 * Represents one ad built either from local values or from an Appsfire native ad. Whenever localAd
 * is false and an SDK ad is set, the getters read from that ad, and otherwise they read the local
 * fields. Clicks and impressions are forwarded to the SDK only in that same case.
 */
package com.norsaria.kulturegeek.model;

import com.appsfire.adUnitJAR.sdk.AFNativeAd;

public class Ad {
    private AFNativeAd appsfireAd;
    /**
     * True by default, so the local constructor needs no flag, and only the Appsfire constructor
     * sets it to false.
     */
    private boolean localAd = true;

    private String iconURL;
    private String appCategory;
    private String priceText;
    private String destinationURL;
    private String appName;

    // Constructor for local ads
    public Ad(String iconURL, String appCategory, String priceText, String destinationURL, String appName) {
        this.iconURL = iconURL;
        this.appCategory = appCategory;
        this.priceText = priceText;
        this.destinationURL = destinationURL;
        this.appName = appName;
    }

    // Constructor for Appsfire ads
    public Ad(AFNativeAd appsfireAd) {
        this.appsfireAd = appsfireAd;
        this.localAd = false;
    }

    public boolean isLocalAd() {
        return localAd;
    }

    /**
     * Setting it to true on an Appsfire ad makes every getter return the local fields, which that
     * constructor leaves null.
     */
    public void setLocalAd(boolean localAd) {
        this.localAd = localAd;
    }

    /**
     * Returns whether the click was forwarded, and a local ad reports nothing and returns false;
     * reportImpression follows the same rule.
     */
    public boolean reportClick() {
        if (!localAd && appsfireAd != null) {
            this.appsfireAd.reportClick();
            return true;
        }

        return false;
    }

    public boolean reportImpression() {
        if (!localAd && appsfireAd != null) {
            this.appsfireAd.reportImpression();
            return true;
        }

        return false;
    }

    /**
     * For an Appsfire ad the local field is ignored, so setIconUrl and the other plain setters
     * change nothing these getters return while localAd stays false.
     */
    public String getIconURL() {
        return (!localAd && appsfireAd != null) ? appsfireAd.getIconURL() : iconURL;
    }

    public void setIconUrl(String iconURL) {
        this.iconURL = iconURL;
    }

    public String getAppCategory() {
        return (!localAd && appsfireAd != null) ? appsfireAd.getAppCategory() : appCategory;
    }

    public void setAppCategory(String appCategory) {
        this.appCategory = appCategory;
    }

    public String getPriceText() {
        return (!localAd && appsfireAd != null) ? appsfireAd.getPriceText().toString() : priceText;
    }

    /**
     * Unlike the other setters, this one writes to the SDK ad whenever the getters read from it,
     * so it changes the same source that getPriceText reads.
     */
    public void setPriceText(String priceText) {
        if (!localAd && appsfireAd != null) {
            this.appsfireAd.setPriceText(priceText);
        } else {
            this.priceText = priceText;
        }
    }

    public String getDestinationURL() {
        return (!localAd && appsfireAd != null) ? appsfireAd.getDestinationURL() : destinationURL;
    }

    public void setDestinationURL(String destinationURL) {
        this.destinationURL = destinationURL;
    }

    public String getAppName() {
        return (!localAd && appsfireAd != null) ? appsfireAd.getAppName() : appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }
}
