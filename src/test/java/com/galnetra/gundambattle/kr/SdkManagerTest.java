/*
 * Drives SdkManager through game command lines and its static callbacks. Each test then checks
 * what Android received (toasts, started intents, dialogs, clipboard, packages) and what went back
 * to the game. The helpers seed a browser that resolves one URL, read log lines by tag and idle
 * the main looper, because dialogs and clicks take effect only after posted work runs. Several
 * tests pin down an init gate: callbacks such as login and payment that arrive before an init
 * command never reach the game, and those sent after it do.
 */
package com.galnetra.gundambattle.kr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;
import android.widget.Toast;

import com.dralanix.uniwebview.internal.obfuscated.WebViewTransitionListener;
import com.dralanix.uniwebview.internal.obfuscated.d0;
import com.dralanix.uniwebview.internal.obfuscated.f0;
import com.dralanix.uniwebview.internal.obfuscated.p0;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.solmera.sdk.HttpUtils;
import com.solmera.sdk.SdkManager;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/**
 * SdkManager's utilities, dialogs, callbacks and event bus; the store page, web view transition,
 * HTTP helper and log switch.
 */
public class SdkManagerTest extends AppTestBase {

    /**
     * Collects the message text of every log line under the tag, in logged order. Lines under
     * UnityPlayer.TAG hold object, method and payload separated by spaces.
     */
    private static List<String> lines(String tag) {
        List<String> lines = new ArrayList<>();
        ShadowLog.getLogsForTag(tag).forEach(item -> lines.add(item.msg));
        return lines;
    }

    /**
     * Registers a package named browser that resolves ACTION_VIEW for this exact URL only, so any
     * other URL still resolves to nothing.
     */
    private void canOpen(String url) {
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.applicationInfo = new ApplicationInfo();
        browser.activityInfo.packageName = browser.activityInfo.applicationInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), browser);
    }

    /**
     * Idles the main looper first because the dialog is shown from posted work, then returns the
     * most recently shown AlertDialog.
     */
    private static AlertDialog dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Idles after the click so the button's listener, and anything it posts, has run before the
     * next assertion.
     */
    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void openCommentOpensStorePageOrToastsWithoutBrowser() throws Exception {
        // No browser is registered yet, so the store page can't open and a long toast is expected.
        // After canOpen registers the store URL, the same call must start a VIEW intent for it.
        unity("openComment {}");
        assertEquals("No web browser!", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        String store = "https://play.google.com/store/apps/details?id=com.galnetra.gundambattle.kr";
        canOpen(store);
        unity("openComment {}");
        assertEquals(Uri.parse(store), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void deviceIdIsTheAdvertisingIdOnEveryCall() throws Exception {
        String id = AdvertisingIdClient.getAdvertisingIdInfo(activity).getId();
        // Two calls must return the same advertising id, so the value is read the same way each
        // time.
        assertEquals(id, unity("getDeviceId"));
        assertEquals(id, unity("getDeviceId"));
    }

    @Test
    public void deviceCountsAsRootedWithTestKeys() throws Exception {
        // Only the build tags change between the two calls, so that switch alone flips the answer
        // from false (release-keys) to true (test-keys).
        ShadowBuild.setTags("release-keys");
        assertEquals(false, unity("isDeviceRooted"));
        ShadowBuild.setTags("test-keys");
        assertEquals(true, unity("isDeviceRooted"));
    }

    @Test
    public void copiedTextIsOnClipboard() throws Exception {
        // The text must land as the first clip item, and exactly one OnCopySucc must go back to
        // the game.
        unity("copyTextToClipbord abc");
        assertEquals("abc", activity.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
        assertEquals(1, got("OnCopySucc").size());
    }

    @Test
    public void openUrlOffersChooserOrToastsWhenNothingOpensIt() throws Exception {
        canOpen("https://a.b/c");
        // Only a.b/c resolves; the call must wrap it in a chooser titled by the second argument,
        // with the VIEW intent as EXTRA_INTENT.
        unity("openUrl https://a.b/c Pick");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER + " Pick", chooser.getAction() + " " + chooser.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals(Uri.parse("https://a.b/c"), chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getData());
        // With checkActivities(true), Robolectric throws when an intent has no handler, as a
        // device does. x.y/z has none, so the failure toast is expected.
        shadowOf(activity.getApplication()).checkActivities(true);
        unity("openUrl https://x.y/z Pick");
        assertEquals("Open url https://x.y/z failed!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void alertShowsMessageWithGivenButtonAndDecisionRunsListenerOnYesOnly() throws Exception {
        // The HTML message is shown as plain text ('<b>Hi</b>' reads 'Hi'), and the second word
        // becomes the positive button's text.
        unity("alert <b>Hi</b> Sure true");
        AlertDialog alert = dialog();
        assertEquals("Hi Sure", shadowOf(alert).getMessage() + " " + alert.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        // A one-element array lets the lambda count calls. Only the positive button may run the
        // listener, so after No and then Yes the count is 1.
        int[] yes = {0};
        SdkManager.alertDecision("Go?", "Yes", "No", (d, which) -> yes[0]++);
        click(dialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(0, yes[0]);
        SdkManager.alertDecision("Go?", "Yes", "No", (d, which) -> yes[0]++);
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, yes[0]);
    }

    @Test
    public void initFailedDialogClosesGateRetriesInitOrQuits() throws Exception {
        // Init comes first so that the retry below can be counted as the second OnInitSucc.
        unity("init {}");
        SdkManager.onInitFailed("x");
        AlertDialog failed = dialog();
        // Title, body text and both button texts are checked at once; the body is read from the
        // dialog's custom TextView, not from a plain message.
        assertEquals("SDK initialisation: The SDK could not be initialised. Retry Quit", shadowOf(failed).getTitle() + ": "
                + ((TextView) shadowOf(failed).getView()).getText() + " " + failed.getButton(AlertDialog.BUTTON_POSITIVE).getText()
                + " " + failed.getButton(AlertDialog.BUTTON_NEUTRAL).getText());
        // After the failure, a payment callback must not reach the game, so onInitFailed closes
        // the gate again.
        SdkManager.onPaymentCallback("{}");
        assertTrue(got("OnPaymentCallback").isEmpty());
        // Retry runs init again, raising the OnInitSucc count from 1 to 2.
        click(failed, AlertDialog.BUTTON_POSITIVE);
        assertEquals(2, got("OnInitSucc").size());
        SdkManager.onInitFailed("x");
        // Quit must send OnExitSucc, finish the activity and kill this process.
        click(dialog(), AlertDialog.BUTTON_NEUTRAL);
        assertEquals(1, got("OnExitSucc").size());
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void installedAppsAreFoundByPackage() throws Exception {
        PackageInfo other = new PackageInfo();
        other.packageName = "com.other";
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = "com.other";
        shadowOf(activity.getPackageManager()).installPackage(other);
        // The game command and the direct isAvilible call must both answer by package name: true
        // for the installed com.other, false for com.none.
        assertEquals(true, unity("isInstallApp com.other"));
        assertEquals(false, unity("isInstallApp com.none"));
        assertTrue(new SdkManager().isAvilible("com.other", activity));
        assertFalse(new SdkManager().isAvilible("com.none", activity));
    }

    @Test
    public void urlPartsAreDomainAndScriptName() throws Exception {
        assertEquals("a.b.com pay", unity("getUrlDomain http://a.b.com/x/pay.php") + " " + unity("getUrlPhp http://a.b.com/x/pay.php"));
    }

    @Test
    public void loginSuccessReachesGameOncePerCycleAfterInit() throws Exception {
        // Trace: a0 arrives before init and is dropped; a1 passes; a2 is dropped because a login
        // already passed in this cycle; the logout starts a new cycle, so a3 passes. That gives
        // two logins and one logout.
        SdkManager.onLoginSucc("a0", "t0");
        unity("init {}");
        SdkManager.onLoginSucc("a1", "t1");
        SdkManager.onLoginSucc("a2", "t2");
        SdkManager.onLogoutSucc();
        SdkManager.onLoginSucc("a3", "t3");
        List<String> logins = got("OnLoginSucc");
        assertEquals("{accountId=a1, token=t1}{accountId=a3, token=t3}", fields(logins.get(0)) + fields(logins.get(1)));
        assertEquals(1, got("OnLogoutSucc").size());
    }

    @Test
    public void loginFailureOrCancelWhileLoggedOutLogsInAgainWithLastParameters() throws Exception {
        List<String> logins = new ArrayList<>();
        // The listener records every Login event the SDK raises. Trace: the game's login gives
        // one, the failure and the cancel each re-raise it with the same parameters, and the
        // failure after success raises nothing, so there are three.
        SdkManager.registerEvent(SdkManager.Event.Login, (event, json) -> logins.add(json.toString()));
        unity("init {}");
        unity("login {\"server\":1}");
        SdkManager.onLoginFailed();
        SdkManager.onLoginCancel();
        SdkManager.onLoginSucc("a", "t");
        SdkManager.onLoginFailed();
        assertEquals("[{\"server\":1}, {\"server\":1}, {\"server\":1}]", logins.toString());
    }

    /**
     * Sends one callback of each kind governed by the init gate.
     */
    private static void sendGatedCallbacks() {
        SdkManager.onPaymentCallback("{}");
        SdkManager.onRestorePurchaseCallback("{}");
        SdkManager.onShareFinished(2, 0);
        SdkManager.onYybPaySucc("u", "o", "z");
    }

    @Test
    public void initGateHoldsPaymentRestoreShareAndYybCallbacksUntilInit() throws Exception {
        sendGatedCallbacks();
        // Before init, not a single line reached the game.
        assertEquals(0, lines(UnityPlayer.TAG).size());
        unity("init {}");
        sendGatedCallbacks();
        // The product of the four counts is 1 only if each count is exactly 1, so the calls made
        // before init were not replayed when init came.
        assertEquals(1, got("OnPaymentCallback").size() * got("OnRestorePurchaseCallback").size()
                * got("OnShareFinished").size() * got("OnYybPaySucc").size());
        // The three Yyb arguments map to url, order_id and zone_id, in that order.
        assertEquals("{order_id=o, url=u, zone_id=z}", fields(got("OnYybPaySucc").get(0)));
    }

    @Test
    public void notificationsReachGameWithTheirKeys() throws Exception {
        // These are sent without any init command and still reach the game, so the gate does not
        // apply to them.
        SdkManager.onExitCancled();
        SdkManager.CaptureScreenShot();
        SdkManager.showFlashTip("tip");
        SdkManager.onStartSpeedNotify(1, 2, "d");
        SdkManager.onBatteryChangedNotify(1, 80);
        // Twenty-four arguments. The JSON must have 24 keys, and tag, flag, router_desc and
        // wifi_num are spot-checked against arguments 1, 2, 8 and 24.
        SdkManager.onQueryKartinNotify("t", 1, "d", 2, 3, 4, 5, "rd", 6, 7, "ed", 8, 9, "td", 10, 11, "sd", 12, 13, 14, "dd", 15, "nd", 16);
        StringBuilder sent = new StringBuilder();
        for (String line : lines(UnityPlayer.TAG)) {
            String[] parts = line.split(" ", 3);
            // JSON payloads are compared through fields, whose expected form lists the keys
            // alphabetically; plain payloads are kept as they are.
            sent.append(parts[1]).append(parts[2].startsWith("{") ? fields(parts[2]) : parts[2]).append(';');
        }
        JSONObject kartin = new JSONObject(got("OnQueryKartinNotify").get(0));
        assertEquals("OnExitCancled;CaptureScreenShot;OnShowFlashTiptip;OnStartSpeedNotify{desc=d, flag=2, type=1};"
                + "OnBatteryChangedNotify{charging=1, level=80};",
                sent.substring(0, sent.indexOf("OnQueryKartinNotify")));
        assertEquals("24 t 1 rd 16", kartin.length() + " " + kartin.get("tag") + " " + kartin.get("flag") + " " + kartin.get("router_desc") + " " + kartin.get("wifi_num"));
    }

    @Test
    public void eventBusHandsEachUnityCallToItsListenersAsParsedJson() throws Exception {
        List<String> heard = new ArrayList<>();
        for (SdkManager.Event event : SdkManager.Event.values()) {
            // Each listener records the event name followed by the JSON it received.
            SdkManager.registerEvent(event, (e, json) -> heard.add(e + json.toString()));
        }
        // Pairs of command name and the Event it must raise; use maps to UseItem and event to
        // Event.
        String calls = "accountInfo:AccountInfo serverInfo:ServerInfo createRoleInfo:CreateRoleInfo roleInfo:RoleInfo "
                + "chargeRequest:ChargeRequest chargeSuccess:ChargeSuccess reward:Reward use:UseItem purchase:Purchase "
                + "missionBegin:MissionBegin missionCompleted:MissionCompleted missionFailed:MissionFailed event:Event "
                + "login:Login loginVerifySucc:LoginVerifySucc logout:Logout exit:Exit startSpeed:StartSpeed endSpeed:EndSpeed "
                + "stopMNA:StopMNA queryKartin:QueryKartin onGameInfo:OnGameInfo getCurrency:GetCurrency OnCaptureEnd:OnCaptureEnd";
        for (String call : calls.split(" ")) {
            unity(call.split(":")[0] + " {\"k\":1}");
            // Each command must raise only its paired event, with the parsed argument. remove(0)
            // leaves heard empty before the next command.
            assertEquals(call.split(":")[1] + "{\"k\":1}", heard.remove(0));
        }
        // Not JSON, so nothing may be heard; the final size check of 3 shows this.
        unity("roleInfo not-json");
        SdkManager.onChargeRequest("o7", "iap", "100", "KRW", "card");
        // onChargeSuccess takes no arguments, yet it must report order o7 from the preceding
        // charge request.
        SdkManager.onChargeSuccess();
        unity("onPurchase");
        // substring(13) cuts the 13-letter names ChargeRequest and ChargeSuccess off the recorded
        // text; substring(8) below cuts Purchase.
        assertEquals("o7 o7", new JSONObject(heard.get(0).substring(13)).get("orderId") + " " + new JSONObject(heard.get(1).substring(13)).get("orderId"));
        // onPurchase with no argument still raises Purchase, filled from the last charge request:
        // item iap, one item, price 100.
        assertEquals("{itemId=iap, itemNum=1, price=100}", fields(heard.get(2).substring(8)));
        assertEquals(3, heard.size());
    }

    @Test
    public void webViewTransitionEndClearsAnimationAndReportsShowOrHides() {
        // Builds only what the listener reads. onAnimationEnd must set j to null, set e_2 to
        // VISIBLE for a show (true) or INVISIBLE for a hide (false), and log the finish message
        // with the given text under the name given to p0.
        f0 view = new f0();
        view.c_2 = new d0();
        view.u = new p0("WebView");
        view.e_2 = new View(activity);
        view.j = new AlphaAnimation(0, 1);
        new WebViewTransitionListener(view, true, "s").onAnimationEnd(view.j);
        assertNull(view.j);
        assertEquals(View.VISIBLE, view.e_2.getVisibility());
        view.j = new AlphaAnimation(1, 0);
        new WebViewTransitionListener(view, false, "h").onAnimationEnd(view.j);
        assertNull(view.j);
        assertEquals(View.INVISIBLE, view.e_2.getVisibility());
        assertEquals("[WebView ShowTransitionFinished s, WebView HideTransitionFinished h]", lines(UnityPlayer.TAG).toString());
    }

    @Test
    public void httpGetSendsQueryAndPostSendsFormEncodedBody() throws Exception {
        List<String> seen = new ArrayList<>();
        HttpServer server = serve(seen, () -> "pong");
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
        try {
            // Map.of holds one pair each, so the query and body order are fixed. The POST key and
            // value contain &, +, space and %, which must come back unchanged.
            assertEquals("pong pong", HttpUtils.get(url, Map.of("a", "1")) + " " + HttpUtils.post(url, Map.of("x&y", "1+2 %41")));
        } finally {
            server.stop(0);
        }
        // Each request is recorded as method, query and body, separated by spaces: the GET has
        // query a=1 and an empty body, the POST has no query (null) and a body.
        assertEquals("GET a=1 ", seen.get(0));
        assertTrue(seen.get(1).startsWith("POST null "));
        // form decodes the body; getting back the exact key and value shows they were URL-encoded
        // rather than sent raw.
        assertEquals("{x&y=1+2 %41}", form(seen.get(1)).toString());
    }

    @Test
    public void disableLogStopsSdkDebugLines() {
        SdkManager.log("before");
        SdkManager.disableLog();
        SdkManager.log("after");
        // Only the newest Unity line is checked. The prefixed line logged before disableLog is
        // still the last one, so "after" was never logged.
        assertEquals("[[SdkDebug]before]", lines("Unity").subList(lines("Unity").size() - 1, lines("Unity").size()).toString());
    }
}
