/*
 * Bridges a Unity game and native Android SDK code. Requests arrive as JSON strings in small
 * forwarders that hand them to handleEvent. handleEvent parses the JSON once and passes it to
 * every EventListener registered for that Event in mListeners. Results flow the other way through
 * the public on* callbacks, which build a JSONObject from a HashMap and send it with callUnity to
 * the Unity object named SdkManager. Static flags isInited, isLogout and isEndCheckUpdate carry
 * session state between the two directions, and callbacks such as onLoginSucc, onPaymentCallback
 * and onShareFinished do nothing until onInitSucc has set isInited.
 */
package com.solmera.sdk;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkManager {
    /**
     * Update channel with a fixed numeric code; only the code is stored, in appUpdateType.
     */
    public static enum eAppUpdateType {
        AppStore(0),
        Cdn(1);

        private int mCode;

        eAppUpdateType(int _Code) {
            mCode = _Code;
        }

        public int GetCode() {
            return mCode;
        }
    }

    /**
     * Holds an eAppUpdateType code rather than the enum, defaulting to AppStore's 0.
     */
    public static int appUpdateType = eAppUpdateType.AppStore.GetCode();

    /**
     * Keys of mListeners; each forwarder below dispatches one of these through handleEvent with
     * the JSON it receives.
     */
    public static enum Event {
        Init,
        Uninit,
        AccountInfo,
        ServerInfo,
        CreateRoleInfo,
        RoleInfo,
        ChargeRequest,
        ChargeSuccess,
        Reward,
        UseItem,
        Purchase,
        RestorePurchase,      // 补单
        IgnorePurchase,      // 忽略补单
        MissionBegin,
        MissionCompleted,
        MissionFailed,
        Login,
        Logout,
        Payment,
        Exit,
        CheckAppUpdate,
        StartUpdateApp,
        LoginVerifySucc,
        Event,
        BeginCheckUpdate,
        EndCheckUpdate,
        StartSpeed,
        EndSpeed,
        StopMNA,
        QueryKartin,
        OnGameInfo,
        RegisterGamepad,
        UnregisterGamePad,
        OnCaptureEnd,
        GetCurrency,  // 代币查询
        OpenComment,
        LoginForBinding,   // 与sdk账号进行绑定，或者切换sdk账号
        LogoutForUnbinding,    // 与sdk账号进行解绑，销毁sdk账号
        Share,         //分享
    }

    public static boolean hasUi = true;
    public static boolean enableLog = true;
    public static boolean hasLogout = true;
    public static boolean hasLoginParams = false;
    public static boolean hasInitParams = false;
    public static boolean visiableAccountId = false; // 是否显示原账号ID
    public static boolean isAdult = true;

    public static String payPlatform = "debug";
    public static String channelId = "debug";
    public static String loginPlatform = "";  // 登录渠道

    public static String productId;
    public static String pf;
    public static String pfKey;

    /**
     * True while no account is logged in. login sets it so the next onLoginSucc is accepted, and
     * onLoginSucc clears it so repeats are ignored.
     */
    public static boolean isLogout = true;
    /**
     * Set only by onInitSucc and cleared by onInitFailed; the guarded callbacks check it before
     * reaching Unity.
     */
    public static boolean isInited = false;
    /**
     * Flipped by beginCheckUpdate and endCheckUpdate before their events are dispatched, so
     * listeners already see the new value.
     */
    public static boolean isEndCheckUpdate = false;
    /**
     * Last JSON passed to login, replayed on a failed or cancelled login; it starts as "{}" so a
     * replay before any login still parses.
     */
    private static String loginParams = "{}";
    /**
     * Account id and token from the last accepted onLoginSucc.
     */
    private static String openId;
    private static String accessToken;

    /**
     * Details of the most recent onChargeRequest, read back later by onChargeSuccess and
     * onPurchase.
     */
    private static String mOrderId;
    private static String mItemId;  // for purchase
    private static String mAmount;  // for purchase

    public static int serverType = 1;
    public static String payToken = "";

    /**
     * Share outcome codes; SHARE_ERROR uses 999 rather than continuing the 0 to 3 sequence.
     */
    public static enum eShareResult {
        SHARE_SUCCESS(0),                     //成功
        SHARE_CANCEL(1),                     //用户点取消
        SHARE_NOT_INSTALL_APP(2),       //未安装应用
        SHARE_NOT_SUPPORT(3),             //暂未支持
        SHARE_ERROR(999);                   //未知错误

        private int code = 0;
        eShareResult(int _code){ code = _code;}
        public int getCode() { return code; }
    }

    /**
     * Like the forwarders after it, this only tags the raw JSON with an Event and hands it to
     * handleEvent, whose boolean result is dropped.
     */
    private static void init(String jsonData) {
        handleEvent(Event.Init, jsonData);
    }

    private static void uninit(String jsonData) {
        handleEvent(Event.Uninit, jsonData);
    }

    private static void accountInfo(String jsonData) {
        handleEvent(Event.AccountInfo, jsonData);
    }

    private static void onGameInfo(String jsonData) {
        handleEvent(Event.OnGameInfo, jsonData);
    }

    private static void getCurrency(String jsonData) {
        handleEvent(Event.GetCurrency,jsonData);
    }

    private static void serverInfo(String jsonData) {
        handleEvent(Event.ServerInfo, jsonData);
    }

    private static void createRoleInfo(String jsonData) {
        handleEvent(Event.CreateRoleInfo, jsonData);
    }

    private static void roleInfo(String jsonData) {
        handleEvent(Event.RoleInfo, jsonData);
    }

    private static void chargeRequest(String jsonData) {
        handleEvent(Event.ChargeRequest, jsonData);
    }

    private static void chargeSuccess(String jsonData) {
        handleEvent(Event.ChargeSuccess, jsonData);
    }

    private static void reward(String jsonData) {
        handleEvent(Event.Reward, jsonData);
    }

    private static void use(String jsonData) {
        handleEvent(Event.UseItem, jsonData);
    }

    private static void purchase(String jsonData) {
        handleEvent(Event.Purchase, jsonData);
    }

    private static void missionBegin(String jsonData) {
        handleEvent(Event.MissionBegin, jsonData);
    }

    private static void missionCompleted(String jsonData) {
        handleEvent(Event.MissionCompleted, jsonData);
    }

    private static void missionFailed(String jsonData) {
        handleEvent(Event.MissionFailed, jsonData);
    }

    private static void event(String jsonData) {
        handleEvent(Event.Event, jsonData);
    }


    /**
     * Sets isLogout first so the onLoginSucc that follows a new login is not rejected as a repeat.
     * It also keeps the params for onLoginFailed and onLoginCancel to replay.
     */
    private static void login(String jsonData) {
        isLogout = true;
        loginParams = jsonData;
        handleEvent(Event.Login, jsonData);
    }

    private static void loginVerifySucc(String jsonData) {
        handleEvent(Event.LoginVerifySucc, jsonData);
    }

    private static void logout(String jsonData) {
        handleEvent(Event.Logout, jsonData);
    }

    private static void exit(String jsonData) {
        handleEvent(Event.Exit, jsonData);
    }

    private static void payment(String jsonData) {
        handleEvent(Event.Payment, jsonData);
    }

    private static void restorePurchase(String jsonData) {
        handleEvent(Event.RestorePurchase, jsonData);
    }

    private static void ignorePurchase(String jsonData) {
        handleEvent(Event.IgnorePurchase, jsonData);
    }

    /**
     * Delegates to AppUtils.getGaid with the current Unity activity.
     */
    private static String getDeviceId() {
        return AppUtils.getGaid(UnityPlayer.currentActivity);
    }

    /**
     * Dispatches an empty JSON object because the event carries no data.
     */
    private static void beginCheckUpdate() {
        isEndCheckUpdate = false;
        handleEvent(Event.BeginCheckUpdate, "{}");
    }

    private static void endCheckUpdate() {
        isEndCheckUpdate = true;
        handleEvent(Event.EndCheckUpdate, "{}");
    }

    /**
     * Puts the text on the clipboard as plain text labelled "data", then tells Unity via
     * OnCopySucc; there is no failure message back to Unity.
     */
    private static void copyTextToClipbord(String text) {
        ClipboardManager clipboardManager = (ClipboardManager) UnityPlayer.currentActivity
                .getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("data", text);
        clipboardManager.setPrimaryClip(clipData);
        callUnity("OnCopySucc", "");
    }

    private static void startSpeed(String jsonData) {
        handleEvent(Event.StartSpeed, jsonData);
    }

    private static void endSpeed(String jsonData) {
        handleEvent(Event.EndSpeed, jsonData);
    }

    private static void stopMNA(String jsonData) {
        handleEvent(Event.StopMNA, jsonData);
    }

    private static void queryKartin(String jsonData) {
        handleEvent(Event.QueryKartin, jsonData);
    }

    private static void registerGamepad() {
        handleEvent(Event.RegisterGamepad, "{}");
    }

    private static void unregisterGamepad() {
        handleEvent(Event.UnregisterGamePad, "{}");
    }


    private static void loginForBinding(String jsonData) {
        handleEvent(Event.LoginForBinding, jsonData);
    }

    private static void logoutForUnbinding(String jsonData) {
        handleEvent(Event.LogoutForUnbinding, jsonData);
    }

    private static void share(String jsonData) {
        handleEvent(Event.Share, jsonData);
    }


    // 截屏结束
    private static void OnCaptureEnd(String jsonData) {
        handleEvent(Event.OnCaptureEnd, jsonData);
    }

    /**
     * Sends all five arguments as fields of one ChargeRequest event; the key order in the JSON
     * output is not fixed by the HashMap.
     */
    public static void onChargeRequest(String orderId, String iapId, String currencyAmount, String currencyType,
                                       String paymentType) {
        // Stored so onChargeSuccess and onPurchase can report this charge without being passed it again.
        mOrderId = orderId;
        mItemId = iapId;
        mAmount = currencyAmount;
        HashMap<String, Object> map = new HashMap<>();
        map.put("orderId", orderId);
        map.put("iapId", iapId);
        map.put("currencyAmount", currencyAmount);
        map.put("currencyType", currencyType);
        map.put("paymentType", paymentType);
        JSONObject jsonObj = new JSONObject(map);
        handleEvent(Event.ChargeRequest, jsonObj.toString());
    }

    /**
     * Reports only the order id remembered from the latest onChargeRequest, so it must follow that
     * call to refer to the right order.
     */
    public static void onChargeSuccess() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("orderId", mOrderId);
        JSONObject jsonObj = new JSONObject(map);
        handleEvent(Event.ChargeSuccess, jsonObj.toString());
    }

    /**
     * Builds a Purchase event from the saved item and amount with itemNum fixed at 1; price stays
     * the amount string as given.
     */
    private static void onPurchase() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("itemId", mItemId);
        map.put("itemNum", 1);
        map.put("price", mAmount);
        JSONObject jsonObj = new JSONObject(map);
        handleEvent(Event.Purchase, jsonObj.toString());
    }

    /**
     * Returns true whenever a listener list exists for the event, even an empty one left by
     * unregisterEvent, and even if jsonData fails to parse. Listeners run in registration order on
     * one shared JSONObject, so a change one of them makes is seen by the next.
     */
    private static boolean handleEvent(Event event, String jsonData) {
        log("handle " + event + " : " + jsonData);
        if (mListeners.containsKey(event)) {
            List<EventListener> listers = mListeners.get(event);
            JSONObject obj;
            try {
                // A parse failure skips every listener. A JSONException thrown by listener i also
                // stops every listener after i, since both land in the same catch.
                obj = new JSONObject(jsonData);
                for (int i = 0; i < listers.size(); ++i) {
                    listers.get(i).handleEvent(event, obj);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

    /**
     * Creates the list on first use; adding the same listener twice makes it run twice per event.
     */
    public static void registerEvent(Event event, EventListener listener) {
        List<EventListener> listers = null;
        if (mListeners.containsKey(event)) {
            listers = mListeners.get(event);
        } else {
            listers = new ArrayList<>();
            mListeners.put(event, listers);
        }
        listers.add(listener);
    }

    /**
     * List.remove drops only the first matching entry, and the list stays in the map even when it
     * is empty.
     */
    public static void unregisterEvent(Event event, EventListener listener) {
        if (mListeners.containsKey(event)) {
            List<EventListener> listers = mListeners.get(event);
            listers.remove(listener);
        }
    }

    /**
     * Sends to the Unity GameObject named SdkManager, calling its method named by target with
     * message. Any Throwable is printed and swallowed, so callers never see a failure.
     */
    private static void callUnity(final String target, final String message) {
        try {
            UnityPlayer.UnitySendMessage("SdkManager", target, message);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public static void disableLog() {
        enableLog = false;
    }

    /**
     * Marks the SDK ready; the guarded callbacks below reach Unity only after this.
     */
    public static void onInitSucc() {
        isInited = true;
        callUnity("OnInitSucc", "");
    }

    /**
     * Clears isInited, then shows a retry or quit dialog on the UI thread, since Android dialogs
     * must be built there.
     */
    public static void onInitFailed(final String msg) {
        isInited = false;
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Context context = UnityPlayer.currentActivity;
                // The positive button retries through init with "{}", the JSON of an empty map.
                // The cancel text goes in as the neutral button, which exits through onExitSucc.
                showAlertDialog(context, context.getString(R.string.init_sdk_title),
                        context.getString(R.string.init_sdk_message),
                        context.getString(R.string.init_sdk_ok), context.getString(R.string.init_sdk_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                HashMap<String, Object> map = new HashMap<>();
                                init(new JSONObject(map).toString());
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                onExitSucc();
                            }
                        });
            }
        });
    }

    /**
     * Accepted once per login. It is ignored before init and while isLogout is false, so a second
     * success without a login or onLogoutSucc in between never reaches Unity.
     */
    public static void onLoginSucc(String openId, String accessToken) {
        if (isInited == false) {
            return;
        }
        if (isLogout == false) {
            return;
        }
        isLogout = false;
        SdkManager.openId = openId;
        SdkManager.accessToken = accessToken;
        HashMap<String, Object> map = new HashMap<>();
        map.put("accountId", openId);
        map.put("token", accessToken);
        JSONObject jsonObj = new JSONObject(map);
        callUnity("OnLoginSucc", jsonObj.toString());
    }

    /**
     * While still logged out, replays the saved loginParams through login, which dispatches
     * Event.Login again.
     */
    public static void onLoginFailed() {
        log("onLoginFailed");
        if (isInited == false) {
            return;
        }
        if (isLogout) {
            login(loginParams);
        } else {
            onLoginSucc(openId, accessToken);
        }
    }

    /**
     * Same handling as onLoginFailed.
     */
    public static void onLoginCancel() {
        log("onLoginCancel");
        if (isInited == false) {
            return;
        }
        if (isLogout) {
            login(loginParams);
        } else {
            onLoginSucc(openId, accessToken);
        }
    }

    /**
     * Sets isLogout so that the success of a following login is accepted.
     */
    public static void onLogoutSucc() {
        if (isInited == false) {
            return;
        }
        isLogout = true;
        callUnity("OnLogoutSucc", "");
    }

    /**
     * Only logs; Unity is not told.
     */
    public static void onLogoutFailed() {
        if (isInited == false) {
            return;
        }
        log("onLogoutFailed");
    }

    /**
     * Passes the payment JSON through to Unity unchanged.
     */
    public static void onPaymentCallback(final String jsonData) {
        if (isInited == false) {
            return;
        }
        callUnity("OnPaymentCallback", jsonData);
    }

    // 补单结果回调
    public static void onRestorePurchaseCallback(final String jsonData) {
        if (isInited == false) {
            return;
        }
        callUnity("OnRestorePurchaseCallback", jsonData);
    }

    /**
     * Unlike the payment callbacks, this one is not gated on isInited.
     */
    public static void onGetCurrency(final String jsonData){
        callUnity("OnGetCurrency",jsonData);
    }

    /**
     * Notifies Unity first, then finishes the activity and kills the process, so nothing placed
     * after the kill would run.
     */
    public static void onExitSucc() {
        callUnity("OnExitSucc", "");
        UnityPlayer.currentActivity.finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public static void onExitCancled() {
        callUnity("OnExitCancled", "");
    }

    /**
     * Wraps the three values as the JSON string fields url, order_id and zone_id.
     */
    public static void onYybPaySucc(String url, String order_id, String zone_id){
        if (isInited == false) {
            return;
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put("url", url);
        map.put("order_id", order_id);
        map.put("zone_id", zone_id);
        JSONObject jsonObj = new JSONObject(map);
        callUnity("OnYybPaySucc",jsonObj.toString());
    }

    //截取Screen图片
    public static void CaptureScreenShot(){

        callUnity("CaptureScreenShot", "");
    }

    public static void onDenyAuthorization(){
        callUnity("OnDenyAuthorization","");
    }

    public static void onDenyAuthorizationAndRequest(){
        callUnity("OnDenyAuthorizationAndRequest","");
    }

    /**
     * The account system goes out as its code in string form, for example GOOGLE becomes "4"; this
     * callback is not gated on isInited.
     */
    public static void onLoginForBindingSucc(eAccountSystem accountSystem,final String accountId, final String token){
        HashMap<String, Object> map = new HashMap<>();
        map.put("accountSystem",Integer.toString(accountSystem.GetCode()));
        map.put("accountId", accountId);
        map.put("token", token);
        JSONObject jsonObj = new JSONObject(map);

        callUnity("OnLoginForBindingSucc",jsonObj.toString());
    }

    public static void onLoginForBindingFailed(final String reason){
        HashMap<String, Object> map = new HashMap<>();
        map.put("reason", reason);
        JSONObject jsonObj = new JSONObject(map);

        callUnity("OnLoginForBindingFailed",jsonObj.toString());
    }

    public static void onLogoutForUnbindingSucc(){
        callUnity("OnLogoutForUnbindingSucc","");
    }

    /**
     * Ignored before init; type is sent under the key platform and result as given, both as JSON
     * numbers.
     */
    public static void onShareFinished(final int type, final int result){
        if (isInited == false) {
            return;
        }

        HashMap<String, Object> map = new HashMap<>();
        map.put("platform",type);
        map.put("result", result);
        JSONObject jsonObj = new JSONObject(map);
        callUnity("OnShareFinished",jsonObj.toString());
    }

    /**
     * Logs at debug level with tag Unity and prefix [SdkDebug], only while enableLog is true.
     */
    public static void log(String s) {
        if (enableLog) {
            Log.d("Unity", "[SdkDebug]" + s);
        }
    }

    /**
     * Called directly, without posting to the UI thread.
     */
    public static void showToastTips(String msg) {
        Toast.makeText(UnityPlayer.currentActivity, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Unlike showToastTips, the tip is drawn by Unity, not by Android.
     */
    public static void showFlashTip(String msg) {
        callUnity("OnShowFlashTip", msg);
    }

    /**
     * With no CheckAppUpdate listener registered, Unity is answered at once with needUpdateApp
     * "true"; otherwise the answer is left to the listeners.
     */
    private static void checkAppUpdate(String jsonData) {
        boolean checkApp = handleEvent(Event.CheckAppUpdate, jsonData);
        if (!checkApp) {
            onCheckResUpdate(true);
        }
    }

    /**
     * The flag is sent as the string "true" or "false", not as a JSON boolean.
     */
    public static void onCheckResUpdate(boolean needUpdateApp) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("needUpdateApp", Boolean.toString(needUpdateApp));
        JSONObject jsonObj = new JSONObject(map);
        callUnity("OnCheckAppUpdate", jsonObj.toString());
    }

    /**
     * Without a StartUpdateApp listener, Unity gets OnStartUpdateApp straight away.
     */
    public static void startUpdateApp(String jsonData) {
        boolean updateApp = handleEvent(Event.StartUpdateApp, jsonData);
        if (!updateApp) {
            callUnity("OnStartUpdateApp", "");
        }
    }

    /**
     * Needs a "url" string in the JSON; a parse error or a missing key is printed and no download
     * starts.
     */
    private static void startDownloadApp(String jsonData) {
        log("startDownloadApp " + jsonData);
        JSONObject jsonObj;
        try {
            jsonObj = new JSONObject(jsonData);
            DownloadService.start(UnityPlayer.currentActivity, jsonObj.getString("url"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The pattern #.0000 gives four decimals and no leading zero, so 0.5 becomes ".5000" and 1
     * becomes "1.0000". totalBytes is sent as a string.
     */
    public static void onUpdateAppProgress(float progress, long totalBytes) {
        DecimalFormat df = new DecimalFormat("#.0000");
        HashMap<String, Object> map = new HashMap<>();
        map.put("progress", df.format(progress));
        map.put("totalBytes", Long.toString(totalBytes));
        JSONObject jsonObj = new JSONObject(map);
        callUnity("OnUpdateAppProgress", jsonObj.toString());
    }

    /**
     * Sent to Unity by ordinal, NotUpdate as 0 through CompletedUpdate as 4, so reordering the
     * constants changes the codes.
     */
    public static enum UpdateState {
        NotUpdate,
        NeedUpdate,
        StartUpdate,
        FailureUpdate,
        CompletedUpdate,
    }

    public static void onChangedStateUpdateApp(UpdateState state) {
        log("OnChangedStateUpdateApp");
        HashMap<String, Object> map = new HashMap<>();
        map.put("state", Integer.toString(state.ordinal()));
        JSONObject jsonObj = new JSONObject(map);
        callUnity("OnChangedStateUpdateApp", jsonObj.toString());
    }

    public static void openComment(String jsonData) {
        handleEvent(Event.OpenComment, jsonData);
    }

    /**
     * Plain-text form of the three-argument alert.
     */
    public static void alert(final String message, final String text_ok) {
        alert(message, text_ok, false);
    }

    /**
     * Shown on the UI thread with one button that only dismisses; html chooses Html.fromHtml
     * rendering of the message.
     */
    public static void alert(final String message, final String text_ok, final boolean html) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(UnityPlayer.currentActivity)
                        .setMessage(html ? Html.fromHtml(message) : message)
                        .setPositiveButton(text_ok, null)
                        .create()
                        .show();
            }
        });
    }

    /**
     * Only the yes button runs posListener; no dismisses the dialog with no callback.
     */
    public static void alertDecision(final String message, final String text_yes, final String text_no, final DialogInterface.OnClickListener posListener) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(UnityPlayer.currentActivity)
                        .setMessage(message)
                        .setPositiveButton(text_yes, posListener)
                        .setNegativeButton(text_no, null)
                        .create()
                        .show();
            }
        });
    }

    /**
     * The message is shown in a centred 24sp TextView set as the dialog's view instead of through
     * setMessage. This must run on the UI thread, which onInitFailed arranges.
     */
    private static void showAlertDialog(Context context, String title, String msg, String positiveBtnText,
                                        String neutralBtnText, DialogInterface.OnClickListener onPositiveBtnClickListener,
                                        DialogInterface.OnClickListener onNeutralBtnClickListener) {
        log("showAlertDialog: " + title);
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(title);
        TextView view = new TextView(context);
        view.setText(msg);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        dialog.setView(view);// 自定义对话框中的视图
        dialog.setPositiveButton(positiveBtnText, onPositiveBtnClickListener);
        dialog.setNeutralButton(neutralBtnText, onNeutralBtnClickListener);
        dialog.show();
    }

    /**
     * When some activity resolves the VIEW intent, a chooser titled with caption is shown.
     * Otherwise a direct start is tried, and any exception becomes a long toast.
     */
    public static void openUrl(final String url, String caption) {
        log("openUrl:" + url);
        final Uri uri = Uri.parse(url);
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setData(uri);
        if (intent.resolveActivity(UnityPlayer.currentActivity.getPackageManager()) != null) {
            UnityPlayer.currentActivity.startActivity(Intent.createChooser(intent, caption));
        } else {
            try {
                UnityPlayer.currentActivity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (Exception e) {
                log(e.toString());
                showToastTips("Open url " + url + " failed!");
            }
        }
    }

    /**
     * Scans the packages visible to the given context's PackageManager for an exact name match.
     */
    public boolean isAvilible(String packageName, Context context) {
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        for (int i = 0; i < pinfo.size(); i++) {
            if (pinfo.get(i).packageName.equals(packageName))
                return true;
        }
        return false;
    }

    /**
     * Linear scan comparing exact package names; each scanned name is logged while logging is on.
     */
    public static boolean isInstallApp(String packageName) {
        PackageManager packageManager = UnityPlayer.currentActivity.getPackageManager();
        List<ApplicationInfo> packages = packageManager.getInstalledApplications(8388608);
        for (int i = 0; i < packages.size(); i++) {
            ApplicationInfo packageInfo = packages.get(i);
            log(packageInfo.packageName);
            if (packageInfo.packageName.equals(packageName))
                return true;
        }
        return false;
    }


    public static String getUrlDomain(String url) {
        int startIdx = url.indexOf(":") + 3;
        int endIdx = url.indexOf("/", startIdx);
        return url.substring(startIdx, endIdx);
    }

    /**
     * Returns the part between the last '/' and the last '.', for example "dir/pay.php" gives
     * "pay". substring throws if there is no '.' or if the last '.' comes before the last '/'.
     */
    public static String getUrlPhp(String url) {
        return url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf("."));
    }

    /**
     * Callback for one Event; it may throw JSONException, which handleEvent catches.
     */
    public interface EventListener {
        void handleEvent(Event event, JSONObject jsonData) throws JSONException;
    }

    /**
     * Listener lists per Event, kept in registration order.
     */
    private static HashMap<Event, List<EventListener>> mListeners = new HashMap<>();

    /**
     * connecting is sent as a JSON boolean.
     */
    public static void onGamepadState(String type, String name, boolean connecting) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("type", type);
        map.put("name", name);
        map.put("connecting", connecting);
        JSONObject jsonObj = new JSONObject(map);
        callUnity("OnGamepadStateChange", jsonObj.toString());
    }

    /**
     * Shared by the onKey methods, each of which only supplies its key name.
     */
    private static void onButtonState(String key, boolean state) // 回调数据为：1按下，0松开
    {
        HashMap<String, Object> map = new HashMap<>();
        map.put("key", key);
        map.put("state", state ? 1 : 0);
        JSONObject jsonObj = new JSONObject(map);
        callUnity("OnGamepadButtonOperation", jsonObj.toString());
    }

    public static void onKeyUp(boolean state) {
        onButtonState("KEY_UP", state);
    }

    public static void onKeyDown(boolean state) {
        onButtonState("KEY_DOWN", state);
    }

    public static void onKeyLeft(boolean state) {
        onButtonState("KEY_LEFT", state);
    }

    public static void onKeyRight(boolean state) {
        onButtonState("KEY_RIGHT", state);
    }

    public static void onKeySelect(boolean state) {
        onButtonState("KEY_SELECT", state);
    }

    public static void onKeyStart(boolean state) {
        onButtonState("KEY_START", state);
    }

    public static void onKeyBack(boolean state) {
        onButtonState("KEY_BACK", state);
    }

    public static void onKeyHome(boolean state) {
        onButtonState("KEY_HOME", state);
    }

    public static void onKeyMenu(boolean state) {
        onButtonState("KEY_MENU", state);
    }

    public static void onKeyX(boolean state) {
        onButtonState("KEY_X", state);
    }

    public static void onKeyY(boolean state) {
        onButtonState("KEY_Y", state);
    }

    public static void onKeyA(boolean state) {
        onButtonState("KEY_A", state);
    }

    public static void onKeyB(boolean state) {
        onButtonState("KEY_B", state);
    }

    public static void onKeyLB(boolean state) {
        onButtonState("KEY_LB", state);
    }

    public static void onKeyLT(boolean state) {
        onButtonState("KEY_LT", state);
    }

    public static void onKeyRB(boolean state) {
        onButtonState("KEY_RB", state);
    }

    public static void onKeyRT(boolean state) {
        onButtonState("KEY_RT", state);
    }

    public static void onKeyThumbL(boolean state) {
        onButtonState("KEY_THUMB_L", state);
    }

    public static void onKeyThumbR(boolean state) {
        onButtonState("KEY_THUMB_R", state);
    }

    /**
     * Dead zone: an axis with magnitude below 0.5 is sent as 0, so (0.3, -0.8) becomes (0.0,
     * -0.8). The conditional promotes the int 0 to a float.
     */
    public static void onRockerLeft(float xValue, float yValue) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("x", Math.abs(xValue) < 0.5 ? 0 : xValue);
        map.put("y", Math.abs(yValue) < 0.5 ? 0 : yValue);
        JSONObject jsonObj = new JSONObject(map);
        callUnity("OnGamepadLeftRockerOperation", jsonObj.toString());
    }

    /**
     * Same 0.5 dead zone as onRockerLeft, applied to the right stick.
     */
    public static void onRockerRight(float xValue, float yValue) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("x", Math.abs(xValue) < 0.5 ? 0 : xValue);
        map.put("y", Math.abs(yValue) < 0.5 ? 0 : yValue);
        JSONObject jsonObj = new JSONObject(map);
        callUnity("OnGamepadRightRockerOperation", jsonObj.toString());
    }

    /**
     * The unit argument is sent under the key flag.
     */
    public static void onStartSpeedNotify(int type, int unit, String desc) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("type", type);
        map.put("flag", unit);
        map.put("desc", desc);
        JSONObject jsonObj = new JSONObject(map);
        callUnity("OnStartSpeedNotify", jsonObj.toString());
    }

    /**
     * Copies every argument into one JSON object under its own name, except type, which is sent as
     * tag, and unit, which is sent as flag.
     */
    public static void onQueryKartinNotify(
            String type, int unit, String desc,
            int jump_network, int jump_signal, int jump_router,
            int router_status, String router_desc, int jump_export,
            int export_status, String export_desc, int jump_terminal,
            int terminal_status, String terminal_desc, int jump_proxy,
            int jump_edge, String signal_desc, int signal_status,
            int jump_direct, int direct_status, String direct_desc,
            int network_status, String network_desc, int wifi_num
    ) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("tag", type);
        map.put("flag", unit);
        map.put("desc", desc);
        map.put("jump_network", jump_network);
        map.put("jump_signal", jump_signal);
        map.put("jump_router", jump_router);
        map.put("router_status", router_status);
        map.put("router_desc", router_desc);
        map.put("jump_export", jump_export);
        map.put("export_status", export_status);
        map.put("export_desc", export_desc);
        map.put("jump_terminal", jump_terminal);
        map.put("terminal_status", terminal_status);
        map.put("terminal_desc", terminal_desc);
        map.put("jump_proxy", jump_proxy);
        map.put("jump_edge", jump_edge);
        map.put("signal_desc", signal_desc);
        map.put("signal_status", signal_status);
        map.put("jump_direct", jump_direct);
        map.put("direct_status", direct_status);
        map.put("direct_desc", direct_desc);
        map.put("network_status", network_status);
        map.put("network_desc", network_desc);
        map.put("wifi_num", wifi_num);

        JSONObject jsonObj = new JSONObject(map);
        callUnity("OnQueryKartinNotify", jsonObj.toString());
    }

    /**
     * status is sent under the key charging and scale under the key level.
     */
    public static void onBatteryChangedNotify(int status, int scale) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("charging", status);
        map.put("level", scale);
        JSONObject jsonObj = new JSONObject(map);
        callUnity("OnBatteryChangedNotify", jsonObj.toString());
    }

    /**
     * Delegates to RootUtils.isDeviceRooted.
     */
    public static boolean isDeviceRooted() {
        return RootUtils.isDeviceRooted();
    }

    public static void onBackPressed() {
        callUnity("OnBackPressed", "");
    }

    /**
     * Only stores the four values in ScreenRippleView's static fields; rgba is kept as the string
     * given.
     */
    public static void SetScreenRipple(boolean enabled, int radius, int fadeSpeed, String rgba) {
        ScreenRippleView.EnableRipple = enabled;
        ScreenRippleView.RippleRadius = radius;
        ScreenRippleView.RippleFadeSpeed = fadeSpeed;
        ScreenRippleView.RippleColor = rgba;
    }


}
