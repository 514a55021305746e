/*
 * Stand-in for the Facebook SDK (login and share), which needs the Facebook app or servers.
 */
package com.facebook.internal;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands each activity result to the callback registered for its request code. A result with
 * EXTRA_ERROR is an error, RESULT_OK a success, anything else a cancel.
 */
public final class CallbackManagerImpl implements CallbackManager {
    public static final int LOGIN_REQUEST_CODE = 0xface;
    public static final int SHARE_REQUEST_CODE = 0xface + 1;
    public static final String EXTRA_ERROR = "error";

    /** Turns a successful result into the callback's result, or throws FacebookException. */
    public interface ResultParser<RESULT> {
        RESULT parse(Intent data);
    }

    private final Map<Integer, Callback<?>> mCallbacks = new HashMap<>();

    public <RESULT> void registerCallback(int requestCode, FacebookCallback<RESULT> callback, ResultParser<RESULT> parser) {
        mCallbacks.put(requestCode, new Callback<>(callback, parser));
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback<?> callback = mCallbacks.get(requestCode);
        if (callback == null) {
            return false;
        }
        callback.deliver(resultCode, data);
        return true;
    }

    private static final class Callback<RESULT> {
        final FacebookCallback<RESULT> mCallback;
        final ResultParser<RESULT> mParser;

        Callback(FacebookCallback<RESULT> callback, ResultParser<RESULT> parser) {
            mCallback = callback;
            mParser = parser;
        }

        void deliver(int resultCode, Intent data) {
            String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
            if (error != null) {
                mCallback.onError(new FacebookException(error));
            } else if (resultCode == Activity.RESULT_OK) {
                RESULT result;
                try {
                    result = mParser.parse(data);
                } catch (FacebookException e) {
                    mCallback.onError(e);
                    return;
                }
                mCallback.onSuccess(result);
            } else {
                mCallback.onCancel();
            }
        }
    }
}
