/*
 * Stand-in for Google Sign-In (play-services-auth), which needs Google Play services.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

/**
 * The sign-in screen is whatever activity takes ACTION_SIGN_IN. It answers with an intent that
 * holds EXTRA_ACCOUNT_ID and EXTRA_ID_TOKEN for a signed-in account, or EXTRA_STATUS_CODE.
 */
public final class GoogleSignIn {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String EXTRA_SERVER_CLIENT_ID = "serverClientId";
    public static final String EXTRA_ACCOUNT_ID = "accountId";
    public static final String EXTRA_ID_TOKEN = "idToken";
    public static final String EXTRA_STATUS_CODE = "statusCode";

    /**
     * Held only in memory here, while Google Sign-In keeps the last account in app storage across
     * restarts.
     */
    private static GoogleSignInAccount sLastAccount;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static synchronized GoogleSignInAccount getLastSignedInAccount(Context context) {
        return sLastAccount;
    }

    static synchronized void setLastSignedInAccount(GoogleSignInAccount account) {
        sLastAccount = account;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String accountId = data == null ? null : data.getStringExtra(EXTRA_ACCOUNT_ID);
        String idToken = data == null ? null : data.getStringExtra(EXTRA_ID_TOKEN);
        if (accountId != null && idToken != null) {
            GoogleSignInAccount account = new GoogleSignInAccount(accountId, idToken);
            setLastSignedInAccount(account);
            return Task.forResult(account);
        }
        int statusCode = data == null ? GoogleSignInStatusCodes.SIGN_IN_FAILED
                : data.getIntExtra(EXTRA_STATUS_CODE, GoogleSignInStatusCodes.SIGN_IN_FAILED);
        return Task.forException(new ApiException(statusCode));
    }
}
