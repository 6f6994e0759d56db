/*
 * Tests push handling against StubServer's PushApi route. A start registers the messaging token,
 * and once notifications are switched off in settings, the next start unregisters it. A push is
 * shown only outside the silent hours and for an authorised category. push() broadcasts
 * PushReceiver.ACTION_RECEIVE with a post id. It then waits until the stub has served the expected
 * running total of post detail requests and AsyncTask's pool is idle. Each test gets fresh app,
 * server and prefs fields.
 */
package com.norsaria.kulturegeek.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.norsaria.kulturegeek.MainActivity;
import com.norsaria.kulturegeek.R;
import com.norsaria.kulturegeek.Wait;
import com.norsaria.kulturegeek.preferences.PreferencesManager;
import com.norsaria.kulturegeek.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;

import stubserver.PushApi;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final PushApi server = StubServer.start().route(PushApi.class);
	private final PreferencesManager prefs = PreferencesManager.getInstance(app);

	/** A start registers the token; once notifications are switched off, the next start unregisters it. */
	@Test
	public void startRegistersTokenUntilNotificationsAreSwitchedOff() {
		Robolectric.buildActivity(MainActivity.class).setup();
		GCMNotificationManager gcm = GCMNotificationManager.getInstance(app);
		// Waits for a non-empty token that the stub server has recorded as registered.
		Wait.until(() -> gcm.getToken().length() > 0 && server.registeredTokens().contains(gcm.getToken()));
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.findViewById(R.id.settings_notifications_row).performClick();
		// Idling the main looper lets the notifications section show before its switch is clicked.
		ShadowLooper.idleMainLooper();
		settings.findViewById(R.id.settings_settings_notification_switch).performClick();
		assertFalse(prefs.isEnableNotification());
		// A later start sees notifications disabled and must remove the same token from the
		// server.
		Robolectric.buildActivity(MainActivity.class).setup();
		Wait.until(() -> !server.registeredTokens().contains(gcm.getToken()));
	}

	/**
	 * A push in the silent hours, or with "All news" off of an excluded or unmapped category, shows nothing; another
	 * shows the post and opens it. With "All news" on, a post of an unmapped category shows too.
	 */
	@Test
	public void pushShowsOutsideSilentHoursForAuthorisedCategories() {
		// Silent hours run from one hour ago to two hours ahead, taken modulo 24. At hour 0 that
		// gives 23 to 2, which includes the current hour, so the first push expects no detail
		// fetch (total 0).
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		prefs.setSilentModeHoursFrom((hour + 23) % 24);
		prefs.setSilentModeHoursTo((hour + 2) % 24);
		push(52010, 0);
		// Moves the window to start two hours ahead, for example 16 to 17 at hour 14, so the
		// current hour is outside it.
		prefs.setSilentModeHoursFrom((hour + 2) % 24);
		prefs.setSilentModeHoursTo((hour + 3) % 24);
		Set<String> categories = new HashSet<String>(prefs.getCategoriesAuthorized());
		// Removes category 13 and turns off "All news". The next two pushes each fetch their post
		// details (totals 1 and 2), yet no notification may appear.
		categories.remove("13");
		prefs.setCategoriesAuthorized(categories);
		prefs.setAllCategoriesAuthorized(false);
		push(52002, 1);
		push(52013, 2);
		ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		assertEquals(0, notifications.size());
		// Post 52010 passes both filters, so its details are the third fetch and exactly one
		// notification is posted.
		push(52010, 3);
		assertEquals(1, notifications.size());
		Notification shown = notifications.getAllNotifications().get(0);
		assertEquals("Review: the 980 g ultralight laptop that lasts all day", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// The notification reopens MainActivity with the post's /news-52010/ path as the intent
		// data.
		Intent open = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("/news-52010/", open.getData().getPath());
		// With "All news" on, the category filter no longer blocks post 52013, so a second
		// notification appears.
		prefs.setAllCategoriesAuthorized(true);
		push(52013, 4);
		assertEquals(2, notifications.size());
	}

	/** Sends a push of the post and waits until the receiver is done, the server having served that many post details. */
	private void push(long id, int postsServed) {
		app.sendBroadcast(new Intent(PushReceiver.ACTION_RECEIVE).addCategory(app.getPackageName()).putExtra(PushReceiver.EXTRA_ID, String.valueOf(id)));
		// Waiting for both the served-request total and an idle, empty AsyncTask pool means the
		// receiver's fetch and any follow-up task are done. The total is cumulative, so each call
		// passes the count so far.
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		Wait.until(() -> Collections.frequency(StubServer.start().requests(), "GET newsportal.example /pnfw/posts/") == postsServed
				&& tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty());
		// Runs the main-thread work queued by the receiver's tasks before the caller checks the
		// notifications.
		ShadowLooper.idleMainLooper();
	}
}
