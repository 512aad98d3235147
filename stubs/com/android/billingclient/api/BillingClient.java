// Stand-in for Google Play Billing's BillingClient (com.android.billingclient:billing 4.x/5.x). The real
// library is served but needs the Play Store app; this one runs and answers unpaid: nothing is ever bought.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Connects at once (OK); a product query returns the ids asked for; a purchase query returns only
 * purchases recorded by a test; a purchase flow ends with USER_CANCELED and no purchase, unless a
 * test recorded a purchase of that product with {@link #recordTestPurchase}. Results are delivered
 * on the main looper, as the real client does.
 */
public class BillingClient {

    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    /** Purchases a test recorded and the app has not consumed yet (the Play account's owned items). */
    private static final List<Purchase> owned = new ArrayList<>();
    /** Owned purchases a purchase flow has not handed to the app yet. */
    private static final List<Purchase> undelivered = new ArrayList<>();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        // The context is ignored here; the library's client keeps it to bind to the Play Store
        // service.
        return new Builder();
    }

    /**
     * For tests only: records that the Play account bought {@code productId}. The next purchase flow
     * for that product ends with this purchase (PURCHASED, order id "TEST-" + token), and purchase
     * queries list it until it is consumed. Nothing else in the app or the stand-in records one.
     */
    public static synchronized Purchase recordTestPurchase(String productId, String purchaseToken) {
        Purchase p = new Purchase(productId, "TEST-" + purchaseToken, purchaseToken);
        owned.add(p);
        undelivered.add(p);
        return p;
    }

    /** For tests only: forgets every purchase recorded with {@link #recordTestPurchase}. */
    public static synchronized void clearTestPurchases() {
        owned.clear();
        undelivered.clear();
    }

    public void startConnection(BillingClientStateListener l) {
        ready = true;
        // Nothing here ever calls onBillingServiceDisconnected or clears ready, so a connected
        // client stays ready for good; the library's client can lose its service connection.
        main.post(() -> l.onBillingSetupFinished(result(BillingResponseCode.OK)));
    }

    public boolean isReady() {
        return ready;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener l) {
        if (!ready) {
            main.post(() -> l.onSkuDetailsResponse(result(BillingResponseCode.SERVICE_DISCONNECTED), null));
            return;
        }
        List<SkuDetails> list = new ArrayList<>();
        for (String id : params.getSkusList()) list.add(new SkuDetails(id));
        main.post(() -> l.onSkuDetailsResponse(result(BillingResponseCode.OK), list));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener l) {
        if (!ready) {
            main.post(() -> l.onQueryPurchasesResponse(result(BillingResponseCode.SERVICE_DISCONNECTED), new ArrayList<>()));
            return;
        }
        List<Purchase> list = new ArrayList<>();
        // Recorded purchases are in-app products.
        if ("inapp".equals(params.getProductType())) {
            synchronized (BillingClient.class) {
                list.addAll(owned);
            }
        }
        main.post(() -> l.onQueryPurchasesResponse(result(BillingResponseCode.OK), list));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) return result(BillingResponseCode.SERVICE_DISCONNECTED);
        String sku = params.getSkuDetails().getSku();
        Purchase bought = null;
        boolean alreadyOwned = false;
        synchronized (BillingClient.class) {
            for (Purchase p : owned) {
                if (!p.getSkus().contains(sku)) continue;
                if (undelivered.remove(p)) bought = p;
                else alreadyOwned = true;
                break;
            }
        }
        List<Purchase> purchases = new ArrayList<>();
        int code;
        if (bought != null) {
            purchases.add(bought);
            code = BillingResponseCode.OK;
        } else {
            code = alreadyOwned ? BillingResponseCode.ITEM_ALREADY_OWNED : BillingResponseCode.USER_CANCELED;
        }
        if (listener != null) {
            main.post(() -> listener.onPurchasesUpdated(result(code), purchases.isEmpty() ? null : purchases));
        }
        return result(BillingResponseCode.OK);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
        String token = params.getPurchaseToken();
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        if (!ready) {
            code = BillingResponseCode.SERVICE_DISCONNECTED;
        } else {
            synchronized (BillingClient.class) {
                for (Purchase p : owned) {
                    if (p.getPurchaseToken().equals(token)) {
                        owned.remove(p);
                        undelivered.remove(p);
                        code = BillingResponseCode.OK;
                        break;
                    }
                }
            }
        }
        int c = code;
        main.post(() -> l.onConsumeResponse(result(c), token));
    }

    private static BillingResult result(int code) {
        return new BillingResult(code);
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            // Builds without checks here; the library's build throws IllegalArgumentException when
            // no purchases listener is set or enablePendingPurchases was not called.
            return new BillingClient(listener);
        }
    }
}
