/*
 * Reads the sku and price from a product's JSON. If either field is missing, it throws
 * JSONException, and BillingHelper fails the whole query.
 */
package com.belnevik.ttrbase.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details as listed by the store.
 */
public class SkuDetails {
	String sku;
	String price;

	SkuDetails(String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		sku = o.getString("productId");
		price = o.getString("price");
	}

	public String getSku() {
		return sku;
	}

	public String getPrice() {
		return price;
	}
}
