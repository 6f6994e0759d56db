package com.norsaria.kulturegeek.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Talks to the store's in-app billing service (API 3) for the in-app items: binds the service,
 * checks billing support, reads the owned items and their prices, launches a purchase and reads
 * its result. Every listener is called on the main thread, and every failure (no store, service
 * not bound, store error) ends in a failed IabResult.
 * Purchase signatures are not checked here: the app checks the developer payload of each purchase.
 */
public class IabHelper {

	// Response codes: the store's, and the helper's own (negative)
	static final int RESPONSE_OK = 0;
	static final int RESPONSE_BILLING_UNAVAILABLE = 3;
	static final int ERROR_REMOTE_EXCEPTION = -1001;
	static final int ERROR_BAD_RESPONSE = -1002;
	static final int ERROR_SEND_INTENT_FAILED = -1004;
	static final int ERROR_USER_CANCELLED = -1005;
	static final int ERROR_UNKNOWN_PURCHASE_RESPONSE = -1006;
	static final int ERROR_NOT_SET_UP = -1008;

	private static final String TAG = "IabHelper";
	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";

	/**
	 * Called when the setup is done, successfully or not.
	 */
	public interface OnIabSetupFinishedListener {
		public void onIabSetupFinished(IabResult result);
	}

	/**
	 * Called when the inventory query is done, with what could be read.
	 */
	public interface QueryInventoryFinishedListener {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	/**
	 * Called when a purchase is done: the purchase on success, null otherwise.
	 */
	public interface OnIabPurchaseFinishedListener {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	private final Context context;
	private boolean debugLog;
	private IInAppBillingService service;
	private int purchaseRequestCode;
	private OnIabPurchaseFinishedListener purchaseListener;

	/**
	 * @param base64PublicKey the app's public key in the store (not used: no signature check here)
	 */
	public IabHelper(Context context, String base64PublicKey) {
		this.context = context.getApplicationContext();
	}

	/**
	 * Logs each result when enabled.
	 */
	public void enableDebugLogging(boolean enable) {
		this.debugLog = enable;
	}

	/**
	 * Binds the store's billing service and checks that it supports in-app billing API 3.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		if (context.getPackageManager().queryIntentServices(intent, 0).isEmpty()) {
			listener.onIabSetupFinished(result(RESPONSE_BILLING_UNAVAILABLE, "Billing service unavailable on device"));
			return;
		}
		ServiceConnection connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				IInAppBillingService s = IInAppBillingService.Stub.asInterface(binder);
				if (s == null) {
					listener.onIabSetupFinished(result(RESPONSE_BILLING_UNAVAILABLE, "Billing service not reachable"));
					return;
				}
				try {
					int response = s.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
					if (response == RESPONSE_OK) service = s;
					listener.onIabSetupFinished(result(response, "Billing setup"));
				} catch (RemoteException e) {
					listener.onIabSetupFinished(result(ERROR_REMOTE_EXCEPTION, "RemoteException during setup"));
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				service = null;
			}
		};
		boolean bound;
		try {
			bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
		} catch (SecurityException e) {
			bound = false;
		}
		if (!bound) listener.onIabSetupFinished(result(RESPONSE_BILLING_UNAVAILABLE, "Billing service can't be bound"));
	}

	/**
	 * Reads the owned items and, if querySkuDetails, the details of the owned items and of moreSkus,
	 * in the background.
	 */
	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, QueryInventoryFinishedListener listener) {
		new QueryInventoryTask(querySkuDetails, moreSkus, listener).execute();
	}

	/**
	 * Asks the store for the purchase screen of the item and starts it for result in the activity,
	 * which must pass its result to handleActivityResult.
	 */
	public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String payload) {
		IInAppBillingService s = service;
		if (s == null) {
			listener.onIabPurchaseFinished(result(ERROR_NOT_SET_UP, "Billing is not set up"), null);
			return;
		}
		try {
			Bundle buy = s.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP, payload);
			int response = buy.getInt("RESPONSE_CODE");
			PendingIntent buyIntent = buy.getParcelable("BUY_INTENT");
			if (response != RESPONSE_OK || buyIntent == null) {
				listener.onIabPurchaseFinished(result(response != RESPONSE_OK ? response : ERROR_BAD_RESPONSE, "Unable to buy " + sku), null);
				return;
			}
			purchaseRequestCode = requestCode;
			purchaseListener = listener;
			activity.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			purchaseListener = null;
			listener.onIabPurchaseFinished(result(ERROR_SEND_INTENT_FAILED, "Purchase screen can't be started"), null);
		} catch (RemoteException e) {
			listener.onIabPurchaseFinished(result(ERROR_REMOTE_EXCEPTION, "RemoteException during purchase"), null);
		}
	}

	/**
	 * Reads the result of the purchase screen.
	 * @return true if the result was the pending purchase's, false if it is for the activity
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != purchaseRequestCode || purchaseListener == null) return false;
		OnIabPurchaseFinishedListener listener = purchaseListener;
		purchaseListener = null;
		if (data == null) {
			listener.onIabPurchaseFinished(result(ERROR_BAD_RESPONSE, "No data in purchase result"), null);
			return true;
		}
		int response = data.getIntExtra("RESPONSE_CODE", RESPONSE_OK);
		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		if (resultCode == Activity.RESULT_OK && response == RESPONSE_OK && purchaseData != null) {
			Purchase purchase;
			try {
				purchase = new Purchase(purchaseData);
			} catch (JSONException e) {
				listener.onIabPurchaseFinished(result(ERROR_BAD_RESPONSE, "Unreadable purchase data"), null);
				return true;
			}
			listener.onIabPurchaseFinished(result(RESPONSE_OK, "Purchase successful"), purchase);
		} else if (resultCode == Activity.RESULT_CANCELED) {
			listener.onIabPurchaseFinished(result(response != RESPONSE_OK ? response : ERROR_USER_CANCELLED, "Purchase cancelled"), null);
		} else {
			listener.onIabPurchaseFinished(result(response != RESPONSE_OK ? response : ERROR_UNKNOWN_PURCHASE_RESPONSE, "Purchase failed"), null);
		}
		return true;
	}

	private IabResult result(int response, String message) {
		IabResult result = new IabResult(response, message);
		if (debugLog) Log.d(TAG, result.toString());
		return result;
	}

	/**
	 * Reads the inventory from the store off the main thread and gives it to the listener on it.
	 */
	private class QueryInventoryTask extends AsyncTask<Void, Void, IabResult> {

		private final boolean querySkuDetails;
		private final List<String> moreSkus;
		private final QueryInventoryFinishedListener listener;
		private final Inventory inventory = new Inventory();

		QueryInventoryTask(boolean querySkuDetails, List<String> moreSkus, QueryInventoryFinishedListener listener) {
			this.querySkuDetails = querySkuDetails;
			this.moreSkus = moreSkus;
			this.listener = listener;
		}

		@Override
		protected IabResult doInBackground(Void... params) {
			IInAppBillingService s = service;
			if (s == null) return result(ERROR_NOT_SET_UP, "Billing is not set up");
			try {
				ArrayList<String> skus = new ArrayList<>();
				String token = null;
				do {
					Bundle owned = s.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, token);
					int response = owned.getInt("RESPONSE_CODE");
					ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
					if (response != RESPONSE_OK) return result(response, "Owned items can't be read");
					if (data == null) return result(ERROR_BAD_RESPONSE, "No owned items list");
					for (String json : data) {
						Purchase purchase = new Purchase(json);
						inventory.addPurchase(purchase);
						skus.add(purchase.getSku());
					}
					token = owned.getString("INAPP_CONTINUATION_TOKEN");
				} while (token != null && !token.isEmpty());

				if (querySkuDetails) {
					if (moreSkus != null) {
						for (String sku : moreSkus) if (!skus.contains(sku)) skus.add(sku);
					}
					if (!skus.isEmpty()) {
						Bundle query = new Bundle();
						query.putStringArrayList("ITEM_ID_LIST", skus);
						Bundle details = s.getSkuDetails(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, query);
						int response = details.getInt("RESPONSE_CODE");
						ArrayList<String> list = details.getStringArrayList("DETAILS_LIST");
						if (response != RESPONSE_OK) return result(response, "Prices can't be read");
						if (list == null) return result(ERROR_BAD_RESPONSE, "No details list");
						for (String json : list) inventory.addSkuDetails(new SkuDetails(json));
					}
				}
				return result(RESPONSE_OK, "Inventory read");
			} catch (RemoteException e) {
				return result(ERROR_REMOTE_EXCEPTION, "RemoteException while reading the inventory");
			} catch (JSONException e) {
				return result(ERROR_BAD_RESPONSE, "Unreadable inventory data");
			}
		}

		@Override
		protected void onPostExecute(IabResult result) {
			listener.onQueryInventoryFinished(result, inventory);
		}
	}

}
