package com.galnetra.gundambattle.kr;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.facebook.AccessToken;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.solmera.google_pay.PaymentManager;
import com.solmera.sdk.ScreenRippleView;
import com.solmera.sdk.SdkManager;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Supplier;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts MainActivity as Android does, plays Unity's calls and reads what the game received.
 * Static state survives from test to test in one sandbox, so it is reset first.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startApp() throws Exception {
        BillingClient.resetStore();
        AccessToken.setCurrentAccessToken(null);
        GoogleSignIn.getClient(null, GoogleSignInOptions.DEFAULT_SIGN_IN).signOut();
        restartApp();
    }

    /** As a new process would: the SDK's static state reset, then MainActivity started. */
    protected void restartApp() throws Exception {
        Field listeners = SdkManager.class.getDeclaredField("mListeners");
        listeners.setAccessible(true);
        ((Map<?, ?>) listeners.get(null)).clear();
        Field loginParams = SdkManager.class.getDeclaredField("loginParams");
        loginParams.setAccessible(true);
        loginParams.set(null, "{}");
        SdkManager.isInited = false;
        SdkManager.isLogout = true;
        SdkManager.enableLog = true;
        ScreenRippleView.EnableRipple = false;
        PaymentManager.OnDestroy();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /**
     * A started HTTP server on 127.0.0.1 that adds each request to requests as "METHOD query body"
     * and answers it with answer's text; its URL is http://127.0.0.1:PORT/api.
     */
    protected static HttpServer serve(List<String> requests, Supplier<String> answer) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api", exchange -> {
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getQuery() + " "
                    + new String(exchange.getRequestBody().readAllBytes(), UTF_8));
            byte[] body = answer.get().getBytes(UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    /** A request's form body as a form decoder reads it. */
    protected static Map<String, String> form(String request) {
        Map<String, String> fields = new TreeMap<>();
        for (String pair : request.split(" ", 3)[2].split("&")) {
            String[] parts = pair.split("=", 2);
            fields.put(URLDecoder.decode(parts[0], UTF_8), URLDecoder.decode(parts[1], UTF_8));
        }
        return fields;
    }

    /** A Unity call: "method args" of SdkManager, or "class method args". */
    protected Object unity(String line) throws Exception {
        return Start.call(line.startsWith("com.") ? line : "com.solmera.sdk.SdkManager " + line);
    }

    /** The messages the game received for one method, oldest first. */
    protected static List<String> got(String method) {
        List<String> found = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            String[] parts = item.msg.split(" ", 3);
            if (parts[1].equals(method)) {
                found.add(parts[2]);
            }
        }
        return found;
    }

    /** A JSON message's fields in key order, e.g. "{a=1, b=x}". */
    protected static String fields(String json) throws JSONException {
        Map<String, Object> sorted = new TreeMap<>();
        JSONObject object = new JSONObject(json);
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            sorted.put(key, object.get(key));
        }
        return sorted.toString();
    }

    /** The count-th message for a method, waiting for background threads up to five seconds. */
    protected static String awaitGot(String method, int count) throws InterruptedException {
        for (int i = 0; i < 500 && got(method).size() < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<String> found = got(method);
        return found.size() < count ? null : found.get(count - 1);
    }
}
