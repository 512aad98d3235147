// Stand-in for Google Play Billing's QueryPurchasesParams (com.android.billingclient:billing 5.x).
package com.android.billingclient.api;

public final class QueryPurchasesParams {
    private String productType;

    public static Builder newBuilder() {
        return new Builder();
    }

    String getProductType() {
        return productType;
    }

    public static class Builder {
        private final QueryPurchasesParams params = new QueryPurchasesParams();

        public Builder setProductType(String productType) {
            params.productType = productType;
            return this;
        }

        /**
         * The library throws here without a product type; this stub never checks.
         */
        public QueryPurchasesParams build() {
            return params;
        }
    }
}
