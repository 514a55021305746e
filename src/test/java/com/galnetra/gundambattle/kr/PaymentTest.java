/*
 * Runs Google Play purchases end to end against a local HTTP server that plays the game server;
 * the tests set its err_no answer through errNo. Each payment writes a receipt file, the
 * BillingClient test double completes the flow, and the SDK posts a signed form to the server
 * before reporting OnPaymentCallback. The tests pin the error codes for refusal, an item already
 * owned, an unknown product, an unpaid return and receipt problems. They also cover restore,
 * ignore, currency lookup and uninit.
 */
package com.galnetra.gundambattle.kr;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.solmera.google_pay.PaymentManager;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Init, payment confirmed with the game server, restore, ignore, currency. */
public class PaymentTest extends AppTestBase {
    /**
     * The server's thread appends requests while the test thread reads them, hence a thread-safe
     * list.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private HttpServer server;
    /**
     * errNo is volatile because the server thread reads it when building each answer.
     */
    private volatile int errNo;

    @Before
    public void serveAndInit() throws Exception {
        server = serve(requests, () -> "{\"err_no\":" + errNo + "}");
        // A price of 1,200,000,000 is reported to the game as amount "1200", i.e. divided by
        // 1,000,000.
        BillingClient.addProduct("gem100", 1_200_000_000L, "KRW");
        unity("init {}");
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void pay(String product, String order) throws Exception {
        // object is a JSON string nested inside the payment JSON, and its url points the SDK at
        // the local server.
        String object = "{\"product_id\":\"" + product + "\",\"order_id\":\"" + order
                + "\",\"url\":\"http://127.0.0.1:" + server.getAddress().getPort() + "/api\"}";
        unity("payment " + new JSONObject().put("serverId", "s1").put("roleId", "r1").put("itemId", "i1").put("object", object));
    }

    private File receipt(String order) {
        // The receipt file is named from the roleId and the game's order id, e.g. r1_o1.dat.
        return new File(activity.getDir("Receipt", Context.MODE_PRIVATE), "r1_" + order + ".dat");
    }

    @Test
    public void paidOrderIsConfirmedWithServerThenConsumedAndReported() throws Exception {
        pay("gem100", "o1");
        assertEquals("o1", new JSONObject(Files.readString(receipt("o1").toPath())).getString("orderId"));
        // Completes the pending purchase flow with Google order id GPA.1 and returns the purchase
        // it created.
        Purchase purchase = BillingClient.completeLastFlow("GPA.1");

        // Confirmation with the server runs off the main thread, so the test waits for the
        // callback.
        JSONObject paid = new JSONObject(awaitGot("OnPaymentCallback", 1));
        assertEquals("i1", paid.getString("itemId"));
        assertEquals("r1", paid.getString("roleId"));
        assertEquals("1200", paid.getString("amount"));
        assertEquals("KRW", paid.getString("currency"));
        Map<String, String> post = form(requests.get(requests.size() - 1));
        assertEquals("i1 r1 o1 s1", post.get("itemId") + " " + post.get("roleId") + " " + post.get("orderId") + " " + post.get("serverId"));
        assertEquals(purchase.getPurchaseToken(), post.get("token"));
        assertEquals(purchase.getOriginalJson(), post.get("original_data"));
        assertEquals(purchase.getSignature(), post.get("google_signature"));
        // The expected signature is MD5 of roleId, serverId, orderId, timestamp and the key
        // string. "%032x" keeps leading zeros, so the result matches 32-digit per-byte hex.
        byte[] md5 = MessageDigest.getInstance("MD5").digest(("r1s1o1" + post.get("timestamp") + "YOUR_SIGN_KEY").getBytes(UTF_8));
        assertEquals(String.format("%032x", new BigInteger(1, md5)), post.get("signed"));
        unity("restorePurchase {}");
        // Once the purchase is confirmed and consumed, restore finds nothing.
        assertEquals("{\"count\":0}", got("OnRestorePurchaseCallback").get(0));
    }

    @Test
    public void refusedOrderStaysOwnedSoPayingAgainGives7AndRestoreConfirmsIt() throws Exception {
        errNo = 1;
        pay("gem100", "o2");
        BillingClient.completeLastFlow("GPA.2");
        JSONObject refused = new JSONObject(awaitGot("OnPaymentCallback", 1));
        // A server answer of err_no 1 gives code 8, carrying the Google order id.
        assertEquals(8, refused.getInt("errorCode"));
        assertEquals("GPA.2", refused.getString("orderId"));
        pay("gem100", "o2b");
        // The refused purchase stays owned, so paying for the same product again gives 7 at once.
        assertEquals(7, new JSONObject(got("OnPaymentCallback").get(1)).getInt("errorCode"));

        errNo = 0;
        unity("restorePurchase {}");
        // With the server now accepting, restore finds the one owned purchase and confirms it,
        // producing a third payment callback.
        assertEquals("{\"count\":1}", got("OnRestorePurchaseCallback").get(0));
        assertEquals("i1", new JSONObject(awaitGot("OnPaymentCallback", 3)).getString("itemId"));
    }

    @Test
    public void ignoredPurchaseIsConsumedWithEmptyCallback() throws Exception {
        errNo = 1;
        pay("gem100", "o3");
        BillingClient.completeLastFlow("GPA.3");
        awaitGot("OnPaymentCallback", 1);
        unity("ignorePurchase {\"orderId\":\"GPA.3\"}");
        // Ignoring a purchase sends an empty callback and consumes it, so restore then counts 0.
        assertEquals("", got("OnPaymentCallback").get(1));
        unity("restorePurchase {}");
        assertEquals("{\"count\":0}", got("OnRestorePurchaseCallback").get(0));
    }

    @Test
    public void unknownProductAndUnpaidReturnToGameReportTheirCodes() throws Exception {
        pay("gem999", "o4");
        // An unknown product gives 13, and returning to the game while a flow is still unpaid
        // gives 998.
        assertEquals(13, new JSONObject(got("OnPaymentCallback").get(0)).getInt("errorCode"));
        pay("gem100", "o5");
        controller.pause().resume();
        assertEquals(998, new JSONObject(got("OnPaymentCallback").get(1)).getInt("errorCode"));
    }

    @Test
    public void currencyOfProductGoesToGame() throws Exception {
        unity("com.solmera.google_pay.PaymentManager GetCurrency gem100");
        assertEquals("KRW", got("OnGetCurrency").get(0));
    }

    @Test
    public void uninitEndsBillingConnection() throws Exception {
        Field instance = PaymentManager.class.getDeclaredField("mInstance");
        Field client = PaymentManager.class.getDeclaredField("mBillingClient");
        instance.setAccessible(true);
        client.setAccessible(true);
        // The billing client is read through the PaymentManager singleton's private fields.
        BillingClient billing = (BillingClient) client.get(instance.get(null));
        assertTrue(billing.isReady());
        unity("uninit {}");
        assertFalse(billing.isReady());
    }

    @Test
    public void receiptNotMatchingOrderGives20AndMissingReceiptGives19() throws Exception {
        pay("gem100", "o6");
        // The receipt is rewritten with another order id, which gives 20 and reports the paid
        // order o6.
        Files.writeString(receipt("o6").toPath(), "{\"roleId\":\"r1\",\"orderId\":\"o7\"}");
        BillingClient.completeLastFlow("GPA.6");
        JSONObject mismatch = new JSONObject(got("OnPaymentCallback").get(0));
        assertEquals(20, mismatch.getInt("errorCode"));
        assertEquals("o6", mismatch.getString("orderId"));

        // A separate product, gem200 priced 2400, is used for the missing-receipt case.
        BillingClient.addProduct("gem200", 2_400_000_000L, "KRW");
        pay("gem200", "o8");
        assertTrue(receipt("o8").delete());
        BillingClient.completeLastFlow("GPA.8");
        assertEquals(19, new JSONObject(got("OnPaymentCallback").get(1)).getInt("errorCode"));
    }

    @Test
    public void paymentJsonWithoutUrlPaysNothing() throws Exception {
        unity("payment {\"serverId\":\"s1\",\"roleId\":\"r1\",\"itemId\":\"i1\",\"object\":\"{\\\"product_id\\\":\\\"gem100\\\",\\\"order_id\\\":\\\"o9\\\"}\"}");
        assertFalse(receipt("o9").exists());
        assertTrue(got("OnPaymentCallback").isEmpty());
        // With no url, no flow was started, so completing one throws.
        assertThrows(IllegalStateException.class, () -> BillingClient.completeLastFlow("GPA.9"));
    }
}
