// Stand-in for Google Play Billing's Purchase (com.android.billingclient:billing); only
// BillingClient.recordTestPurchase makes one.
package com.android.billingclient.api;

import org.json.JSONObject;

import java.util.ArrayList;

public class Purchase {
    private final String sku;
    private final String orderId;
    private final String purchaseToken;

    Purchase(String sku, String orderId, String purchaseToken) {
        this.sku = sku;
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
    }

    /** 1 = purchased. */
    public int getPurchaseState() {
        // Always 1 here; the library reads the state from the purchase data and gives 2 for a
        // pending purchase.
        return 1;
    }

    public String getOrderId() {
        return orderId;
    }

    public ArrayList<String> getSkus() {
        ArrayList<String> skus = new ArrayList<>();
        skus.add(sku);
        return skus;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getOriginalJson() {
        return "{\"orderId\":" + JSONObject.quote(orderId) + ",\"productId\":" + JSONObject.quote(sku)
                + ",\"purchaseState\":0,\"purchaseToken\":" + JSONObject.quote(purchaseToken) + "}";
    }

    /** A test purchase carries a plain marker in place of Play's signature; the server checks the receipt. */
    public String getSignature() {
        return "TEST-SIGNATURE-" + purchaseToken;
    }
}
