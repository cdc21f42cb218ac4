/*
 * Holds the product id read from a purchase's JSON. A missing productId throws JSONException,
 * which BillingHelper reports as BAD_RESPONSE.
 */
package com.belnevik.ttrbase.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as returned by the store's purchase screen; built only from verified purchase data.
 */
public class Purchase {
	String sku;

	Purchase(String json) throws JSONException {
		sku = new JSONObject(json).getString("productId");
	}

	public String getSku() {
		return sku;
	}
}
