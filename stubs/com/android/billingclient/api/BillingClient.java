/*
 * Stand-in for Google Play Billing (com.android.billingclient:billing, not served here).
 * The store is kept in memory and shared by every client, as Google Play is. Its catalogue is
 * empty until a test's own call adds a product, and nobody pays a launched flow until a test's own
 * call completes it. A flow for a product that is owned and not consumed answers
 * ITEM_ALREADY_OWNED, as Google Play does. Response codes keep the billing library's values.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingClient {

    /**
     * Unlike the billing library, this stub has no ERROR (6) code.
     */
    public static final class BillingResponseCode {
        public static final int SERVICE_TIMEOUT = -3;
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    /**
     * Only INAPP is defined here; the library also has SUBS ("subs").
     */
    public static final class ProductType {
        public static final String INAPP = "inapp";
    }

    private static final Map<String, ProductDetails> sCatalogue = new LinkedHashMap<>();
    private static final Map<String, Purchase> sOwned = new LinkedHashMap<>();
    private static BillingClient sLastFlowClient;
    private static BillingFlowParams sLastFlow;

    private final Context mContext;
    private final PurchasesUpdatedListener mListener;
    private boolean mReady;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        mContext = context;
        mListener = listener;
    }

    /** A test's call: empties the store. */
    public static synchronized void resetStore() {
        sCatalogue.clear();
        sOwned.clear();
        sLastFlowClient = null;
        sLastFlow = null;
    }

    /** A test's call: puts a one-time product into the catalogue. */
    public static synchronized void addProduct(String productId, long priceAmountMicros, String currencyCode) {
        sCatalogue.put(productId, new ProductDetails(productId, ProductType.INAPP, priceAmountMicros, currencyCode));
    }

    /**
     * A test's call: the user pays the last launched flow. The purchase is PURCHASED and not
     * acknowledged, and goes to that client's PurchasesUpdatedListener.
     */
    public static Purchase completeLastFlow(String orderId) throws JSONException, NoSuchAlgorithmException {
        BillingClient client;
        Purchase purchase;
        synchronized (BillingClient.class) {
            client = sLastFlowClient;
            BillingFlowParams flow = sLastFlow;
            if (client == null) {
                throw new IllegalStateException("no billing flow was launched");
            }
            ProductDetails product = flow.getProductDetailsParamsList().get(0).getProductDetails();
            String token = UUID.randomUUID().toString();
            JSONObject json = new JSONObject();
            json.put("orderId", orderId);
            json.put("packageName", client.mContext.getPackageName());
            json.put("productId", product.getProductId());
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", 0);
            json.put("purchaseToken", token);
            json.put("obfuscatedAccountId", flow.getObfuscatedAccountId());
            json.put("obfuscatedProfileId", flow.getObfuscatedProfileId());
            json.put("acknowledged", false);
            String originalJson = json.toString();
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(originalJson.getBytes(StandardCharsets.UTF_8));
            purchase = new Purchase(orderId, token, originalJson, Base64.encodeToString(digest, Base64.NO_WRAP),
                    Purchase.PurchaseState.PURCHASED, new AccountIdentifiers(flow.getObfuscatedAccountId(), flow.getObfuscatedProfileId()));
            sOwned.put(token, purchase);
            sLastFlowClient = null;
            sLastFlow = null;
        }
        List<Purchase> purchases = new ArrayList<>();
        purchases.add(purchase);
        client.mListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), purchases);
        return purchase;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context mContext;
        private PurchasesUpdatedListener mListener;

        private Builder(Context context) {
            mContext = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        /**
         * Does nothing in this stub, while the library uses this call to enable pending purchases.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(mContext, mListener);
        }
    }

    public boolean isReady() {
        return mReady;
    }

    public void startConnection(BillingClientStateListener listener) {
        // This stub connects at once and calls back OK on the caller's thread; the library binds
        // to the Play service and reports setup asynchronously.
        mReady = true;
        listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
    }

    public void endConnection() {
        mReady = false;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> found = new ArrayList<>();
        int code = BillingResponseCode.OK;
        if (!mReady) {
            code = BillingResponseCode.SERVICE_DISCONNECTED;
        } else {
            synchronized (BillingClient.class) {
                for (QueryProductDetailsParams.Product product : params.getProductList()) {
                    ProductDetails details = sCatalogue.get(product.getProductId());
                    if (details == null || !details.getProductType().equals(product.getProductType())) {
                        code = BillingResponseCode.ITEM_UNAVAILABLE;
                    } else {
                        found.add(details);
                    }
                }
            }
        }
        listener.onProductDetailsResponse(new BillingResult(code, code == BillingResponseCode.OK ? "" : "Product not found"), found);
    }

    /**
     * The activity is ignored and no purchase screen appears in this stub, unlike the library,
     * which shows Google Play's purchase UI.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!mReady) {
            return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected");
        }
        String productId = params.getProductDetailsParamsList().get(0).getProductDetails().getProductId();
        synchronized (BillingClient.class) {
            for (Purchase owned : sOwned.values()) {
                if (productId.equals(productOf(owned))) {
                    return new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED, "Item already owned");
                }
            }
            sLastFlowClient = this;
            sLastFlow = params;
        }
        return new BillingResult(BillingResponseCode.OK, "");
    }

    private static String productOf(Purchase purchase) {
        try {
            return new JSONObject(purchase.getOriginalJson()).getString("productId");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The product type in params is ignored here, so every owned purchase is returned, and the
     * listener runs at once on the caller's thread; the library filters by type and answers
     * asynchronously.
     */
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        if (!mReady) {
            listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected"), new ArrayList<Purchase>());
            return;
        }
        List<Purchase> purchases;
        synchronized (BillingClient.class) {
            purchases = new ArrayList<>(sOwned.values());
        }
        listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), purchases);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        int code;
        synchronized (BillingClient.class) {
            if (!mReady) {
                code = BillingResponseCode.SERVICE_DISCONNECTED;
            } else if (sOwned.remove(params.getPurchaseToken()) != null) {
                code = BillingResponseCode.OK;
            } else {
                code = BillingResponseCode.ITEM_NOT_OWNED;
            }
        }
        listener.onConsumeResponse(new BillingResult(code, code == BillingResponseCode.OK ? "" : "Item not owned"), params.getPurchaseToken());
    }
}
