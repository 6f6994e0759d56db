package com.norsaria.kulturegeek.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An item on sale as the store describes it (one entry of DETAILS_LIST, a JSON object).
 */
public class SkuDetails {

	private final String sku;
	private final String price;

	SkuDetails(String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		this.sku = o.getString("productId");
		this.price = o.getString("price");
	}

	String getSku() {
		return sku;
	}

	/**
	 * @return the price formatted by the store, with its currency
	 */
	public String getPrice() {
		return price;
	}

}
