/*
 * onReceive runs cheap local checks first (action and extras, the notification and silent-hour
 * preferences, a numeric id) and returns before any network work when one fails. Only then does
 * goAsync keep the broadcast open while NotificationClient fetches the post with a main-looper
 * handler. Both listener methods end in finish(result), so the broadcast is released whether the
 * fetch succeeds or fails. showNotification takes a new id from CacheInformation for each
 * notification, so successive pushes stack rather than replacing one another.
 */
package com.norsaria.kulturegeek.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import com.norsaria.kulturegeek.MainActivity;
import com.norsaria.kulturegeek.R;
import com.norsaria.kulturegeek.cache.CacheInformation;
import com.norsaria.kulturegeek.client.NotificationClient;
import com.norsaria.kulturegeek.model.Post;
import com.norsaria.kulturegeek.preferences.PreferencesManager;

import java.util.Calendar;
import java.util.Set;

/**
 * Receives the pushes of the push server. A push carries the id of a post in the extra
 * {@link #EXTRA_ID}. While the notifications are on and outside the silent hours, the post's
 * details are fetched and, when "All news" is on or one of its categories is authorised, shown as
 * a notification whose tap opens the news in the app.
 */
public class PushReceiver extends BroadcastReceiver {

	/**
	 * Broadcasts with any other action return at once.
	 */
	public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	public static final String EXTRA_ID = "id";
	public static final String CHANNEL_ID = "news";
	/**
	 * showNotification appends the post id and a slash to this base, and MainActivity receives the
	 * result as the data of an ACTION_VIEW intent.
	 */
	public static final String URL_NEWS = "http://news-site.example/news-";

	@Override
	public void onReceive(final Context context, Intent intent) {
		// The extras are checked first because the id lookup below reads from them.
		if (!ACTION_RECEIVE.equals(intent.getAction()) || intent.getExtras() == null) {
			return;
		}
		final PreferencesManager preferences = PreferencesManager.getInstance(context);
		// The preferences are read before the network call, so an install with notifications off
		// or in silent hours makes no request at all.
		if (!preferences.isEnableNotification() || isSilentTime(preferences, Calendar.getInstance())) {
			return;
		}
		final long id;
		try {
			// String.valueOf accepts the extra as a String or as a number. A missing extra becomes
			// "null", which parseLong rejects, so the push is dropped. Example: "123" gives 123.
			id = Long.parseLong(String.valueOf(intent.getExtras().get(EXTRA_ID)));
		} catch (NumberFormatException e) {
			return;
		}
		// From here on, every path has to reach finish(result) to release the broadcast.
		final PendingResult result = goAsync();
		String token = GCMNotificationManager.getInstance(context).getToken();
		NotificationClient.getPostDetails(new Handler(Looper.getMainLooper()), id, token, new NotificationClient.GetPostDetailsListener() {
			@Override
			public void getPostDetailsSucceed(Post post) {
				// When "All news" is on, the category lookup is skipped.
				if (preferences.isAllCategoriesAuthorized() || isAuthorized(preferences.getCategoriesAuthorized(), post)) {
					showNotification(context, id, post);
				}
				finish(result);
			}

			@Override
			public void getPostDetailsError() {
				finish(result);
			}
		});
	}

	/**
	 * Silent hours run from the "from" time included to the "to" time excluded, and may cross
	 * midnight (22:00 to 07:00 by default).
	 */
	private static boolean isSilentTime(PreferencesManager preferences, Calendar now) {
		if (!preferences.isEnableSilentNotification()) {
			return false;
		}
		// Minutes since midnight, e.g. 23:30 gives 23*60+30 = 1410.
		int minutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		int from = preferences.getSilentModeHoursFrom() * 60 + preferences.getSilentModeMinuteFrom();
		int to = preferences.getSilentModeHoursTo() * 60 + preferences.getSilentModeMinuteTo();
		// Same-day window, e.g. 09:00 to 12:00 is 540 to 720: 600 is silent, 720 is not. When from
		// equals to, the window is empty and nothing is silent.
		if (from <= to) {
			return minutes >= from && minutes < to;
		}
		// Window crossing midnight, e.g. 22:00 to 07:00 is 1320 to 420: 1410 and 419 are silent,
		// 420 is not.
		return minutes >= from || minutes < to;
	}

	private static boolean isAuthorized(Set<String> categoriesAuthorized, Post post) {
		// Ids are compared as strings because the authorised set holds strings, and one match is
		// enough. A post with no categories is never authorised this way.
		for (Integer category : post.getCategories()) {
			if (categoriesAuthorized.contains(String.valueOf(category))) {
				return true;
			}
		}
		return false;
	}

	private static void showNotification(Context context, long id, Post post) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Creating a channel that already exists is allowed, so this runs before every
			// notification.
			notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
		}

		CacheInformation cacheInformation = CacheInformation.getInstance(context);
		// The counter is advanced and saved before use, so each notification gets its own id. The
		// same number also serves as the PendingIntent request code.
		int notificationId = cacheInformation.getLastNotificationId() + 1;
		cacheInformation.setLastNotificationId(notificationId);

		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL_NEWS + id + "/"), context, MainActivity.class);
		// NEW_TASK is needed because the activity is started from a non-activity context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			flags |= PendingIntent.FLAG_IMMUTABLE;
		}
		// The distinct request code keeps each notification's PendingIntent separate, so
		// FLAG_UPDATE_CURRENT does not overwrite the link of an earlier notification.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent, flags);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(post.getTitle())
				.setContentText(context.getString(R.string.app_name))
				.setContentIntent(pendingIntent)
				.setAutoCancel(true);
		notificationManager.notify(notificationId, builder.build());
	}

	/**
	 * Guards the call in case the result is null.
	 */
	private static void finish(PendingResult result) {
		if (result != null) {
			result.finish();
		}
	}
}
