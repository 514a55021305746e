/*
 * Stand-in for the Facebook SDK (login and share), which needs the Facebook app or servers.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

/**
 * The login screen is whatever activity takes ACTION_LOGIN; a successful login answers RESULT_OK
 * with EXTRA_USER_ID and EXTRA_ACCESS_TOKEN, and that token becomes current for 60 days.
 */
public final class LoginManager {
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    private static final long TOKEN_LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;

    private static final LoginManager INSTANCE = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /**
     * A CallbackManager not made by the Factory fails here with ClassCastException, while the
     * Facebook SDK throws FacebookException.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.LOGIN_REQUEST_CODE, callback,
                new CallbackManagerImpl.ResultParser<LoginResult>() {
                    @Override
                    public LoginResult parse(Intent data) {
                        String userId = data == null ? null : data.getStringExtra(EXTRA_USER_ID);
                        String token = data == null ? null : data.getStringExtra(EXTRA_ACCESS_TOKEN);
                        if (userId == null || token == null) {
                            throw new FacebookException("Login result has no access token");
                        }
                        AccessToken accessToken = new AccessToken(token, userId,
                                new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MS));
                        AccessToken.setCurrentAccessToken(accessToken);
                        return new LoginResult(accessToken);
                    }
                });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN).putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        activity.startActivityForResult(intent, CallbackManagerImpl.LOGIN_REQUEST_CODE);
    }

    /**
     * Only the token is cleared here, while the Facebook SDK also clears the current profile.
     */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
