/*
 * Stand-in for the Google Play Billing client (the library is not served here, and billing
 * services are not rebuilt). It connects at once, returns the products asked for with the prices
 * of products.properties beside it, ends every purchase flow unpaid (USER_CANCELED, or
 * ITEM_ALREADY_OWNED for an owned product) and owns nothing unless a test sets a purchase
 * with setPurchasedForTest.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class BillingClient {
    public static final class ProductType {
        public static final String INAPP = "inapp";
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int NETWORK_ERROR = 12;
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Records nothing here; in Play Billing this call is required before build succeeds.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Nothing is checked here; Play Billing's build throws IllegalArgumentException when no
         * purchases listener is set or pending purchases were not enabled.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private static final List<Purchase> purchases = new ArrayList<>();
    private static final List<BillingClient> connected = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesListener;
    private BillingClientStateListener stateListener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.purchasesListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /** Test hook: the products the user owns from now on (none when called without ids). */
    public static synchronized void setPurchasedForTest(String... productIds) {
        purchases.clear();
        for (String id : productIds) {
            purchases.add(new Purchase(id, "token." + id, System.currentTimeMillis()));
        }
    }

    /** Test hook: the billing service drops every connection. */
    public static void disconnectForTest() {
        List<BillingClient> clients;
        synchronized (BillingClient.class) {
            clients = new ArrayList<>(connected);
            connected.clear();
        }
        for (BillingClient client : clients) {
            client.ready = false;
            client.stateListener.onBillingServiceDisconnected();
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener listener) {
        stateListener = listener;
        handler.post(() -> {
            ready = true;
            synchronized (BillingClient.class) {
                if (!connected.contains(this)) connected.add(this);
            }
            listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
        });
    }

    public void endConnection() {
        ready = false;
        synchronized (BillingClient.class) {
            connected.remove(this);
        }
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> list = new ArrayList<>();
        if (ready) {
            Properties prices = loadPrices();
            for (QueryProductDetailsParams.Product product : params.getProductList()) {
                String price = prices.getProperty(product.getProductId());
                if (price != null) {
                    list.add(new ProductDetails(product.getProductId(), product.getProductType(), price));
                }
            }
        }
        BillingResult billingResult = readyResult();
        handler.post(() -> listener.onProductDetailsResponse(billingResult, list));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        List<Purchase> list = new ArrayList<>();
        if (ready) {
            synchronized (BillingClient.class) {
                list.addAll(purchases);
            }
        }
        BillingResult billingResult = readyResult();
        handler.post(() -> listener.onQueryPurchasesResponse(billingResult, list));
    }

    /** Starts the flow; its end (never paid) reaches the PurchasesUpdatedListener. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return readyResult();
        }
        String productId = params.getProductDetailsParamsList().get(0).getProductDetails().getProductId();
        boolean owned = false;
        synchronized (BillingClient.class) {
            for (Purchase purchase : purchases) {
                owned |= purchase.getProducts().contains(productId);
            }
        }
        BillingResult end = owned
                ? result(BillingResponseCode.ITEM_ALREADY_OWNED, "Item already owned")
                : result(BillingResponseCode.USER_CANCELED, "Purchases are not available");
        handler.post(() -> purchasesListener.onPurchasesUpdated(end, null));
        return result(BillingResponseCode.OK, "");
    }

    /**
     * Marks a matching purchase acknowledged even when the client is not ready, then reports
     * SERVICE_DISCONNECTED; Play Billing acknowledges nothing without a connection.
     */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        synchronized (BillingClient.class) {
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseToken().equals(params.getPurchaseToken())) {
                    purchase.acknowledged = true;
                }
            }
        }
        BillingResult billingResult = readyResult();
        handler.post(() -> listener.onAcknowledgePurchaseResponse(billingResult));
    }

    private BillingResult readyResult() {
        return ready ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.SERVICE_DISCONNECTED, "Service not connected");
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }

    private static Properties loadPrices() {
        Properties prices = new Properties();
        try (InputStream in = BillingClient.class.getResourceAsStream("products.properties")) {
            if (in != null) prices.load(in);
        } catch (IOException ignored) {
        }
        return prices;
    }
}
