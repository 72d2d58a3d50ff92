// Stand-in for Play Billing's Purchase: a paid product (only test code can make one, see BillingClient).
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
    private final String purchaseToken, orderId;
    boolean acknowledged;

    Purchase(String purchaseToken, String orderId) {
        this.purchaseToken = purchaseToken;
        this.orderId = orderId;
    }

    /**
     * Always PURCHASED here, so the PENDING state is never reported; the library reads the state
     * from the purchase data.
     */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getOrderId() {
        return orderId;
    }

    /**
     * A fixed value here; the library returns the payload stored with the purchase.
     */
    public String getDeveloperPayload() {
        return "";
    }

    public interface PurchaseState {
        int PURCHASED = 1;
        int PENDING = 2;
    }

    public static class PurchasesResult {
        private final List<Purchase> purchasesList;

        PurchasesResult(List<Purchase> purchasesList) {
            this.purchasesList = purchasesList;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
