/*
 * Connects in-app coin-pack purchases in the native game to the BillingHelper billing client. The
 * constructor starts billing setup asynchronously, and a successful setup queries prices for the
 * five packs. The query listener packs the prices it finds into one string for SetPrices.
 * purchase(int) maps a pack index to its SKU and launches the purchase flow, and results reach
 * native code through reportPurchase as the pack index on success, -1 on cancel or -2 on failure.
 * A null billingHelper marks billing as unavailable, whether setup failed or dispose ran.
 */
package com.belnevik.ttge;

import android.app.Activity;
import android.content.Intent;

import com.belnevik.ttrbase.GameSettings;
import com.belnevik.ttrbase.TTR;
import com.belnevik.ttrbase.billing.BillingHelper;
import com.belnevik.ttrbase.billing.BillingResult;
import com.belnevik.ttrbase.billing.Inventory;
import com.belnevik.ttrbase.billing.Purchase;
import com.belnevik.ttrbase.billing.SkuDetails;

import java.util.ArrayList;
import java.util.List;

public class GooglePlayPurchaser implements GameSettings {
	/**
	 * Pairs a store SKU with the pack index the native side uses for purchases and prices.
	 */
	class ProductEntry {
		String sku;
		int packIndex;
		
		ProductEntry(String inSku, int inPack) {
			sku = inSku;
			packIndex = inPack;
		}
	}
	
	BillingHelper billingHelper;

	/**
	 * Pack indexes 1 to 5 are what purchase(int) receives and what reportPurchase sends back on
	 * success. findProduct and findProductById return the first match, so SKUs and indexes must
	 * stay unique.
	 */
	ProductEntry products[] = {
		new ProductEntry("coin_pack1", 1),
		new ProductEntry("coin_pack2", 2),
		new ProductEntry("coin_pack3", 3),
		new ProductEntry("coin_pack4", 4),
		new ProductEntry("coin_pack5", 5)
	};
	
    /**
     * Set true when the price query fails or cannot be started, and reset to false when
     * queryProducts starts a new query; read through isQueryFailed.
     */
    boolean queryFailed;

	private ProductEntry findProduct(String sku) {
		for (ProductEntry pe : products) {
			if (pe.sku.contentEquals(sku)) {
				return pe;
			}	
		}
		
		return null;
	}
	
	private ProductEntry findProductById(int id) {
		for (ProductEntry pe : products) {
			if (pe.packIndex == id) {
				return pe;
			}	
		}
		
		return null;
	}
	
	/**
	 * Builds a string that starts with "|," and appends "index,price|" for each pack the inventory
	 * has details for, in array order. With packs 1 and 3 found at prices P1 and P3 the result is
	 * "|,1,P1|3,P3|", and with none found it stays "|,". Only the first price found is also sent
	 * as a tracking event.
	 */
	BillingHelper.QueryListener queryListener = new BillingHelper.QueryListener() {
		@Override
		public void onQueryFinished(BillingResult result, Inventory inv) {
            if (result.isFailure()) {
        		queryFailed = true;
            } else {          			
	        	String priceItems = "|,";
	        	boolean foundPrice = false;
	        	
	        	for (ProductEntry pe : products) {
	        		SkuDetails sku = inv.getSkuDetails(pe.sku);
	        		
	        		if (sku != null) {
	        			priceItems += Integer.toString(pe.packIndex) +  "," + sku.getPrice() + "|";
	        			
	        			if (foundPrice == false) {
	        				TTR.getInstance().trackEvent("Price|"+pe.sku+"^"+sku.getPrice());
	        				foundPrice = true;
	        			}
	        		}
	        	}
	        	
	        	TTR.getInstance().getJni().SetPrices(priceItems);
			}
        }
    };
    
    /**
     * A failed purchase reports -1 when the response is USER_CANCELLED and -2 otherwise; a success
     * reports the pack index that matches the purchased SKU.
     */
    BillingHelper.PurchaseListener purchaseListener = new BillingHelper.PurchaseListener() {
    	@Override
    	public void onPurchaseFinished(BillingResult result, Purchase purchase) {
            if (result.isFailure()) {
            	if (result.getResponse() == BillingHelper.USER_CANCELLED) {
            		reportPurchase(-1);	//Cancelled
            	}
            	else {
            		reportPurchase(-2);	//Failed
            	}            	
            } else {
            	ProductEntry pe = findProduct(purchase.getSku());
            	reportPurchase(pe.packIndex);
            }
    	}
    };

	/**
	 * Setup finishes asynchronously, so until the listener runs the helper is non-null and
	 * isActive returns true. A failed setup nulls it, which makes purchase report -2 and
	 * queryProducts do nothing.
	 */
	GooglePlayPurchaser(String pk) {
			billingHelper = new BillingHelper(TTR.getAppContext(), pk);

			billingHelper.startSetup(new BillingHelper.SetupListener() {
				@Override
				public void onSetupFinished(BillingResult result) {
					if (!result.isSuccess()) {
						// disable IAP
						billingHelper = null;
					} else {
						// make the query
						queryProducts();
					}
				}
	         });
	}

	private void reportPurchase(int which) {
		TTR.getInstance().getJni().Purchased(which);
	}

	@Override
	public void dispose() {
		// Nulling the helper after disposing makes isActive false, and later purchase calls report
		// failure.
		if (billingHelper != null) {
			billingHelper.dispose();
			billingHelper = null;
		}
	}
	
	// Purchase a game item
	@Override
	public void purchase(int which) {
		ProductEntry pe = findProductById(which);
		
		// A pack index outside 1 to 5, or disabled billing, reports failure at once instead of
		// starting a flow.
		if (pe == null || billingHelper == null) {
			reportPurchase(-2);
		}
		else {
			try {
				// The request code is the pack index plus 10000, so pack 3 uses 10003.
				billingHelper.launchPurchaseFlow(TTR.getInstance(), pe.sku, pe.packIndex+10000, purchaseListener,"bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
			}
			catch (IllegalStateException ex) {
				reportPurchase(-2);
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// A cancelled activity result is reported as -1 here before the result is passed on to the
		// helper.
		if (resultCode == Activity.RESULT_CANCELED) {
			reportPurchase(-1);
		}
		
		if (billingHelper != null) {
			billingHelper.handleActivityResult(requestCode, resultCode, data);
		}
	}	

	@Override
	public void onStart() {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onDestroy() {
		dispose();
	}

	@Override
	public boolean isActive() {
		return billingHelper != null;
	}

	@Override
	public boolean isQueryFailed() {
		return queryFailed;
	}

	@Override
	public void queryProducts() {
    		// Does nothing while billing is unavailable, so queryFailed keeps its last value in
    		// that case.
    		if (billingHelper != null) {
            	queryFailed = false;
    			List<String> skuList = new ArrayList<String>();
    		
        		for (ProductEntry pe : products) {
        			skuList.add(pe.sku);
        		}

				try {
					// Any exception while starting the async query marks it failed; otherwise the
					// outcome arrives in queryListener.
					billingHelper.queryInventoryAsync(true, skuList, queryListener);
				}
				catch (Exception ex) {
					queryFailed = true;
				}
    		}
	}

}
