/*
 * Game activity that sets the SdkManager channel settings in onCreate, builds the payment, Google
 * sign-in and Facebook listeners in InitSdk, and forwards start, activity-result and resume
 * callbacks to those listeners.
 */
package com.galnetra.gundambattle.kr;

import android.content.Intent;
import android.os.Bundle;

import com.solmera.facebook.FacebookListener;
import com.solmera.google_signin.GoogleSignInListener;
import com.solmera.sdk.GameActivity;
import com.solmera.sdk.SdkManager;

public class MainActivity extends GameActivity {
    private FacebookListener mFacebookListener;
    private GoogleSignInListener mGoogleSignInListener;
    private BattleListener mListener;

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        //配置渠道信息
        SdkManager.hasUi = false;
        SdkManager.channelId = "KR";
        SdkManager.payPlatform = "googleplay";
    }

    @Override
    public void InitSdk() {
        super.InitSdk();
        //监听SDK回调
        mListener = new BattleListener(this);
        // Both listeners register for events in their constructors and receive the activity
        // through onCreate right afterwards.
        mGoogleSignInListener = new GoogleSignInListener();
        mFacebookListener = new FacebookListener();
        mGoogleSignInListener.onCreate(this);
        mFacebookListener.onCreate(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The listener fields are created only in InitSdk, so these forwarding calls assume
        // InitSdk has already run, or the fields are null.
        mGoogleSignInListener.onStart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to both sign-in listeners, and Facebook's login and share callbacks
        // depend on this forwarding.
        mGoogleSignInListener.onActivityResult(requestCode, resultCode, data);
        mFacebookListener.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passes the resume on to payments through BattleListener.
        mListener.onResume();
    }
}
