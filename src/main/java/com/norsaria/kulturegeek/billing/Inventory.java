package com.norsaria.kulturegeek.billing;

import java.util.HashMap;
import java.util.Map;

/**
 * What the store said about the user's items: the owned purchases and the details (prices) of
 * the queried items, by item id.
 */
public class Inventory {

	private final Map<String, SkuDetails> skuDetails = new HashMap<>();
	private final Map<String, Purchase> purchases = new HashMap<>();

	/**
	 * @return the details of the item, or null if they were not queried or the store doesn't know it
	 */
	public SkuDetails getSkuDetails(String sku) {
		return skuDetails.get(sku);
	}

	/**
	 * @return the user's purchase of the item, or null if the user doesn't own it
	 */
	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}

	void addSkuDetails(SkuDetails details) {
		skuDetails.put(details.getSku(), details);
	}

	void addPurchase(Purchase purchase) {
		purchases.put(purchase.getSku(), purchase);
	}

}
