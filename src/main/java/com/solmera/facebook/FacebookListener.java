/*
 * Handles Facebook account binding, unbinding and photo sharing for SdkManager events. The
 * constructor registers three event kinds, and onCreate must run before events arrive because it
 * sets the activity, the callback manager, the stored token and the share dialog. Login and share
 * outcomes arrive later through callbacks registered on one shared callback manager. That manager
 * only receives results when the activity forwards onActivityResult. Outcomes go back to the game
 * through onLoginForBindingSucc, onLoginForBindingFailed or onShareFinished.
 */
package com.solmera.facebook;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.solmera.sdk.GameActivity;
import com.solmera.sdk.SdkManager;
import com.solmera.sdk.eAccountSystem;
import com.solmera.sdk.eSharePlatform;

import java.io.File;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookListener implements SdkManager.EventListener {

    /**
     * Shared by the share dialog and the LoginManager callbacks, and fed only through
     * onActivityResult.
     */
    CallbackManager callbackManager;
    GameActivity gameActivity;
    /**
     * Read only in onCreate, so a later successful login does not update this field or isLoggedIn.
     */
    AccessToken currentAccessToken;
    boolean isLoggedIn;
    ShareDialog shareDialog;

    public FacebookListener(){
        SdkManager.registerEvent(SdkManager.Event.LoginForBinding, this);
        SdkManager.registerEvent(SdkManager.Event.LogoutForUnbinding, this);
        SdkManager.registerEvent(SdkManager.Event.Share, this);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        SdkManager.unregisterEvent(SdkManager.Event.LoginForBinding, this);
        SdkManager.unregisterEvent(SdkManager.Event.LogoutForUnbinding, this);
        SdkManager.unregisterEvent(SdkManager.Event.Share, this);
    }

    @Override
    public void handleEvent(SdkManager.Event eventId, JSONObject obj) throws JSONException {

        // Events for other account systems return early, so other listeners can handle the same
        // event kinds. A missing "accountSystem" key throws JSONException, and this also applies
        // to Share.
        if(obj.getInt("accountSystem") != eAccountSystem.FACEBOOK.GetCode())
            return;

        switch (eventId){
            case LoginForBinding: {
                // isLoggedIn and currentAccessToken are read in onCreate, and unbinding clears
                // isLoggedIn. This branch reports that stored token instead of opening a new login.
                if(isLoggedIn){
                    SdkManager.onLoginForBindingSucc(eAccountSystem.FACEBOOK, currentAccessToken.getUserId(), currentAccessToken.getToken());
                } else {
                    // The result arrives asynchronously through the LoginResult callback
                    // registered in onCreate.
                    LoginManager.getInstance().logInWithReadPermissions(this.gameActivity, Arrays.asList("email", "public_profile"));
                }
            }
                break;
            case LogoutForUnbinding:{
                LoginManager.getInstance().logOut();
                // Only the flag is cleared, and currentAccessToken keeps the old token object.
                isLoggedIn = false;
            }
                break;
            case Share:{
                String imagePath = obj.getString("imagePath");
                share(imagePath);
            }
                break;
            default: {
                // Any event other than the three registered ones is treated as invalid.
                throw new IllegalArgumentException(eventId.toString());
            }
        }
    }

    public void onCreate(GameActivity activity) {

        gameActivity = activity;
        // The manager must exist before the share and login callbacks below are registered on it.
        callbackManager = CallbackManager.Factory.create();
        currentAccessToken = AccessToken.getCurrentAccessToken();
        // A null or expired token leaves isLoggedIn false, so the next binding request opens a new
        // login.
        isLoggedIn = currentAccessToken != null && !currentAccessToken.isExpired();

        shareDialog = new ShareDialog(gameActivity);
        // Each share outcome maps to one eShareResult code, paired with the Facebook platform
        // code.
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                SdkManager.log("Facebook分享成功：" + result.toString());
                SdkManager.onShareFinished(eSharePlatform.Facebook.GetCode(), SdkManager.eShareResult.SHARE_SUCCESS.getCode());
            }

            @Override
            public void onCancel() {
                SdkManager.log("Facebook分享取消");
                SdkManager.onShareFinished(eSharePlatform.Facebook.GetCode(), SdkManager.eShareResult.SHARE_CANCEL.getCode());
            }

            @Override
            public void onError(FacebookException e) {
                SdkManager.log("Facebook分享出错：" + e);
                SdkManager.onShareFinished(eSharePlatform.Facebook.GetCode(), SdkManager.eShareResult.SHARE_ERROR.getCode());

            }
        });

        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                AccessToken token = loginResult.getAccessToken();
                SdkManager.log("Facebook登录成功");
                SdkManager.onLoginForBindingSucc(eAccountSystem.FACEBOOK, token.getUserId(), token.getToken());
            }

            @Override
            public void onCancel() {
                // A user cancel is reported as a binding failure with a fixed message.
                SdkManager.onLoginForBindingFailed("Login cancel!");
            }

            @Override
            public void onError(FacebookException e) {
                SdkManager.log("Facebook登录出错：" + e);
                SdkManager.onLoginForBindingFailed(e.toString());
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without this forwarding, no login or share callback fires.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private void share(String imagePath) {

        // When the dialog cannot show photo content, or the file is absent, the game gets
        // SHARE_ERROR and nothing opens.
        if (ShareDialog.canShow(SharePhotoContent.class)) {
            File file = new File(imagePath);
            if(!file.exists()) {
                SdkManager.log("Share image file not exists.");
                SdkManager.onShareFinished(eSharePlatform.Facebook.GetCode(), SdkManager.eShareResult.SHARE_ERROR.getCode());
                return;
            }

            // The bitmap is decoded from the same path that was just checked for existence.
            Bitmap image = BitmapFactory.decodeFile(imagePath);
            SharePhoto photo = new SharePhoto.Builder()
                    .setBitmap(image)
                    .setCaption("Share image")
                    .build();

            SharePhotoContent content = new SharePhotoContent.Builder()
                    .addPhoto(photo)
                    .build();

            // The share result is reported later by the Sharer callback registered in onCreate,
            // not here.
            shareDialog.show(content);
        } else {
            SdkManager.onShareFinished(eSharePlatform.Facebook.GetCode(), SdkManager.eShareResult.SHARE_ERROR.getCode());
        }
    }
}
