/*
 * Keeps the app's user settings in the default SharedPreferences file of the context given on
 * first use. These cover list display, rotation, thumbnails, night mode, text size, notification
 * rules, the quiet-hours window, notified categories and account identity. getInstance creates one
 * shared instance, and every getter or setter then opens that file again by itself, so no value is
 * cached in the object. Getters fall back to the DEFAULT_ constants when a key has never been
 * written, and each setter writes one key with commit. getInstance must run before any other
 * method, since all of them read the stored context.
 */
package com.norsaria.kulturegeek.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class PreferencesManager {

	// CONSTANTE

	// identifiant des préférences
	public static final String KEY_THUMBNAIL_NEWS = "thumbnail_news";

	public static final String KEY_ENABLE_ROTATION = "enable_rotation";

	/**
	 * Stored as an int that is meant to match one of the NEWS_LIST_TYPE_DISPLAY_TYPE_ constants
	 * below; the setter accepts any int.
	 */
	public static final String KEY_NEWS_LIST_TYPE_DISPLAY = "list_news_type_display";

	public static final String KEY_AUTO_CLEAN = "auto_clean";

	public static final String KEY_ENABLE_SILENT_NOTIFICATION = "enable_silent_notification";

	/**
	 * Quiet hours are kept as four separate ints, an hour and a minute for the start and for the
	 * end, so a full window is read with four getters and written with four setters.
	 */
	public static final String KEY_SILENT_NOTIFICATION_HOURS_FROM = "silent_notification_hours_from";

	public static final String KEY_SILENT_NOTIFICATION_MINUTE_FROM = "silent_notification_minute_from";

	public static final String KEY_SILENT_NOTIFICATION_HOURS_TO = "silent_notification_hours_to";

	public static final String KEY_SILENT_NOTIFICATION_MINUTE_TO = "silent_notification_minute_to";

	/**
	 * Stored as a string set of category ids, separate from the boolean under
	 * KEY_ALL_CATEGORIES_AUTHORIZED; nothing in this class updates one when the other changes.
	 */
	public static final String KEY_CATEGORIES_AUTHORIZED_NOTIFICATION = "categories_authorized";

	public static final String KEY_ALL_CATEGORIES_AUTHORIZED = "all_categories_authorized";

	public static final String KEY_USERNAME = "user_account_username";

	public static final String KEY_EMAIL = "user_account_email";

	public static final String KEY_REFRESH_AFTER_RESUME = "refresh_after_resume";

	public static final String KEY_ENABLE_NOTIFICATION = "enable_notification";

	public static final String KEY_NIGHT_MODE = "night_mode";

	public static final String KEY_AUTO_NIGHT_MODE = "auto_night_mode";

	public static final String KEY_TEXT_SIZE = "text_size";

	// valeur par défaut

	public static final boolean DEFAULT_THUMBNAIL_NEWS = true;

	public static final boolean DEFAULT_ENABLE_ROTATION = true;

	public static final boolean DEFAULT_AUTO_CLEAN = true;

	public static final boolean DEFAULT_REFRESH_AFTER_RESUME = true;

	/**
	 * Equals NEWS_LIST_TYPE_DISPLAY_TYPE_SORT_BY_DATE, so a user who never chose a mode gets the
	 * by-date list.
	 */
	public static final int DEFAULT_NEWS_LIST_TYPE_DISPLAY_TYPE = 0;

	public static final boolean DEFAULT_ENABLE_SILENT_NOTIFICATION = true;

	/**
	 * With the defaults the quiet window runs from 22:00 to 07:00, so the start is later in the
	 * day than the end and the window crosses midnight; comparisons against the current time have
	 * to allow for that wrap.
	 */
	public static final int DEFAULT_SILENT_NOTIFICATION_HOURS_FROM = 22;

	public static final int DEFAULT_SILENT_NOTIFICATION_MINUTE_FROM = 0;

	public static final int DEFAULT_SILENT_NOTIFICATION_HOURS_TO = 7;

	public static final int DEFAULT_SILENT_NOTIFICATION_MINUTE_TO = 0;

	public static final boolean DEFAULT_ALL_CATEGORIES_AUTHORIZED = true;

	public static final boolean DEFAULT_ENABLE_NOTIFICATION = true;

	public static final boolean DEFAULT_NIGHT_MODE = false;

	public static final boolean DEFAULT_AUTO_NIGHT_MODE = false;

	/**
	 * No bounds are applied on read or write, so whatever int was last stored is returned as is.
	 */
	public static final int DEFAULT_TEXT_SIZE = 100;

    /**
     * Fifteen category ids written as strings, because the notification set is saved with
     * putStringSet and must hold String values; an id added here is authorized by default through
     * DEFAULT_CATEGORIES_AUTHORIZED.
     */
    public static final String[] LIST_CATEGORIES = new String[] { String.valueOf(6), String.valueOf(7),
        String.valueOf(11), String.valueOf(8), String.valueOf(12),
        String.valueOf(15), String.valueOf(4), String.valueOf(3),
        String.valueOf(13), String.valueOf(98), String.valueOf(9),
        String.valueOf(14), String.valueOf(10), String.valueOf(16),
        String.valueOf(996) };

	/**
	 * The two display modes for setNewsListTypeDipslay; stored values are plain ints, so
	 * renumbering these changes the meaning of values already saved on devices.
	 */
	public static final int NEWS_LIST_TYPE_DISPLAY_TYPE_SORT_BY_DATE = 0;

	public static final int NEWS_LIST_TYPE_DISPLAY_TYPE_NO_READ_FIRST = 1;

	/**
	 * Created lazily by getInstance and kept for the life of the process.
	 */
	private static PreferencesManager instance = null;

	/**
	 * Must stay declared after LIST_CATEGORIES, because static fields initialize in text order.
	 * Placed above it, Arrays.asList would receive a null array and class loading would fail with
	 * a NullPointerException. It is also the getStringSet fallback, so all fifteen ids count as
	 * authorized until a set is saved.
	 */
	public static final Set<String> DEFAULT_CATEGORIES_AUTHORIZED = new HashSet<String>(Arrays.asList(LIST_CATEGORIES));

	/**
	 * Set once, by the first getInstance call; every preference lookup in the class goes through
	 * it.
	 */
	private Context context;

	/**
	 * Private so that instances come only from getInstance.
	 */
	private PreferencesManager() {

	}

	public static PreferencesManager getInstance(Context context) {
		// Only the first call creates the instance; the context passed on later calls is ignored,
		// so all callers share the preferences reached through the first context.
		if (instance == null) {
			instance = new PreferencesManager();
			instance.context = context;
		}
		return instance;
	}

	/**
	 * Spelled "Dipslay" in both accessors; callers must use that spelling.
	 */
	public void setNewsListTypeDipslay(int typeDisplay) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(KEY_NEWS_LIST_TYPE_DISPLAY, typeDisplay);
		// commit writes synchronously before returning, so a getter called right after sees the
		// new value. Its boolean result is not used here, nor in any setter below.
		editor.commit();
	}

	public int getNewsListTypeDipslay() {
		// Any stored int comes back unchanged, for example 5, even though only 0 and 1 are defined
		// as display modes.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getInt(KEY_NEWS_LIST_TYPE_DISPLAY, DEFAULT_NEWS_LIST_TYPE_DISPLAY_TYPE);
	}

	/**
	 * Indiqu si la rotation de l'écran est autorisé
	 */
	public boolean isEnableRotation() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean(KEY_ENABLE_ROTATION, DEFAULT_ENABLE_ROTATION);
	}

	/**
	 * Autorise l'écram à tourner
	 */
	public void setEnableRotation(boolean enableRotation) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(KEY_ENABLE_ROTATION, enableRotation);
		editor.commit();
	}

	/**
	 * Détermine si le mode de vignette est utilisé
	 */
	public boolean isThumbnailNews() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean(KEY_THUMBNAIL_NEWS, DEFAULT_THUMBNAIL_NEWS);
	}

	/**
	 * Modifie le mode de vignette
	 */
	public void setThumbnailNews(boolean thumbnailNews) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(KEY_THUMBNAIL_NEWS, thumbnailNews);
		editor.commit();
	}

	/**
	 * Détermine si le mode nuit est appliqué
	 */
	public boolean isNightMode() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Night mode and auto night mode are two independent booleans, both defaulting to false;
		// this class lets both be true at once.
		return prefs.getBoolean(KEY_NIGHT_MODE, DEFAULT_NIGHT_MODE);
	}

	/**
	 * Modifie le mode nuit
	 */
	public void setNightMode(boolean nightMode) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(KEY_NIGHT_MODE, nightMode);
		editor.commit();
	}

	/**
	 * Détermine si le mode nuit auto est appliqué
	 */
	public boolean isAutoNightMode() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean(KEY_AUTO_NIGHT_MODE, DEFAULT_AUTO_NIGHT_MODE);
	}

	/**
	 * Modifie le mode nuit auto
	 */
	public void setAutoNightMode(boolean autoNightMode) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(KEY_AUTO_NIGHT_MODE, autoNightMode);
		editor.commit();
	}

	/**
	 * Détermine si le refresh s'occure juste après la resume
	 */
	public boolean isRefreshAfterResume() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean(KEY_REFRESH_AFTER_RESUME, DEFAULT_REFRESH_AFTER_RESUME);
	}

	/**
	 * Modifie si le refrsh après la resume est actif
	 */
	public void setRefreshAfterResume(boolean refreshAfterResume) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(KEY_REFRESH_AFTER_RESUME, refreshAfterResume);
		editor.commit();
	}

	/**
	 * Détermine si l'auto clean actif
	 */
	public boolean isAutoClean() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean(KEY_AUTO_CLEAN, DEFAULT_AUTO_CLEAN);
	}

	/**
	 * Modifie si l'auto clean est actif
	 */
	public void setAutoClean(boolean autoClean) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(KEY_AUTO_CLEAN, autoClean);
		editor.commit();
	}

	/**
	 * Détermine si les notifications sont autorisés
	 */
	public boolean isEnableNotification() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean(KEY_ENABLE_NOTIFICATION, DEFAULT_ENABLE_NOTIFICATION);
	}

	/**
	 * Modifie si les notifications sont autorisées
	 */
	public void setEnableNotification(boolean enableNotification) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(KEY_ENABLE_NOTIFICATION, enableNotification);
		editor.commit();
	}

	/**
	 * Détermine si le mode silencieux est activé
	 */
	public boolean isEnableSilentNotification() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Defaults to true, so a fresh install reports silent mode as on with the default 22:00 to
		// 07:00 window.
		return prefs.getBoolean(KEY_ENABLE_SILENT_NOTIFICATION, DEFAULT_ENABLE_SILENT_NOTIFICATION);
	}

	/**
	 * Modifie si le mode silencieux est activé
	 */
	public void setEnableSilentNotification(boolean enableSilentMode) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(KEY_ENABLE_SILENT_NOTIFICATION, enableSilentMode);
		editor.commit();
	}

	/**
	 * Détermine les horaires du mode silencieux (depuis)
	 */
	public int getSilentModeHoursFrom() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns the stored hour with no range check; together with getSilentModeMinuteFrom it
		// forms the start time, for example 22 and 0 give 22:00.
		return prefs.getInt(KEY_SILENT_NOTIFICATION_HOURS_FROM, DEFAULT_SILENT_NOTIFICATION_HOURS_FROM);
	}

	/**
	 * Modifie les horaires du mode silencieux (depuis)
	 */
	public void setSilentModeHoursFrom(int silentModeFrom) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(KEY_SILENT_NOTIFICATION_HOURS_FROM, silentModeFrom);
		editor.commit();
	}

	/**
	 * Détermine les horaires du mode silencieux (depuis)
	 */
	public int getSilentModeMinuteFrom() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getInt(KEY_SILENT_NOTIFICATION_MINUTE_FROM, DEFAULT_SILENT_NOTIFICATION_MINUTE_FROM);
	}

	/**
	 * Modifie les horaires du mode silencieux (depuis)
	 */
	public void setSilentModeMinuteFrom(int silentModeFrom) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(KEY_SILENT_NOTIFICATION_MINUTE_FROM, silentModeFrom);
		editor.commit();
	}

	/**
	 * Détermine les horaires du mode silencieux (à)
	 */
	public int getSilentModeHoursTo() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Read with getSilentModeMinuteTo to form the end time; with the defaults 7 and 0 give
		// 07:00.
		return prefs.getInt(KEY_SILENT_NOTIFICATION_HOURS_TO, DEFAULT_SILENT_NOTIFICATION_HOURS_TO);
	}

	/**
	 * Modifie les horaires du mode silencieux (à)
	 */
	public void setSilentModeHoursTo(int silentModeTo) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(KEY_SILENT_NOTIFICATION_HOURS_TO, silentModeTo);
		editor.commit();
	}

	/**
	 * Détermine les horaires du mode silencieux (à)
	 */
	public int getSilentModeMinuteTo() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getInt(KEY_SILENT_NOTIFICATION_MINUTE_TO, DEFAULT_SILENT_NOTIFICATION_MINUTE_TO);
	}

	/**
	 * Modifie les horaires du mode silencieux (à)
	 */
	public void setSilentModeMinuteTo(int silentModeTo) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(KEY_SILENT_NOTIFICATION_MINUTE_TO, silentModeTo);
		editor.commit();
	}

	/**
	 * Retourne une copie des catégories que l'on souhaite notifier
	 */
	public Set<String> getCategoriesAuthorized() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// The fallback applies only when the key is absent; a saved empty set comes back empty and
		// is not replaced by the defaults.
		Set<String> setCategoriesAuthorized = prefs.getStringSet(KEY_CATEGORIES_AUTHORIZED_NOTIFICATION, DEFAULT_CATEGORIES_AUTHORIZED);
		// The Android API forbids modifying the set returned by getStringSet, so a fresh HashSet
		// copy is handed out that callers may change freely.
		Set<String> returnSetCategoriesAuthorized = new HashSet<String>();
		returnSetCategoriesAuthorized.addAll(setCategoriesAuthorized);
		return returnSetCategoriesAuthorized;
	}

	/**
	 * Modifie les catégories que l'on souhaite notifier
	 */
	public void setCategoriesAuthorized(Set<String> categoriesAuthorized) {
		// Copying first means later changes to the caller's set cannot alter what the editor
		// holds; a null argument makes addAll throw a NullPointerException before anything is
		// written.
		Set<String> setCategoriesAuthorized = new HashSet<String>();
		setCategoriesAuthorized.addAll(categoriesAuthorized);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putStringSet(KEY_CATEGORIES_AUTHORIZED_NOTIFICATION, setCategoriesAuthorized);
		editor.commit();
	}

	/**
	 * Détermine si toutes les catégories sont autorisées
	 */
	public boolean isAllCategoriesAuthorized() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Defaults to true, matching the default category set, which already holds every id in
		// LIST_CATEGORIES.
		return prefs.getBoolean(KEY_ALL_CATEGORIES_AUTHORIZED, DEFAULT_ALL_CATEGORIES_AUTHORIZED);
	}

	/**
	 * Modifie si l'on souhaite authorisé toutes les catégories
	 */
	public void setAllCategoriesAuthorized(boolean allCategoriesAuthorized) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(KEY_ALL_CATEGORIES_AUTHORIZED, allCategoriesAuthorized);
		editor.commit();
	}

	/**
	 * Détermine l'email de compte user
	 */
	public String getEmail() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns an empty string when no email has been saved; getUsername below falls back the
		// same way.
		return prefs.getString(KEY_EMAIL, "");
	}

	/**
	 * Modifie l'email du compte user
	 */
	public void setEmail(String email) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(KEY_EMAIL, email);
		editor.commit();
	}

	/**
	 * Détermine l'username de compte user
	 */
	public String getUsername() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getString(KEY_USERNAME, "");
	}

	/**
	 * Modifie l'username du compte user
	 */
	public void setUsername(String username) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(KEY_USERNAME, username);
		editor.commit();
	}

	/**
	 * Détermine la taille des caractères
	 */
	public int getTextSize() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getInt(KEY_TEXT_SIZE, DEFAULT_TEXT_SIZE);
	}

	/**
	 * Modifie la taille des caractères
	 */
	public void setTextSize(int textSize) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		// Any int is stored, including zero or negative values, and getTextSize returns it
		// unchanged.
		editor.putInt(KEY_TEXT_SIZE, textSize);
		editor.commit();
	}
}
