/*
 * Stand-in for Google Play Billing (com.android.billingclient:billing, not served here).
 */
package com.android.billingclient.api;

public final class Purchase {

    public static final class PurchaseState {
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    private final String mOrderId;
    private final String mPurchaseToken;
    private final String mOriginalJson;
    private final String mSignature;
    private final int mPurchaseState;
    private final AccountIdentifiers mAccountIdentifiers;

    /**
     * Unlike the library's Purchase, which reads these values from the JSON it is built from, this
     * stub stores each one separately, so they need not match getOriginalJson.
     */
    Purchase(String orderId, String purchaseToken, String originalJson, String signature, int purchaseState,
             AccountIdentifiers accountIdentifiers) {
        mOrderId = orderId;
        mPurchaseToken = purchaseToken;
        mOriginalJson = originalJson;
        mSignature = signature;
        mPurchaseState = purchaseState;
        mAccountIdentifiers = accountIdentifiers;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getPurchaseToken() {
        return mPurchaseToken;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }

    public int getPurchaseState() {
        return mPurchaseState;
    }

    /** Nothing acknowledges a purchase here: consuming it removes it from the store. */
    public boolean isAcknowledged() {
        return false;
    }

    public AccountIdentifiers getAccountIdentifiers() {
        return mAccountIdentifiers;
    }
}
