/*
 * Keeps app-wide settings and timestamps in the default SharedPreferences through one shared
 * instance. getInstance stores the Context passed on the very first call. Every getter and setter
 * looks up the preferences from that Context on each call rather than holding them. Setters use
 * commit, so the write is finished when the method returns. Missing keys fall back to fixed
 * defaults: 0 for timestamps and the notification id, false for premium, true for first launch,
 * and an empty string for the two name fields.
 */
package com.norsaria.kulturegeek.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class CacheInformation {

	/**
	 * Preference keys. Renaming one hides values already written under the old key, and its getter
	 * then returns its default.
	 */
	public final static String KEY_LAST_UPDATE_DATE = "last_update_date";
	public final static String KEY_LAST_NEWS_EXTRACTION_DATE = "last_news_extraction_date";
	public final static String KEY_IS_PREMIUM = "is_premium";
	public final static String KEY_GET_LAST_PLIST_DATE = "get_last_plist_date";
	/**
	 * Written by both setLastPlistDataDate and setGetLastPlistDataDate, so the two getter and
	 * setter pairs share one stored value.
	 */
	public final static String KEY_GET_LAST_PLIST_DATA_DATE = "get_last_plist_data";
    public final static String KEY_DISPLAY_LAST_INTERSTITIAL_DATE = "last_interstitial_date";
    public final static String KEY_FIRST_LAUNCH = "first_launch";
    public final static String KEY_FACEBOOK_LAST_NAME = "facebook_last_name";
    public final static String KEY_FACEBOOK_FIRST_NAME = "facebook_first_name";
    public static final String KEY_LAST_NOTIFICATION_ID = "last_notification_id";

	public final static boolean DEFAULT_IS_PREMIUM = false;

	/**
	 * The single shared instance, created lazily by getInstance.
	 */
	private static CacheInformation instance = null;

	private Context context;

	private CacheInformation() {

	}

	/**
	 * Only the first call creates the instance and keeps its context. Later calls return that
	 * instance and ignore their argument, so the first Context passed is the one every read and
	 * write uses.
	 */
	public static CacheInformation getInstance(Context context) {
		if (instance == null) {
			instance = new CacheInformation();
			instance.context = context;
		}
		return instance;
	}

	public void setLastUpdateDate(long date) {
		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();

		editor.putLong(KEY_LAST_UPDATE_DATE, date);
		// commit writes synchronously and returns whether it succeeded. The result is ignored here
		// and in every setter below.
		editor.commit();
	}

	public long getLastUpdateDate() {
		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Returns 0 until a date has been stored under this key.
		return prefs.getLong(KEY_LAST_UPDATE_DATE, 0);
	}

	public void setLastNewsBackupDate(long date) {
		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();

		editor.putLong(KEY_LAST_NEWS_EXTRACTION_DATE, date);
		editor.commit();
	}

	public long getLastNewsBackupDate() {
		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		return prefs.getLong(KEY_LAST_NEWS_EXTRACTION_DATE, 0);
	}

	public void setPremium(boolean premium) {
		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();

		editor.putBoolean(KEY_IS_PREMIUM, premium);
		editor.commit();
	}

	public boolean isPremium() {
		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);

		// Falls back to DEFAULT_IS_PREMIUM, so the premium state reads as false until setPremium
		// has been called.
		return prefs.getBoolean(KEY_IS_PREMIUM, DEFAULT_IS_PREMIUM);
	}

	public void setLastPlistDataDate(long date) {
		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();

		editor.putLong(KEY_GET_LAST_PLIST_DATA_DATE, date);
		editor.commit();
	}

	public long getLastPlistDataDate() {
		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		return prefs.getLong(KEY_GET_LAST_PLIST_DATA_DATE, 0);
	}

    public void setLastDisplayInterstitialDate(long date) {
        final SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putLong(KEY_DISPLAY_LAST_INTERSTITIAL_DATE, date);
        editor.commit();
    }

    public long getLastDisplayInterstitialDate() {
        final SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        return prefs.getLong(KEY_DISPLAY_LAST_INTERSTITIAL_DATE, 0);
    }

    /**
     * Uses the same key as setLastPlistDataDate, so a value written by either setter is returned
     * by both getters.
     */
    public void setGetLastPlistDataDate(long date){
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putLong(KEY_GET_LAST_PLIST_DATA_DATE, date);
        editor.commit();
    }

    public long getGetLastPlistDataDate(){
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getLong(KEY_GET_LAST_PLIST_DATA_DATE, 0);
    }

    public void setFirstLaunch(boolean firstLaunch){
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putBoolean(KEY_FIRST_LAUNCH, firstLaunch);
        editor.commit();
    }

    public boolean isFirstLaunch(){
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // Defaults to true, so every read before setFirstLaunch(false) reports a first launch.
        return prefs.getBoolean(KEY_FIRST_LAUNCH, true);
    }

    public void setFacebookFirstName(String facebookFirstName) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString(KEY_FACEBOOK_FIRST_NAME, facebookFirstName);
        editor.commit();
    }

    public String getFacebookFirstName(){
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns an empty string, not null, when no first name has been stored.
        return prefs.getString(KEY_FACEBOOK_FIRST_NAME, "");
    }

    public void setFacebookLastName(String facebookLastName) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString(KEY_FACEBOOK_LAST_NAME, facebookLastName);
        editor.commit();
    }

    public String getFacebookLastName(){
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns an empty string, not null, when no last name has been stored.
        return prefs.getString(KEY_FACEBOOK_LAST_NAME, "");
    }

    public void setLastNotificationId(int notificationId) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putInt(KEY_LAST_NOTIFICATION_ID, notificationId);
        editor.commit();
    }

    public int getLastNotificationId(){
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns 0 until an id has been stored.
        return prefs.getInt(KEY_LAST_NOTIFICATION_ID, 0);
    }
}
