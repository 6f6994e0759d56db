package com.norsaria.kulturegeek.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store gives it (INAPP_PURCHASE_DATA, a JSON object).
 */
public class Purchase {

	private final String sku;
	private final String developerPayload;

	Purchase(String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		this.sku = o.getString("productId");
		this.developerPayload = o.optString("developerPayload");
	}

	String getSku() {
		return sku;
	}

	/**
	 * @return the payload the app gave when it launched the purchase ("" if none)
	 */
	public String getDeveloperPayload() {
		return developerPayload;
	}

}
