/*
 * Stands in for the Play store app's in-app billing service, the one a device binds for the
 * action com.android.vending.billing.InAppBillingService.BIND in package com.android.vending.
 * It answers unpaid: billing supported, the app's three items with their prices, nothing owned,
 * and a purchase screen that ends cancelled (StoreBuyActivity). Nothing here makes it paid.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreBillingService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return new StoreBinder(this);
	}

	/**
	 * The store's answers. Item id, price, title and description of each item on sale.
	 */
	public static class StoreBinder extends IInAppBillingService.Stub {

		private static final String[][] ITEMS = {
			{"com.norsaria.kulturegeek.abonnement1mois", "0,99 €", "Abonnement 1 mois", "Sans publicité pendant un mois"},
			{"com.norsaria.kulturegeek.abonnement1an", "9,99 €", "Abonnement 1 an", "Sans publicité pendant un an"},
			{"com.norsaria.kulturegeek.avie", "19,99 €", "Abonnement à vie", "Sans publicité pour toujours"},
		};

		protected final Context context;

		public StoreBinder(Context context) {
			this.context = context;
		}

		@Override
		public int isBillingSupported(int apiVersion, String packageName, String type) {
			return (apiVersion >= 3 && ("inapp".equals(type) || "subs".equals(type))) ? 0 : 3;
		}

		@Override
		public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
			ArrayList<String> details = new ArrayList<>();
			ArrayList<String> skus = skusBundle.getStringArrayList("ITEM_ID_LIST");
			for (String[] item : ITEMS) {
				if (skus == null || !skus.contains(item[0])) continue;
				try {
					details.add(new JSONObject().put("productId", item[0]).put("type", "inapp").put("price", item[1])
							.put("title", item[2]).put("description", item[3]).toString());
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
			}
			Bundle result = response(0);
			result.putStringArrayList("DETAILS_LIST", details);
			return result;
		}

		/**
		 * Unknown items are unavailable (4); a known one gets the purchase screen, which ends cancelled.
		 */
		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
			for (String[] item : ITEMS) {
				if (!item[0].equals(sku)) continue;
				Bundle result = response(0);
				result.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0,
						new Intent(context, StoreBuyActivity.class), PendingIntent.FLAG_IMMUTABLE));
				return result;
			}
			return response(4);
		}

		/**
		 * Nothing is owned.
		 */
		@Override
		public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
			Bundle result = response(0);
			result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
			result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
			result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
			return result;
		}

		protected static Bundle response(int code) {
			Bundle result = new Bundle();
			result.putInt("RESPONSE_CODE", code);
			return result;
		}
	}
}
