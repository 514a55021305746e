/*
 * Unity player activity that records the real display size and keeps the Unity view at that size
 * across configuration changes. It also adds a touch ripple overlay and reacts to the storage
 * permission result. Key and generic motion events go to the Gamepad first and reach the default
 * handling only when the Gamepad does not consume them. Releasing the back key goes to SdkManager
 * instead.
 */
package com.solmera.sdk;

import android.Manifest;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import com.solmera.data.UnityPlayerActivity;
import com.solmera.sdk.gamepad.Gamepad;

public class GameActivity extends UnityPlayerActivity {

    /**
     * Fallback size, replaced in onCreate by the real display size, which includes the system
     * bars.
     */
    protected int mScreenWidth = 1920;
    protected int mScreenHeight = 1080;

    Gamepad mGamePad = new Gamepad();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Display display = this.getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getRealSize(point);
        mScreenWidth = point.x;
        mScreenHeight = point.y;

        // A hook for subclasses, empty here, called once the size is known and before the ripple
        // overlay is added.
        InitSdk();

        // 水纹效果
        ScreenRippleView rippleView = new ScreenRippleView(mUnityPlayer.getContext());
        // Added last, so it sits above the Unity view and gets touches first.
        mUnityPlayer.addView(rippleView);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        int width = mUnityPlayer.getView().getLayoutParams().width;
        int height = mUnityPlayer.getView().getLayoutParams().height;
        SdkManager.log("onConfigurationChanged 1 " + width + " x " + height);
        // MATCH_PARENT is -1. Only when both dimensions are explicit are they reset to the stored
        // display size, for example 1920 x 1080, and that happens before Unity is told about the
        // change.
        if (width != ViewGroup.LayoutParams.MATCH_PARENT && height != ViewGroup.LayoutParams.MATCH_PARENT)//如果在场景中获取到宽高
        {
            SdkManager.log("onConfigurationChanged 2 " + mScreenWidth + " x " + mScreenHeight);
            mUnityPlayer.getView().getLayoutParams().width = mScreenWidth;
            mUnityPlayer.getView().getLayoutParams().height = mScreenHeight;
        }

        mUnityPlayer.configurationChanged(newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            // Only the first result is checked because a single permission is requested; an empty
            // array counts as a denial.
            case AlbumUtility.REQUEST_EXTERNAL_STORAGE_CODE: {

                //回调结果为单张
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    SdkManager.log("获取媒体库权限成功");
                } else {
                    //显示权限引导
                    SdkManager.log("显示权限引导");
                    // After a denial, true means the user can still be asked again. False means
                    // they chose never to be asked, so settings are the only way left.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        //弹出引导提示
                        SdkManager.log("用户拒绝");
                        SdkManager.onDenyAuthorization();
                        return;
                    } else {
                        //提示到设置里面设置权限
                        SdkManager.log("用户拒绝并禁止以后询问");
                        SdkManager.onDenyAuthorizationAndRequest();
                    }
                }
            }
            break;
        }
    }

    public void InitSdk() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mGamePad.onKeyDown(keyCode, event))
            return true;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key is handled before the Gamepad, so the Gamepad never sees back releases;
        // SdkManager decides what back does.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            SdkManager.onBackPressed();
            return true;
        } else if (mGamePad.onKeyUp(keyCode, event))
            return true;
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        if (mGamePad.dispatchGenericMotionEvent(event))
            return true;
        return super.dispatchGenericMotionEvent(event);
    }

    public void registerGamepad(){
        // Public so other code can switch Gamepad input on or off for this activity; register
        // receives the activity itself.
        mGamePad.register(this);
    }

    public void unregisterGamepad(){
        mGamePad.unregister();
    }
}
