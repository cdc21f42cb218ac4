/*
 * Wraps the store's billing service for one-time products. startSetup must succeed before any
 * query or purchase, which checkSetup enforces, and dispose ends all use. Queries run on a
 * background thread and report back on the main thread. A purchase opens the store's buy screen,
 * and its result comes back through handleActivityResult, which checks the signature and the sku
 * before calling the listener. Only one purchase can be pending at a time.
 */
package com.belnevik.ttrbase.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.InAppBillingService;

import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * In-app billing through the store's billing service. Purchases are only reported as successful
 * when their data is signed by the key given to the constructor.
 */
public class BillingHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BAD_RESPONSE = -1002;
	public static final int VERIFICATION_FAILED = -1003;
	public static final int USER_CANCELLED = -1005;
	public static final int UNKNOWN_PURCHASE_RESPONSE = -1006;

	static final String ITEM_TYPE_INAPP = "inapp";

	public interface SetupListener {
		void onSetupFinished(BillingResult result);
	}

	public interface QueryListener {
		void onQueryFinished(BillingResult result, Inventory inv);
	}

	public interface PurchaseListener {
		void onPurchaseFinished(BillingResult result, Purchase purchase);
	}

	Context context;
	String publicKey;
	/**
	 * Query results are posted here, so query listeners always run on the main thread.
	 */
	Handler mainHandler = new Handler(Looper.getMainLooper());
	InAppBillingService service;
	boolean setupDone;
	boolean disposed;

	/**
	 * Set when a buy screen opens and cleared when its result is handled; a non-null
	 * pendingListener means a purchase is in progress.
	 */
	String pendingSku;
	int pendingRequestCode;
	PurchaseListener pendingListener;

	public BillingHelper(Context ctx, String base64PublicKey) {
		context = ctx;
		publicKey = base64PublicKey;
	}

	private void checkSetup(String operation) {
		if (disposed) {
			throw new IllegalStateException("BillingHelper was disposed, cannot " + operation);
		}
		if (!setupDone) {
			throw new IllegalStateException("Billing is not set up, cannot " + operation);
		}
	}

	public void startSetup(SetupListener listener) {
		// A second call fails even when the first found billing unsupported, because service is
		// already set by then.
		if (disposed || service != null) {
			throw new IllegalStateException("BillingHelper cannot be set up again");
		}
		service = new InAppBillingService(context);
		int response = service.isBillingSupported(ITEM_TYPE_INAPP);
		if (response != BILLING_RESPONSE_RESULT_OK) {
			// The store's own response code is passed on, and setupDone stays false, so later
			// calls fail in checkSetup.
			listener.onSetupFinished(new BillingResult(response, "Billing is not available"));
			return;
		}
		setupDone = true;
		listener.onSetupFinished(new BillingResult(BILLING_RESPONSE_RESULT_OK, "Setup successful"));
	}

	public void dispose() {
		// After dispose, pending query results are dropped by the disposed check, and a late
		// purchase result throws.
		setupDone = false;
		disposed = true;
		service = null;
		pendingListener = null;
	}

	public void queryInventoryAsync(final boolean querySkuDetails, List<String> skus,
			final QueryListener listener) {
		checkSetup("query inventory");
		// The service and the sku list are captured before the thread starts, so a later dispose
		// or a change to the caller's list does not affect this query.
		final InAppBillingService store = service;
		final ArrayList<String> skuList = new ArrayList<String>(skus);
		new Thread(() -> {
			Inventory inv = new Inventory();
			BillingResult result = querySkuDetails ? querySkuDetails(store, skuList, inv)
					: new BillingResult(BILLING_RESPONSE_RESULT_OK, "Inventory refreshed");
			mainHandler.post(() -> {
				// This check runs on the main thread, so a dispose that happened in the meantime
				// suppresses the callback.
				if (!disposed) {
					listener.onQueryFinished(result, inv);
				}
			});
		}, "BillingQuery").start();
	}

	private BillingResult querySkuDetails(InAppBillingService store, ArrayList<String> skus, Inventory inv) {
		try {
			Bundle answer = store.getSkuDetails(ITEM_TYPE_INAPP, skus);
			int response = answer.getInt(InAppBillingService.RESPONSE_CODE, BAD_RESPONSE);
			ArrayList<String> details = answer.getStringArrayList(InAppBillingService.DETAILS_LIST);
			if (response != BILLING_RESPONSE_RESULT_OK || details == null) {
				// A success code with no details list is reported as BAD_RESPONSE, so the caller
				// never sees success without data.
				return new BillingResult(response == BILLING_RESPONSE_RESULT_OK ? BAD_RESPONSE : response,
						"Error querying product details");
			}
			// One malformed entry ends the loop. Details added before it stay in the inventory,
			// but the result reports failure.
			for (String json : details) {
				inv.addSkuDetails(new SkuDetails(json));
			}
			return new BillingResult(BILLING_RESPONSE_RESULT_OK, "Inventory refreshed");
		} catch (JSONException e) {
			return new BillingResult(BAD_RESPONSE, "Bad product details: " + e.getMessage());
		}
	}

	@SuppressWarnings("deprecation")
	public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
			PurchaseListener listener, String extraData) {
		checkSetup("launch purchase flow");
		// Checked before asking for a buy intent, so an overlapping purchase throws instead of
		// replacing the pending listener.
		if (pendingListener != null) {
			throw new IllegalStateException("Another purchase is in progress: " + pendingSku);
		}
		Bundle answer = service.getBuyIntent(sku, ITEM_TYPE_INAPP, extraData);
		int response = answer.getInt(InAppBillingService.RESPONSE_CODE, BAD_RESPONSE);
		Intent screen = answer.getParcelable(InAppBillingService.BUY_INTENT);
		if (response != BILLING_RESPONSE_RESULT_OK || screen == null) {
			listener.onPurchaseFinished(new BillingResult(response == BILLING_RESPONSE_RESULT_OK
					? BAD_RESPONSE : response, "Unable to buy item"), null);
			return;
		}
		pendingSku = sku;
		pendingRequestCode = requestCode;
		pendingListener = listener;
		// The result arrives in the activity's onActivityResult, which has to pass it on to
		// handleActivityResult.
		activity.startActivityForResult(screen, requestCode);
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (disposed) {
			throw new IllegalStateException("BillingHelper was disposed, cannot handle activity result");
		}
		// Results with another request code, or with no purchase pending, are left for other
		// handlers.
		if (pendingListener == null || requestCode != pendingRequestCode) {
			return false;
		}
		PurchaseListener listener = pendingListener;
		String sku = pendingSku;
		pendingListener = null;
		pendingSku = null;

		Purchase purchase = null;
		BillingResult result;
		int response = data == null ? BAD_RESPONSE
				: data.getIntExtra(InAppBillingService.RESPONSE_CODE, BAD_RESPONSE);
		// Cancellation takes precedence over any store response. A missing data intent counts as
		// BAD_RESPONSE and so fails in the next branch.
		if (resultCode == Activity.RESULT_CANCELED) {
			result = new BillingResult(USER_CANCELLED, "Purchase cancelled");
		} else if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK) {
			result = new BillingResult(UNKNOWN_PURCHASE_RESPONSE,
					"Purchase failed, result " + resultCode + ", store response " + response);
		} else {
			String purchaseData = data.getStringExtra(InAppBillingService.PURCHASE_DATA);
			// Starts out as a verification failure and is replaced only when the signature checks
			// out and the product id matches the requested sku. For example, validly signed data
			// for a different sku still yields VERIFICATION_FAILED with a null purchase.
			result = new BillingResult(VERIFICATION_FAILED, "Purchase of " + sku + " not verified");
			if (verify(publicKey, purchaseData, data.getStringExtra(InAppBillingService.DATA_SIGNATURE))) {
				try {
					Purchase p = new Purchase(purchaseData);
					if (sku.equals(p.getSku())) {
						purchase = p;
						result = new BillingResult(BILLING_RESPONSE_RESULT_OK, "Purchase successful");
					}
				} catch (JSONException e) {
					result = new BillingResult(BAD_RESPONSE, "Bad purchase data: " + e.getMessage());
				}
			}
		}
		listener.onPurchaseFinished(result, purchase);
		return true;
	}

	/** True only when signature is a valid SHA1withRSA signature of data by the base64 X.509 key. */
	static boolean verify(String base64Key, String data, String signature) {
		// A null key, data or signature counts as unverified rather than throwing.
		if (base64Key == null || data == null || signature == null) {
			return false;
		}
		try {
			PublicKey key = KeyFactory.getInstance("RSA")
					.generatePublic(new X509EncodedKeySpec(Base64.decode(base64Key, Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			sig.update(data.getBytes(StandardCharsets.UTF_8));
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			return false;
		}
	}
}
