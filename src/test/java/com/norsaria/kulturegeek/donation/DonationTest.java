/*
 * Drives the donation screen with Robolectric against a stubbed store billing service. Each test
 * waits for the app's start to publish the store inventory, then opens DonationActivity. To buy,
 * it taps a product and runs the store's purchase screen by hand so that its result reaches
 * onActivityResult. PaidDevice installs PaidStore, whose buy intent opens PaidBuyActivity, a
 * screen that ends paid. NoStoreDevice installs no store and only leaves a cached premium flag.
 * PaidStore.answeredPayload is static state shared with the tests: a test sets it to send back a
 * forged payload, and must reset it to null so the app's own payload is echoed.
 */
package com.norsaria.kulturegeek.donation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.android.vending.billing.StoreBillingService;
import com.norsaria.kulturegeek.KultureGeekApplication;
import com.norsaria.kulturegeek.R;
import com.norsaria.kulturegeek.Wait;
import com.norsaria.kulturegeek.cache.CacheInformation;
import com.norsaria.kulturegeek.customviews.popup.PopupDialogFragment;
import com.norsaria.utils.SecureUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;

import stubserver.Device;
import stubserver.StoreDevice;

@RunWith(RobolectricTestRunner.class)
public class DonationTest {

	@Test
	public void startsUnpaidShowsThePricesAndAPurchaseEndsUnpaid() throws Exception {
		// donationScreen only builds the activity after the inventory is non-null, so the titles
		// checked below are read from a screen created after the start has finished.
		DonationActivity activity = donationScreen();
		assertFalse(CacheInformation.getInstance(activity).isPremium());
		assertEquals("One month: 0,99 €", text(activity, R.id.donation_goods_1_title));
		assertEquals("One year: 9,99 €", text(activity, R.id.donation_goods_2_title));
		assertEquals("For life: 19,99 €", text(activity, R.id.donation_goods_3_title));
		assertEquals(activity.getString(R.string.donation_good_3_details), text(activity, R.id.donation_goods_3_details));

		// buy() checks that the progress dialog appears on the tap. The next line requires it to
		// be gone once the result is handled, even though this purchase leaves premium off.
		buy(activity, R.id.donation_good_2);
		assertNull(activity.getFragmentManager().findFragmentByTag("ProgressDialogFragment"));
		assertFalse(CacheInformation.getInstance(activity).isPremium());
	}

	@Test
	@Config(application = PaidDevice.class)
	public void aPaidPurchaseMakesPremiumOnlyWithTheUserPayload() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// A Google account is added before the screen opens because the user payload is derived
		// from the account name. The check after the second purchase expects it to equal
		// SecureUtils.md5 of this address.
		shadowOf(AccountManager.get(app)).addAccount(new Account("reader@example.com", "com.google"));
		DonationActivity activity = donationScreen();
		// A payload hashed from a different address makes the returned purchase data disagree with
		// what the app sent, so the app must show error_purchase and keep premium off.
		PaidStore.answeredPayload = SecureUtils.md5("someone.else@example.com");
		buy(activity, R.id.donation_good_3);
		assertEquals(activity.getString(R.string.error_purchase), popup(activity));
		assertFalse(CacheInformation.getInstance(app).isPremium());

		// With the field cleared, PaidStore echoes the developerPayload the app passed to
		// getBuyIntent, so the payload check succeeds and premium is set.
		PaidStore.answeredPayload = null;
		buy(activity, R.id.donation_good_3);
		assertEquals(SecureUtils.md5("reader@example.com"), ((KultureGeekApplication) app).getUserPayload());
		assertEquals(activity.getString(R.string.success_purchase), popup(activity));
		assertTrue(CacheInformation.getInstance(app).isPremium());
	}

	@Test
	@Config(application = NoStoreDevice.class)
	public void withoutTheStoreTheStartDropsACachedPremium() {
		// NoStoreDevice set premium to true before the app started, so this only passes if a start
		// without a billing store clears the cached flag and publishes no inventory.
		assertFalse(CacheInformation.getInstance(RuntimeEnvironment.getApplication()).isPremium());
		assertNull(KultureGeekApplication.getInventory());
	}

	/** The donation screen once the app's start has read the store's inventory. */
	private static DonationActivity donationScreen() {
		Wait.until(() -> KultureGeekApplication.getInventory() != null);
		return Robolectric.buildActivity(DonationActivity.class).setup().get();
	}

	/**
	 * Taps the item, then runs the store's purchase screen (Robolectric does not start it by itself)
	 * and hands its result back to the donation screen.
	 */
	private static void buy(DonationActivity activity, int good) throws ClassNotFoundException {
		activity.findViewById(good).performClick();
		// Flushing the pending fragment commit lets the progress dialog be found by its tag
		// straight after the tap.
		activity.getFragmentManager().executePendingTransactions();
		assertNotNull(activity.getFragmentManager().findFragmentByTag("ProgressDialogFragment"));
		// The tap launches the buy intent through an IntentSender for a result, which Robolectric
		// records instead of starting. The request holds both the PendingIntent and the
		// requestCode needed to answer.
		ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
		Intent screen = shadowOf(((RoboIntentSender) request.intentSender).getPendingIntent()).getSavedIntent();
		// The class comes from the saved intent's component, so whichever purchase screen the
		// store put in BUY_INTENT is run, for example PaidBuyActivity under PaidStore.
		Class<? extends Activity> screenClass = Class.forName(screen.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() runs onCreate, where the purchase screen sets its result and finishes. The
		// shadow then exposes that result code and intent.
		Activity store = Robolectric.buildActivity(screenClass, screen).setup().get();
		// Returning the recorded requestCode lets the donation screen match this result to its own
		// purchase request.
		activity.onActivityResult(request.requestCode, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
		// Flushes the transactions the result triggers, such as removing the progress dialog or
		// adding the popup, before the caller inspects fragments.
		activity.getFragmentManager().executePendingTransactions();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String popup(Activity activity) {
		activity.getFragmentManager().executePendingTransactions();
		// Throws a NullPointerException if no fragment tagged PopupFragment was added, which fails
		// the test.
		return ((PopupDialogFragment) activity.getFragmentManager().findFragmentByTag("PopupFragment")).getMessage();
	}

	/** The device with a store that takes payment (the stand-in only answers unpaid). */
	public static class PaidDevice extends Device {
		@Override
		protected void installStore() {
			StoreDevice.install(this, new PaidStore(this));
		}
	}

	/** A phone without the store, where an earlier run of the app cached premium. */
	public static class NoStoreDevice extends Device {
		@Override
		protected void installStore() {
			// Only marks premium in the cache and installs no billing service, so the app starts
			// with a premium flag that looks left over from an earlier run.
			CacheInformation.getInstance(this).setPremium(true);
		}
	}

	/** Sells for real: its purchase screen ends paid, with the payload the app gave unless a test sets another. */
	static class PaidStore extends StoreBillingService.StoreBinder {
		/**
		 * Static, so a value set by a test lasts across every later buy and every PaidStore
		 * instance until it is set back to null.
		 */
		static String answeredPayload;

		PaidStore(Context context) {
			super(context);
		}

		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
			// Starts from the superclass bundle so its other entries are kept, and only BUY_INTENT
			// is replaced.
			Bundle result = super.getBuyIntent(apiVersion, packageName, sku, type, developerPayload);
			try {
				// The purchase JSON holds the sku and a payload: answeredPayload when a test set
				// one, otherwise the app's developerPayload, which is what the app is expected to
				// accept.
				String purchase = new JSONObject().put("productId", sku)
						.put("developerPayload", answeredPayload != null ? answeredPayload : developerPayload).toString();
				// Every buy intent uses request code 0 and the same component, so the
				// PendingIntents match. FLAG_UPDATE_CURRENT replaces the extras, and without it
				// the second purchase in a test would send back the first purchase's data.
				result.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0,
						new Intent(context, PaidBuyActivity.class).putExtra("INAPP_PURCHASE_DATA", purchase),
						PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
			return result;
		}
	}

	/** The paid store's purchase screen: the user pays. */
	public static class PaidBuyActivity extends Activity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// RESPONSE_CODE 0 is the billing API's OK. The purchase data is passed straight
			// through, and finish() ends the screen at once, so the test reads the result right
			// after setup.
			setResult(RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
					.putExtra("INAPP_PURCHASE_DATA", getIntent().getStringExtra("INAPP_PURCHASE_DATA")));
			finish();
		}
	}
}
