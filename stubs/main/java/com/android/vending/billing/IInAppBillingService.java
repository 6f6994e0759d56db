/*
 * Stands in for the Play store's in-app billing service (version 3) as an app sees it: the
 * interface that IabHelper binds. Only the calls IabHelper makes; a local (same-process) binder.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {

	/**
	 * Returns 0 if the store supports this API version for the item type ("inapp" or "subs").
	 */
	int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

	/**
	 * Gives RESPONSE_CODE and DETAILS_LIST (one JSON string per item) for the ITEM_ID_LIST of the bundle.
	 */
	Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

	/**
	 * Gives RESPONSE_CODE and BUY_INTENT, the PendingIntent of the store's purchase screen.
	 */
	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

	/**
	 * Gives RESPONSE_CODE, INAPP_PURCHASE_ITEM_LIST, INAPP_PURCHASE_DATA_LIST, INAPP_DATA_SIGNATURE_LIST
	 * and INAPP_CONTINUATION_TOKEN for the items the user owns.
	 */
	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

	/**
	 * The service side: the store's binder.
	 */
	abstract class Stub extends Binder implements IInAppBillingService {

		private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Returns the service behind a binder of this process, or null for any other binder.
		 */
		public static IInAppBillingService asInterface(IBinder obj) {
			if (obj == null) return null;
			IInterface local = obj.queryLocalInterface(DESCRIPTOR);
			return (local instanceof IInAppBillingService) ? (IInAppBillingService) local : null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
