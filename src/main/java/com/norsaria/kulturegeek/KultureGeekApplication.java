package com.norsaria.kulturegeek;

import android.support.multidex.MultiDexApplication;

import com.appsfire.adUnitJAR.sdk.AFAdSDK;
import com.appsfire.adUnitJAR.sdkimpl.AFSDKFactory;
import com.facebook.FacebookSdk;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.norsaria.kulturegeek.billing.IabHelper;
import com.norsaria.kulturegeek.billing.IabResult;
import com.norsaria.kulturegeek.billing.Inventory;
import com.norsaria.kulturegeek.billing.Purchase;
import com.norsaria.kulturegeek.cache.CacheInformation;
import com.norsaria.kulturegeek.parameters.ParametersManager;
import com.norsaria.utils.AccountUtils;
import com.norsaria.utils.SecureUtils;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class KultureGeekApplication extends MultiDexApplication {

	/**
	 * Built once when the class loads, before onCreate. Every activity shares this instance
	 * through getSDK.
	 */
	private static AFAdSDK					adSdk = AFSDKFactory.getAFAdSDK()
			.setFeatures(Arrays.asList(AFAdSDK.AFSDKFeature.AFSDKFeatureMonetization))
			.setAPIKey("YOUR_APPSFIRE_API_KEY")
			.setAPISecret("YOUR_APPSFIRE_API_SECRET")
			.setDebugModeEnabled(ParametersManager.APPSFIRE_IS_DEBUG);
	
	private Tracker 						mTracker;

	private IabHelper 						billingHelper;

	private static Inventory 				inventory;
		
	@Override
	public void onCreate() {
		super.onCreate();

		// Initialize in app service.
		this.initInAppService();

		// Initialize the Facebook SDK.
		FacebookSdk.sdkInitialize(getApplicationContext());
		
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	/**
	 * Synchronized so that concurrent first calls create only one tracker.
	 */
	public synchronized Tracker getDefaultTracker() {
		if (mTracker == null) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			mTracker = analytics.newTracker(R.xml.global_tracker);
		}
		return mTracker;
	}
	
	public static AFAdSDK getSDK() {
		return adSdk;
	}
	
	/**
	 * Initialize the class that use in-app purchase.
	 */
	private void initInAppService() {

		String s1 = "YOUR_BILLING_PUBLIC_KEY_PART_1";
		String s2 = "YOUR_BILLING_PUBLIC_KEY_PART_2";
		String s3 = "YOUR_BILLING_PUBLIC_KEY_PART_3";
		String s4 = "YOUR_BILLING_PUBLIC_KEY_PART_4";
		String s5 = "YOUR_BILLING_PUBLIC_KEY_PART_5";
		String s6 = "YOUR_BILLING_PUBLIC_KEY_PART_6";
		
		// The parts are joined in order from s1 to s6, and reordering them changes the key.
		String base64EncodedPublicKey = s1 + s2 + s3 + s4 + s5 + s6;

		// Initialize the class that manage payment.
		this.billingHelper = new IabHelper(this, base64EncodedPublicKey);

		// Disable debug.
		this.billingHelper.enableDebugLogging(false);

		// Start setup.
		this.billingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess()) {
					// A failed setup marks the user as not premium instead of leaving the cached
					// value in place.
					CacheInformation.getInstance(getApplicationContext()).setPremium(false);
				}
				else {
					if (billingHelper != null) {

						// Set moreSkus to true so we can query for the user's premium status
						List<String> additionalSkuList = new LinkedList<>();
						additionalSkuList.add("com.norsaria.kulturegeek.abonnement1mois");
						additionalSkuList.add("com.norsaria.kulturegeek.abonnement1an");
						additionalSkuList.add("com.norsaria.kulturegeek.avie");

						// Check if the current user owns an item.
						billingHelper.queryInventoryAsync(true, additionalSkuList, mGotInventoryListener);
					}
				}
			}
		});

	}

	/**
	 * Listener for the result of the inventory query.
	 */
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult _result, Inventory _inventory) {

			// Update the inventory object with the retrieved inventory.
			KultureGeekApplication.setInventory(_inventory);

			// Update the premium status.
			if (billingHelper == null) {
				CacheInformation.getInstance(getApplicationContext()).setPremium(false);
				return;
			}
			else if (_result.isFailure()) {
				CacheInformation.getInstance(getApplicationContext()).setPremium(false);
				return;
			}
			else {
				Purchase purchase = _inventory.getPurchase("com.norsaria.kulturegeek.avie");
				boolean avie = (purchase != null && verifyDeveloperPayload(purchase));
				Purchase purchase1 = _inventory.getPurchase("com.norsaria.kulturegeek.abonnement1mois");
				boolean mois = (purchase1 != null && verifyDeveloperPayload(purchase1));
				Purchase purchase2 = _inventory.getPurchase("com.norsaria.kulturegeek.abonnement1an");
				boolean an = (purchase2 != null && verifyDeveloperPayload(purchase2));
				// Any one of the three SKUs with a matching payload is enough to mark the user as
				// premium.
				if (avie || mois || an) {
					CacheInformation.getInstance(getApplicationContext()).setPremium(true);
				}
				else {
					CacheInformation.getInstance(getApplicationContext()).setPremium(false);
				}
			}
		}
	};

	/**
	 * Static method to get inventory object.
	 */
	public static Inventory getInventory() {
		return inventory;
	}

	/**
	 * Static method to set inventory object.
	 */
	public static void setInventory(Inventory invent) {
		inventory = invent;
	}

	/**
	 * Verifies the developer payload of a purchase.
	 */
	public boolean verifyDeveloperPayload(Purchase p) {
		String payload = p.getDeveloperPayload();
		String payloadUser = getUserPayload();
		// The payload must equal the MD5 hash from getUserPayload. A purchase whose payload was
		// made from another email does not count.
		return payload.equals(payloadUser);
	}

	/**
	 * Get user's payload md5
	 * @return MD5 of user's email
	 */
	public String getUserPayload() {
		return SecureUtils.md5(AccountUtils.getEmail(getApplicationContext()));
	}

	/**
	 * Method to get the helper of in-app purchase.
	 */
	public IabHelper getBillingHelper() {
		return this.billingHelper;
	}

}
