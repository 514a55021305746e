package com.galnetra.gundambattle.kr;

import static org.junit.Assert.assertEquals;

import com.solmera.sdk.SdkManager;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** SdkManager's own callbacks, gates, utilities and event bus. */
public class SdkManagerTest extends AppTestBase {

    private static void sendGatedCallbacks() {
        SdkManager.onPaymentCallback("{}");
        SdkManager.onRestorePurchaseCallback("{}");
        SdkManager.onShareFinished(2, 0);
        SdkManager.onYybPaySucc("u", "o", "z");
    }

    @Test
    public void initGateHoldsPaymentRestoreShareAndYybCallbacksUntilInit() throws Exception {
        sendGatedCallbacks();
        assertEquals(0, ShadowLog.getLogsForTag(UnityPlayer.TAG).size());
        unity("init {}");
        sendGatedCallbacks();
        assertEquals(1, got("OnPaymentCallback").size() * got("OnRestorePurchaseCallback").size()
                * got("OnShareFinished").size() * got("OnYybPaySucc").size());
    }
}
