// Stand-in for Play Billing's BillingClient: lists the products of /products.json and answers every purchase unpaid.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BillingClient {
    /** Test seam only: while true, launchBillingFlow ends in a paid purchase instead of USER_CANCELED. */
    public static volatile boolean payForTests;
    /**
     * Purchases live only in this static list in process memory, shared by every client and lost
     * on restart, unlike Play, which keeps them per account.
     */
    private static final List<Purchase> OWNED = new ArrayList<>();
    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Setup always succeeds here, and onBillingServiceDisconnected is never called.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, "")));
    }

    /**
     * Products come from the bundled /products.json rather than from Play; any read or parse
     * failure answers SERVICE_UNAVAILABLE with a null list.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> found = new ArrayList<>();
        BillingResult result = new BillingResult(BillingResponseCode.OK, "");
        try (InputStream in = BillingClient.class.getResourceAsStream("/products.json")) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
            JSONArray products = new JSONArray(bytes.toString("UTF-8"));
            for (int i = 0; i < products.length(); i++) {
                JSONObject p = products.getJSONObject(i);
                if (params.skus.contains(p.getString("id"))) {
                    found.add(new SkuDetails(p.getString("id"), p.getString("title"), p.getString("description"),
                            p.getString("price"), p.getLong("priceMicros")));
                }
            }
        } catch (Exception e) {
            found = null;
            result = new BillingResult(BillingResponseCode.SERVICE_UNAVAILABLE, "products unavailable");
        }
        List<SkuDetails> answer = found;
        BillingResult answerResult = result;
        post(() -> responseListener.onSkuDetailsResponse(answerResult, answer));
    }

    /**
     * No purchase screen is shown: the outcome is posted straight to the listener, as
     * USER_CANCELED unless payForTests is set.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (payForTests) {
            Purchase purchase = new Purchase(UUID.randomUUID().toString(), "GPA." + System.currentTimeMillis());
            synchronized (OWNED) {
                OWNED.add(purchase);
            }
            List<Purchase> list = new ArrayList<>();
            list.add(purchase);
            post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), list));
        } else {
            post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "canceled"), null));
        }
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        synchronized (OWNED) {
            return new Purchase.PurchasesResult(new ArrayList<>(OWNED));
        }
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        Purchase purchase = find(params.purchaseToken);
        if (purchase != null) {
            purchase.acknowledged = true;
        }
        post(() -> responseListener.onAcknowledgePurchaseResponse(result(purchase != null)));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        Purchase purchase = find(params.purchaseToken);
        synchronized (OWNED) {
            OWNED.remove(purchase);
        }
        post(() -> responseListener.onConsumeResponse(result(purchase != null), params.purchaseToken));
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static Purchase find(String token) {
        synchronized (OWNED) {
            for (Purchase p : OWNED) {
                if (p.getPurchaseToken().equals(token)) {
                    return p;
                }
            }
        }
        return null;
    }

    private static BillingResult result(boolean owned) {
        return owned ? new BillingResult(BillingResponseCode.OK, "") : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "item not owned");
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        /**
         * Pending purchases need no enabling here, and build() checks nothing, whereas the
         * library's build() throws when this call is missing.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public interface SkuType {
        String INAPP = "inapp";
    }

    public interface BillingResponseCode {
        int SERVICE_UNAVAILABLE = 2;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }
}
