/*
 * Every accessor reaches the default SharedPreferences through the context kept by getInstance, so
 * these keys live alongside any other default-preference values of the app. String values go
 * through putString and getString, which pair each key with the one shared default. The two
 * integer refresh settings and the custom-ad flag open their own editors. Each write uses commit,
 * which writes synchronously before returning, so every setter call costs one disk write on the
 * calling thread.
 */
package com.norsaria.kulturegeek.parameters;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Singleton over the default SharedPreferences holding the remote configuration read from the
 * config plist by PlistDataExtractor: the error report address, the refresh settings, and the
 * custom ads (two in the news list, two in the special offers list), each with a title, icon url,
 * link, category and price. Each setter writes with commit(). The ad getters return "" until a
 * value has been saved; custom ads are off until the config turns them on.
 */
public class ParametersManager {

	/**
	 * Debug mode of the Appsfire ad SDK, off for release.
	 */
	public static boolean APPSFIRE_IS_DEBUG = false;

	// identifiant des paramètres
	public static final String KEY_NOTIFY_ERROR_MAIL = "notify_error_mail";

	/**
	 * Written with putInt, so readers must use getInt; SharedPreferences throws ClassCastException
	 * on a type mismatch.
	 */
	public static final String KEY_REFRESH_INTERVAL = "refresh_interval";

	/**
	 * Also an int, with the same rule as the refresh interval.
	 */
	public static final String KEY_REFRESH_MAX = "refresh_max";

	/**
	 * Boolean flag written by setCustomAd and read by isCustomAd.
	 */
	public static final String KEY_CUSTOM_AD = "custom_ad";

	/**
	 * Each ad uses five keys named by list, slot and field, so the four ads make twenty string
	 * keys.
	 */
	public static final String KEY_NEWS_AD_1_TITLE = "news_ad_1_title";
	public static final String KEY_NEWS_AD_1_ICON_URL = "news_ad_1_icon_url";
	public static final String KEY_NEWS_AD_1_URL = "news_ad_1_url";
	public static final String KEY_NEWS_AD_1_CATEGORY = "news_ad_1_category";
	/**
	 * The price is stored as text as the config gives it, with no parsing.
	 */
	public static final String KEY_NEWS_AD_1_COST = "news_ad_1_cost";
	public static final String KEY_NEWS_AD_2_TITLE = "news_ad_2_title";
	public static final String KEY_NEWS_AD_2_ICON_URL = "news_ad_2_icon_url";
	public static final String KEY_NEWS_AD_2_URL = "news_ad_2_url";
	public static final String KEY_NEWS_AD_2_CATEGORY = "news_ad_2_category";
	public static final String KEY_NEWS_AD_2_COST = "news_ad_2_cost";
	public static final String KEY_SPECIAL_OFFER_AD_1_TITLE = "special_offer_ad_1_title";
	public static final String KEY_SPECIAL_OFFER_AD_1_ICON_URL = "special_offer_ad_1_icon_url";
	public static final String KEY_SPECIAL_OFFER_AD_1_URL = "special_offer_ad_1_url";
	public static final String KEY_SPECIAL_OFFER_AD_1_CATEGORY = "special_offer_ad_1_category";
	public static final String KEY_SPECIAL_OFFER_AD_1_COST = "special_offer_ad_1_cost";
	public static final String KEY_SPECIAL_OFFER_AD_2_TITLE = "special_offer_ad_2_title";
	public static final String KEY_SPECIAL_OFFER_AD_2_ICON_URL = "special_offer_ad_2_icon_url";
	public static final String KEY_SPECIAL_OFFER_AD_2_URL = "special_offer_ad_2_url";
	public static final String KEY_SPECIAL_OFFER_AD_2_CATEGORY = "special_offer_ad_2_category";
	public static final String KEY_SPECIAL_OFFER_AD_2_COST = "special_offer_ad_2_cost";

	// valeur par défaut
	public static final boolean DEFAULT_CUSTOM_AD = false;

	/**
	 * Shared default of every string getter, so an unset field and a field saved as "" look the
	 * same to callers.
	 */
	public static final String DEFAULT_AD_VALUE = "";

	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	private static ParametersManager instance = null;

	/**
	 * Used by every accessor to open the default preferences.
	 */
	private Context context;

	private ParametersManager() {

	}

	/**
	 * Only the context from the first call is kept. Later calls return the same instance and
	 * ignore their argument.
	 */
	public static ParametersManager getInstance(Context context) {
		if (instance == null) {
			instance = new ParametersManager();
			instance.context = context;
		}
		return instance;
	}

	/**
	 * Address to which error reports are sent.
	 */
	public void setNotifyErrorMail(String notifyErrorMail) {
		// Goes through the same string helper as the ad fields.
		putString(KEY_NOTIFY_ERROR_MAIL, notifyErrorMail);
	}

	/**
	 * Refresh interval given by the config.
	 */
	public void setRefreshInterval(int refreshInterval) {
		// The default preferences are fetched on each call; the framework caches the instance per
		// file, so no copy is kept here.
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putInt(KEY_REFRESH_INTERVAL, refreshInterval);
		// commit returns only once the value is written.
		editor.commit();
	}

	/**
	 * Refresh maximum given by the config.
	 */
	public void setRefreshMax(int refreshMax) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putInt(KEY_REFRESH_MAX, refreshMax);
		editor.commit();
	}

	/**
	 * Détermine si les publicités personnalisées de la configuration remplacent celles d'Appsfire
	 */
	public boolean isCustomAd() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns false until setCustomAd has stored a value, because DEFAULT_CUSTOM_AD is false.
		return prefs.getBoolean(KEY_CUSTOM_AD, DEFAULT_CUSTOM_AD);
	}

	/**
	 * Modifie l'usage des publicités personnalisées
	 */
	public void setCustomAd(boolean customAd) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		// The flag persists, so after setCustomAd(true) isCustomAd() stays true across restarts
		// until it is set again.
		editor.putBoolean(KEY_CUSTOM_AD, customAd);
		editor.commit();
	}

	// Custom ads: each getter returns "" until the config has given a value.

	public void setNewsAd1Title(String title) {
		// SharedPreferences treats a null value as a removal, so setNewsAd1Title(null) makes
		// getNewsAd1Title() return "" again.
		putString(KEY_NEWS_AD_1_TITLE, title);
	}

	public String getNewsAd1Title() {
		return getString(KEY_NEWS_AD_1_TITLE);
	}

	public void setNewsAd1IconURL(String iconURL) {
		putString(KEY_NEWS_AD_1_ICON_URL, iconURL);
	}

	public String getNewsAd1IconURL() {
		return getString(KEY_NEWS_AD_1_ICON_URL);
	}

	public void setNewsAd1URL(String url) {
		putString(KEY_NEWS_AD_1_URL, url);
	}

	public String getNewsAd1URL() {
		return getString(KEY_NEWS_AD_1_URL);
	}

	public void setNewsAd1Category(String category) {
		putString(KEY_NEWS_AD_1_CATEGORY, category);
	}

	public String getNewsAd1Category() {
		return getString(KEY_NEWS_AD_1_CATEGORY);
	}

	public void setNewsAd1Cost(String cost) {
		putString(KEY_NEWS_AD_1_COST, cost);
	}

	public String getNewsAd1Cost() {
		return getString(KEY_NEWS_AD_1_COST);
	}

	/**
	 * The second news ad uses the same five-field pattern as the first, with its own keys.
	 */
	public void setNewsAd2Title(String title) {
		putString(KEY_NEWS_AD_2_TITLE, title);
	}

	public String getNewsAd2Title() {
		return getString(KEY_NEWS_AD_2_TITLE);
	}

	public void setNewsAd2IconURL(String iconURL) {
		putString(KEY_NEWS_AD_2_ICON_URL, iconURL);
	}

	public String getNewsAd2IconURL() {
		return getString(KEY_NEWS_AD_2_ICON_URL);
	}

	public void setNewsAd2URL(String url) {
		putString(KEY_NEWS_AD_2_URL, url);
	}

	public String getNewsAd2URL() {
		return getString(KEY_NEWS_AD_2_URL);
	}

	public void setNewsAd2Category(String category) {
		putString(KEY_NEWS_AD_2_CATEGORY, category);
	}

	public String getNewsAd2Category() {
		return getString(KEY_NEWS_AD_2_CATEGORY);
	}

	public void setNewsAd2Cost(String cost) {
		putString(KEY_NEWS_AD_2_COST, cost);
	}

	public String getNewsAd2Cost() {
		return getString(KEY_NEWS_AD_2_COST);
	}

	/**
	 * The special offer ads repeat the pattern with their own key prefix.
	 */
	public void setSpecialOfferAd1Title(String title) {
		putString(KEY_SPECIAL_OFFER_AD_1_TITLE, title);
	}

	public String getSpecialOfferAd1Title() {
		return getString(KEY_SPECIAL_OFFER_AD_1_TITLE);
	}

	public void setSpecialOfferAd1IconURL(String iconURL) {
		putString(KEY_SPECIAL_OFFER_AD_1_ICON_URL, iconURL);
	}

	public String getSpecialOfferAd1IconURL() {
		return getString(KEY_SPECIAL_OFFER_AD_1_ICON_URL);
	}

	public void setSpecialOfferAd1URL(String url) {
		putString(KEY_SPECIAL_OFFER_AD_1_URL, url);
	}

	public String getSpecialOfferAd1URL() {
		return getString(KEY_SPECIAL_OFFER_AD_1_URL);
	}

	public void setSpecialOfferAd1Category(String category) {
		putString(KEY_SPECIAL_OFFER_AD_1_CATEGORY, category);
	}

	public String getSpecialOfferAd1Category() {
		return getString(KEY_SPECIAL_OFFER_AD_1_CATEGORY);
	}

	public void setSpecialOfferAd1Cost(String cost) {
		putString(KEY_SPECIAL_OFFER_AD_1_COST, cost);
	}

	public String getSpecialOfferAd1Cost() {
		return getString(KEY_SPECIAL_OFFER_AD_1_COST);
	}

	/**
	 * The second special offer ad is the last of the four slots.
	 */
	public void setSpecialOfferAd2Title(String title) {
		putString(KEY_SPECIAL_OFFER_AD_2_TITLE, title);
	}

	public String getSpecialOfferAd2Title() {
		return getString(KEY_SPECIAL_OFFER_AD_2_TITLE);
	}

	public void setSpecialOfferAd2IconURL(String iconURL) {
		putString(KEY_SPECIAL_OFFER_AD_2_ICON_URL, iconURL);
	}

	public String getSpecialOfferAd2IconURL() {
		return getString(KEY_SPECIAL_OFFER_AD_2_ICON_URL);
	}

	public void setSpecialOfferAd2URL(String url) {
		putString(KEY_SPECIAL_OFFER_AD_2_URL, url);
	}

	public String getSpecialOfferAd2URL() {
		return getString(KEY_SPECIAL_OFFER_AD_2_URL);
	}

	public void setSpecialOfferAd2Category(String category) {
		putString(KEY_SPECIAL_OFFER_AD_2_CATEGORY, category);
	}

	public String getSpecialOfferAd2Category() {
		return getString(KEY_SPECIAL_OFFER_AD_2_CATEGORY);
	}

	public void setSpecialOfferAd2Cost(String cost) {
		putString(KEY_SPECIAL_OFFER_AD_2_COST, cost);
	}

	public String getSpecialOfferAd2Cost() {
		return getString(KEY_SPECIAL_OFFER_AD_2_COST);
	}

	/**
	 * Each field is a separate edit and commit, so saving one full ad makes five disk writes.
	 */
	private void putString(String key, String value) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putString(key, value);
		editor.commit();
	}

	private String getString(String key) {
		// Only putString writes these keys here, so reading them as strings matches their stored
		// type.
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, DEFAULT_AD_VALUE);
	}
}
