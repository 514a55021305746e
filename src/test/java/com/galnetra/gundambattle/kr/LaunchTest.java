package com.galnetra.gundambattle.kr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.solmera.sdk.SdkManager;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;

public class LaunchTest extends AppTestBase {

    @Test
    public void unityInitOnStartedActivityReportsSuccessOnKoreanGooglePlayChannel() throws Exception {
        assertSame(activity, UnityPlayer.currentActivity);
        unity("init {}");
        assertEquals(1, got("OnInitSucc").size());
        assertEquals("KR", SdkManager.channelId);
        assertEquals("googleplay", SdkManager.payPlatform);
    }
}
