package com.norsaria.kulturegeek.notification;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.norsaria.kulturegeek.client.NotificationClient;
import com.norsaria.kulturegeek.preferences.PreferencesManager;
import com.obvezo.pushnotifications.PushNotifications;

import java.io.IOException;

/**
 * Keeps this install's push token and its registration with the push server. The token comes
 * from the push token service; the push server learns it through NotificationClient while the
 * notifications are on, and forgets it when they are switched off.
 */
public class GCMNotificationManager {

	public static final String TAG = "GCMNotificationManager";

	public static final String SENDER_ID = "kulturegeek";

	private static final String PREFS_NAME = "gcm_notification";
	/**
	 * Last token handed by the push token service.
	 */
	private static final String KEY_TOKEN = "token";
	/**
	 * Token the push server holds for this install, empty when none.
	 */
	private static final String KEY_REGISTERED_TOKEN = "registered_token";

	private static GCMNotificationManager instance = null;

	private Context context;
	private Handler handler;

	private GCMNotificationManager() {

	}

	public static GCMNotificationManager getInstance(Context context) {
		if (instance == null) {
			instance = new GCMNotificationManager();
			instance.handler = new Handler(Looper.getMainLooper());
		}
		instance.context = context.getApplicationContext();
		return instance;
	}

	/**
	 * Gets the token of this install, then registers it with the push server while the
	 * notifications are on (with the previous token when it changed), or unregisters the
	 * registered one while they are off.
	 */
	public void init(Activity activity) {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				try {
					return GoogleCloudMessaging.getInstance(context).register(SENDER_ID);
				} catch (IOException e) {
					Log.e(TAG, "No push token: " + e.getMessage());
					return null;
				}
			}

			@Override
			protected void onPostExecute(String token) {
				if (token != null) {
					getPreferences().edit().putString(KEY_TOKEN, token).commit();
					updateRegistration(token);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
	}

	private void updateRegistration(final String token) {
		final String registeredToken = getPreferences().getString(KEY_REGISTERED_TOKEN, "");
		if (PreferencesManager.getInstance(context).isEnableNotification()) {
			String prevToken = registeredToken.equals(token) ? null : registeredToken;
			NotificationClient.register(handler, prevToken, token, PreferencesManager.getInstance(context).getEmail(), new NotificationClient.RegisterListener() {
				@Override
				public void registerSucceed() {
					getPreferences().edit().putString(KEY_REGISTERED_TOKEN, token).commit();
				}

				@Override
				public void registerError() {
					Log.e(TAG, "Push token not registered");
				}
			});
		} else if (registeredToken.length() > 0) {
			NotificationClient.unregister(handler, registeredToken, new NotificationClient.UnregisterListener() {
				@Override
				public void unregisterSucceed() {
					getPreferences().edit().putString(KEY_REGISTERED_TOKEN, "").commit();
				}

				@Override
				public void unregisterError() {
					Log.e(TAG, "Push token not unregistered");
				}
			});
		}
	}

	/**
	 * Returns the token of this install, empty until init has got one.
	 */
	public String getToken() {
		return getPreferences().getString(KEY_TOKEN, "");
	}

	/**
	 * Sends to the push server whether pushes of the category are excluded for this install.
	 * Ends in exactly one call of the handler, on the main thread.
	 */
	public void updateCategory(int categoryId, boolean exclude, final PushNotifications.CategoryUpdateHandler updateHandler) {
		String token = getToken();
		if (token.length() == 0) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					updateHandler.onUpdateFailed("No push token");
				}
			});
			return;
		}
		NotificationClient.updateCategory(handler, token, categoryId, exclude, new NotificationClient.UpdateCategoryListener() {
			@Override
			public void updateCategorySucceed() {
				updateHandler.onUpdated();
			}

			@Override
			public void updateCategoryError() {
				updateHandler.onUpdateFailed("Category update refused by the push server");
			}
		});
	}

	private SharedPreferences getPreferences() {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}
