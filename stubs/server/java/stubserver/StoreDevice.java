/*
 * The device's part of the store: registers the store app's billing service (the stand-in
 * com.android.vending.billing.StoreBillingService, or a binder a test gives) for its bind intent
 * with Robolectric, as the store app installed on a device would be. Call it before the
 * application's onCreate, which starts the billing setup.
 */
package stubserver;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.IBinder;

import com.android.vending.billing.StoreBillingService;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

public final class StoreDevice {

	private static final String STORE_PACKAGE = "com.android.vending";
	private static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";

	private StoreDevice() {
	}

	/**
	 * Installs the unpaid store stand-in.
	 */
	public static void install(Application app) {
		Intent intent = new Intent(BIND_ACTION).setPackage(STORE_PACKAGE);
		install(app, Robolectric.buildService(StoreBillingService.class, intent).create().get().onBind(intent));
	}

	/**
	 * Installs a store whose billing service is the given binder.
	 */
	public static void install(Application app, IBinder binder) {
		Intent intent = new Intent(BIND_ACTION).setPackage(STORE_PACKAGE);
		ResolveInfo info = new ResolveInfo();
		info.serviceInfo = new ServiceInfo();
		info.serviceInfo.packageName = STORE_PACKAGE;
		info.serviceInfo.name = StoreBillingService.class.getName();
		Shadows.shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
		Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(STORE_PACKAGE, info.serviceInfo.name), binder);
	}

}
