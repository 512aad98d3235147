// Stand-in for Google Play Billing's SkuDetailsParams (com.android.billingclient:billing).
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class SkuDetailsParams {
    private List<String> skusList = new ArrayList<>();

    public static Builder newBuilder() {
        return new Builder();
    }

    List<String> getSkusList() {
        return skusList;
    }

    public static class Builder {
        private final SkuDetailsParams params = new SkuDetailsParams();

        public Builder setSkusList(List<String> skusList) {
            params.skusList = new ArrayList<>(skusList);
            return this;
        }

        /** Every id is answered as asked, whatever its type. */
        public Builder setType(String type) {
            return this;
        }

        /**
         * The library throws here without a type or sku list; this stub never checks.
         */
        public SkuDetailsParams build() {
            return params;
        }
    }
}
