/*
 * Collects product details by sku as an inventory query parses them; a repeated sku replaces the
 * earlier entry.
 */
package com.belnevik.ttrbase.billing;

import java.util.HashMap;
import java.util.Map;

/**
 * Product details returned by an inventory query, by sku.
 */
public class Inventory {
	Map<String, SkuDetails> skuMap = new HashMap<String, SkuDetails>();

	void addSkuDetails(SkuDetails d) {
		skuMap.put(d.getSku(), d);
	}

	/** Returns null for a product the store didn't list. */
	public SkuDetails getSkuDetails(String sku) {
		return skuMap.get(sku);
	}
}
