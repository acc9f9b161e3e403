// Stand-in for Play Billing's BillingClient: connects at once; the account owns nothing and the store sells nothing until a test calls addProductDetails; results come on the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.app.ActivityThread;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class BillingClient {
    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int FEATURE_NOT_SUPPORTED = -2;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
        String SUBSCRIPTIONS_UPDATE = "subscriptionsUpdate";
        String PRICE_CHANGE_CONFIRMATION = "priceChangeConfirmation";
        String IN_APP_MESSAGING = "bbb";
        String PRODUCT_DETAILS = "fff";
    }

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    /** The Play store of the running application. */
    private static final class Store {
        final List<ProductDetails> products = new ArrayList<>();
    }

    private static final Map<Object, Store> STORES = new WeakHashMap<>();
    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored here, whereas the real client uses it to bind to the Play Store
     * service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    private static synchronized Store store() {
        return STORES.computeIfAbsent(ActivityThread.currentApplication(), app -> new Store());
    }

    /** Stand-in only: the store comes to sell a product. */
    public static void addProductDetails(ProductDetails productDetails) {
        Store store = store();
        synchronized (store) {
            store.products.add(productDetails);
        }
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }

    private static BillingResult disconnected() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "Service connection is disconnected.");
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * The setup always succeeds once the main looper runs the posted task. The real client can
     * report a failed setup or a lost connection through this listener.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        main.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
        });
    }

    public void endConnection() {
        ready = false;
    }

    /**
     * Every known feature counts as supported while connected, whereas the real client answers
     * from the installed Play Store and can return FEATURE_NOT_SUPPORTED.
     */
    public BillingResult isFeatureSupported(String feature) {
        if (!ready) return disconnected();
        List<String> known = Arrays.asList(FeatureType.SUBSCRIPTIONS, FeatureType.SUBSCRIPTIONS_UPDATE,
                FeatureType.PRICE_CHANGE_CONFIRMATION, FeatureType.IN_APP_MESSAGING, FeatureType.PRODUCT_DETAILS);
        if (!known.contains(feature)) return result(BillingResponseCode.DEVELOPER_ERROR, "Unknown feature sent to isFeatureSupported");
        return result(BillingResponseCode.OK, "");
    }

    /**
     * The params are ignored and the list is always empty, whereas the real client returns the
     * purchases the account owns.
     */
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        BillingResult result = ready ? result(BillingResponseCode.OK, "") : disconnected();
        main.post(() -> responseListener.onQueryPurchasesResponse(result, new ArrayList<>()));
    }

    /**
     * Only products given to addProductDetails are found, matched on both id and type, whereas the
     * real client asks Play for them.
     */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> found = new ArrayList<>();
        if (ready) {
            Store store = store();
            synchronized (store) {
                for (QueryProductDetailsParams.Product wanted : params.products) {
                    for (ProductDetails details : store.products) {
                        if (details.getProductId().equals(wanted.productId) && details.getProductType().equals(wanted.productType)) {
                            found.add(details);
                        }
                    }
                }
            }
        }
        BillingResult result = ready ? result(BillingResponseCode.OK, "") : disconnected();
        main.post(() -> responseListener.onProductDetailsResponse(result, found));
    }

    /** The account owns nothing, so there is no purchase to acknowledge. */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        BillingResult result = ready ? result(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned by the user.") : disconnected();
        main.post(() -> responseListener.onAcknowledgePurchaseResponse(result));
    }

    /**
     * There is no Play purchase screen here, so nobody can pay: a product the store sells ends as
     * cancelled by the user.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) return disconnected();
        ProductDetails wanted = params.productDetailsParamsList.get(0).productDetails;
        Store store = store();
        synchronized (store) {
            if (!store.products.contains(wanted)) return result(BillingResponseCode.ITEM_UNAVAILABLE, "Item is unavailable for purchase.");
        }
        main.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "User canceled the purchase flow."), null));
        return result(BillingResponseCode.OK, "");
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;
        private boolean pendingPurchases;

        private Builder() {
        }

        public Builder enablePendingPurchases() {
            pendingPurchases = true;
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            if (listener == null) throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            if (!pendingPurchases) throw new IllegalArgumentException("Support for pending purchases must be enabled. Enable this by calling 'enablePendingPurchases()' on BillingClientBuilder.");
            return new BillingClient(listener);
        }
    }
}
