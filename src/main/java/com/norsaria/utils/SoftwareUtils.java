package com.norsaria.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.Locale;

/**
 * Helpers about the application and the device's software: language, version, store page,
 * keyboard.
 */
public class SoftwareUtils {

	private SoftwareUtils() {
		//not called
	}

	/**
	 * Language code of the device's default locale, e.g. "fr" or "en".
	 */
	public static String getLanguage() {
		return Locale.getDefault().getLanguage();
	}

	/**
	 * Opens the application's page in the store app, or in the browser when no store app is
	 * installed.
	 */
	public static void openPlayStore(Activity activity) {
		String packageName = activity.getPackageName();
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
		} catch (ActivityNotFoundException e) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
		}
	}

	/**
	 * Hides the soft keyboard shown for the focused view of the activity, if any.
	 */
	public static void hideKeyboard(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * Version name of the application (versionName of the manifest), or "" when it can't be read.
	 */
	public static String getSoftwareVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}
}
