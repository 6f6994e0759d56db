/*
 * The device around the app under Robolectric (not the app's code). Each test's application is a
 * new process on a phone with a network and the store: the app's static state starts afresh, the
 * web hosts' replacement is up with its data files, and the store app is installed. Tests and the
 * start name it as their application (robolectric.properties); it is KultureGeekApplication.
 */
package stubserver;

import com.norsaria.kulturegeek.KultureGeekApplication;

import java.lang.reflect.Field;

public class Device extends KultureGeekApplication {

	/** Static fields that a new process starts without (singletons and per-process flags). */
	private static final String[] PROCESS_STATE = {
			"com.norsaria.kulturegeek.KultureGeekApplication#inventory",
			"com.norsaria.kulturegeek.MainActivity#splashScreenAlreadyStarted",
			"com.norsaria.kulturegeek.cache.CacheInformation#instance",
			"com.norsaria.kulturegeek.data.DataManager#instance",
			"com.norsaria.kulturegeek.preferences.PreferencesManager#instance",
			"com.norsaria.kulturegeek.parameters.ParametersManager#instance",
			"com.norsaria.kulturegeek.facebook.FacebookManager#instance",
			"com.norsaria.kulturegeek.share.ShareManager#instance",
			"com.norsaria.kulturegeek.notification.GCMNotificationManager#instance",
			"com.norsaria.kulturegeek.navigationpane.NavigationPaneFragment#itemSelected",
			"com.facebook.AccessToken#current",
			"com.facebook.login.LoginManager#instance",
			"com.google.android.gms.gcm.GoogleCloudMessaging#instance",
			"com.google.android.gms.analytics.GoogleAnalytics#instance",
	};

	@Override
	public void onCreate() {
		try {
			for (String entry : PROCESS_STATE) {
				String[] parts = entry.split("#");
				Field field = Class.forName(parts[0]).getDeclaredField(parts[1]);
				field.setAccessible(true);
				field.set(null, field.getType() == boolean.class ? (Object) false : null);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		// The app's own cursor leaks would otherwise flood the output with CloseGuard reports.
		dalvik.system.CloseGuard.setEnabled(false);
		StubServer.start().reset();
		installStore();
		super.onCreate();
	}

	/**
	 * Installs the store stand-in, which answers unpaid. A test may install another store.
	 */
	protected void installStore() {
		StoreDevice.install(this);
	}

}
