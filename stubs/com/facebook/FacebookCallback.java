/*
 * Stand-in for the Facebook SDK (login and share), which needs the Facebook app or servers.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
