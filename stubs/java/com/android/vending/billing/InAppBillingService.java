// Stand-in for the Play Store's in-app billing service: in-process, no IPC. Billing is always
// available; it lists details only for products a test has listed with listProduct, hands out the
// purchase screen's Intent and never completes a purchase by itself (it answers unpaid). A test that
// completes a purchase signs the purchase data with its own key and delivers resultIntent(...) to
// the activity itself.
package com.android.vending.billing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class InAppBillingService {
	public static final String ACTION_BUY = "com.android.vending.billing.BUY";
	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	public static final String DETAILS_LIST = "DETAILS_LIST";
	public static final String BUY_INTENT = "BUY_INTENT";
	public static final String PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	public static final String DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";
	public static final String EXTRA_SKU = "sku";
	public static final String EXTRA_PAYLOAD = "payload";
	public static final String EXTRA_PACKAGE = "packageName";
	public static final int RESULT_OK = 0;
	public static final int RESULT_BILLING_UNAVAILABLE = 3;
	public static final int RESULT_ITEM_UNAVAILABLE = 4;

	private static final Map<String, String> prices = new LinkedHashMap<String, String>();

	private final String packageName;

	public InAppBillingService(Context context) {
		packageName = context.getPackageName();
	}

	/** Lists a product (or changes its price) so that the store reports its details. */
	public static synchronized void listProduct(String sku, String price) {
		prices.put(sku, price);
	}

	/** Forgets all listed products. */
	public static synchronized void reset() {
		prices.clear();
	}

	public int isBillingSupported(String type) {
		return "inapp".equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
	}

	/** Answers RESPONSE_CODE and DETAILS_LIST, a JSON string for each listed product among skus. */
	public Bundle getSkuDetails(String type, List<String> skus) throws JSONException {
		ArrayList<String> details = new ArrayList<String>();
		synchronized (InAppBillingService.class) {
			for (String sku : skus) {
				if (prices.containsKey(sku)) {
					details.add(new JSONObject().put("productId", sku).put("type", type)
							.put("price", prices.get(sku)).toString());
				}
			}
		}
		Bundle answer = new Bundle();
		answer.putInt(RESPONSE_CODE, RESULT_OK);
		answer.putStringArrayList(DETAILS_LIST, details);
		return answer;
	}

	/** Answers RESPONSE_CODE and, for a listed product, BUY_INTENT: the purchase screen's Intent. */
	public Bundle getBuyIntent(String sku, String type, String developerPayload) {
		Bundle answer = new Bundle();
		synchronized (InAppBillingService.class) {
			if (!prices.containsKey(sku)) {
				answer.putInt(RESPONSE_CODE, RESULT_ITEM_UNAVAILABLE);
				return answer;
			}
		}
		// The purchase screen is handed out as a plain Intent under BUY_INTENT. Google Play's
		// billing service puts a PendingIntent there, which the app starts with
		// startIntentSenderForResult.
		Intent screen = new Intent(ACTION_BUY);
		screen.putExtra(EXTRA_SKU, sku);
		screen.putExtra(EXTRA_PAYLOAD, developerPayload);
		screen.putExtra(EXTRA_PACKAGE, packageName);
		answer.putInt(RESPONSE_CODE, RESULT_OK);
		answer.putParcelable(BUY_INTENT, screen);
		return answer;
	}

	/** The purchase data the screen would return for a completed purchase, for a test to sign. */
	public static String purchaseData(Intent screen) throws JSONException {
		// The JSON holds only packageName, productId, purchaseState and developerPayload. Google
		// Play's purchase data also carries orderId, purchaseTime and purchaseToken.
		return new JSONObject()
				.put("packageName", screen.getStringExtra(EXTRA_PACKAGE))
				.put("productId", screen.getStringExtra(EXTRA_SKU))
				.put("purchaseState", 0)
				.put("developerPayload", screen.getStringExtra(EXTRA_PAYLOAD))
				.toString();
	}

	/** The screen's result Intent (for Activity.RESULT_OK) with response code, data and signature. */
	public static Intent resultIntent(int responseCode, String purchaseData, String signature) {
		Intent result = new Intent();
		result.putExtra(RESPONSE_CODE, responseCode);
		result.putExtra(PURCHASE_DATA, purchaseData);
		result.putExtra(DATA_SIGNATURE, signature);
		return result;
	}
}
