/*
 * Connects SdkManager events to in-app payments, the store page and gamepad control. The
 * constructor subscribes this listener to eight event kinds, and handleEvent sends each one to a
 * PaymentManager call, an activity method or the store-page intent. Init starts payments with the
 * stored activity and then reports success back to SdkManager, and Uninit shuts payments down.
 * MainActivity calls onResume so that PaymentManager learns about resumes. A payment event carries
 * a JSON string in its "object" field, and that string is parsed again to get the order details.
 */
package com.galnetra.gundambattle.kr;

import android.content.Intent;
import android.net.Uri;

import com.solmera.google_pay.PaymentManager;
import com.solmera.sdk.GameActivity;
import com.solmera.sdk.SdkManager;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class BattleListener implements SdkManager.EventListener {
    /**
     * Used for payment initialization, for the gamepad calls and for the package name in the store
     * URL.
     */
    private GameActivity mActivity;

    public BattleListener(GameActivity activity) {
        mActivity = activity;
        // Events are delivered only after an instance has been constructed, and finalize removes
        // these same eight registrations.
        SdkManager.registerEvent(SdkManager.Event.Init, this);
        SdkManager.registerEvent(SdkManager.Event.Uninit, this);
        SdkManager.registerEvent(SdkManager.Event.Payment, this);
        SdkManager.registerEvent(SdkManager.Event.RestorePurchase, this);
        SdkManager.registerEvent(SdkManager.Event.IgnorePurchase, this);
        SdkManager.registerEvent(SdkManager.Event.OpenComment, this);
        SdkManager.registerEvent(SdkManager.Event.RegisterGamepad, this);
        SdkManager.registerEvent(SdkManager.Event.UnregisterGamePad, this);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        SdkManager.unregisterEvent(SdkManager.Event.Init, this);
        SdkManager.unregisterEvent(SdkManager.Event.Uninit, this);
        SdkManager.unregisterEvent(SdkManager.Event.Payment, this);
        SdkManager.unregisterEvent(SdkManager.Event.RestorePurchase, this);
        SdkManager.unregisterEvent(SdkManager.Event.IgnorePurchase, this);
        SdkManager.unregisterEvent(SdkManager.Event.OpenComment, this);
        SdkManager.unregisterEvent(SdkManager.Event.RegisterGamepad, this);
        SdkManager.unregisterEvent(SdkManager.Event.UnregisterGamePad, this);
    }

    /**
     * Called from MainActivity.onResume, which is the only path by which PaymentManager hears
     * about resumes.
     */
    public void onResume() {
        PaymentManager.OnResume();
    }

    @Override
    public void handleEvent(SdkManager.Event eventId, JSONObject obj) throws JSONException {
        // An enum value without a case here falls through the switch and does nothing.
        switch (eventId) {
            case Init: {
                //游戏中支付初始化
                PaymentManager.Initialize(mActivity);
                // Success is reported as soon as Initialize returns, because this branch has no
                // failure path.
                SdkManager.onInitSucc();
            }
                break;
            case Uninit: {
                PaymentManager.OnDestroy();
            }
                break;
            case Payment:{
                onPayment(obj);
            }
                break;
            case RestorePurchase:{
                PaymentManager.RestorePurchase();
            }
                break;
            case IgnorePurchase:{
                // If "orderId" is missing, getString throws JSONException and the exception
                // propagates out of handleEvent.
                String orderId = obj.getString("orderId");
                PaymentManager.IgnorePurchase(orderId);
            }
                break;
            case OpenComment:{
                onOpenComment();
            }
                break;
            case RegisterGamepad: {
                mActivity.registerGamepad();
            }
                break;
            case UnregisterGamePad: {
                mActivity.unregisterGamepad();
            }
                break;
        }
    }

    /**
     * Opens this app's store details page. The package name comes from mActivity, but resolving
     * and starting the intent use UnityPlayer.currentActivity.
     */
    private void onOpenComment(){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + mActivity.getPackageName()));
        // If no activity can handle the VIEW intent, a toast is shown, because startActivity would
        // throw ActivityNotFoundException.
        if(intent.resolveActivity(UnityPlayer.currentActivity.getPackageManager()) != null){
            UnityPlayer.currentActivity.startActivity(intent);
        } else {
            SdkManager.showToastTips("No web browser!");
        }
    }

    /**
     * For example, serverId "s1", roleId "r9", itemId "m3" and an object string holding product_id
     * "p", order_id "o" and url "u" lead to Pay("m3","p","r9","s1","u","o").
     */
    private void onPayment(JSONObject obj) throws JSONException {
        SdkManager.log(obj.toString());
        String serverId = obj.getString("serverId");
        String roleId = obj.getString("roleId");
        String mallItemId = obj.getString("itemId");
        String extra = obj.getString("object");
        // "object" is itself JSON text, so it is parsed a second time, and its keys are
        // snake_case.
        JSONObject orderObj = new JSONObject(extra);
        String productId = orderObj.getString("product_id");
        String order_uuid = orderObj.getString("order_id");
        String url = orderObj.getString("url");
        // Pay takes its arguments in a different order from the order they are parsed: item,
        // product, role, server, url, order id.
        PaymentManager.Pay(mallItemId, productId, roleId, serverId, url, order_uuid);
    }
}
