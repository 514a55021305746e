/*
 * Checks the app state after MainActivity starts and after Unity's init call. The content view's
 * first child is the UnityPlayer, whose top child is a ScreenRippleView. The activity is current,
 * and init succeeds once on channel KR with googleplay payments and no SDK UI.
 */
package com.galnetra.gundambattle.kr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.solmera.sdk.ScreenRippleView;
import com.solmera.sdk.SdkManager;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;

/** Launch and init, as Android and Unity start the app. */
public class LaunchTest extends AppTestBase {

    @Test
    public void unityInitOnStartedActivityReportsSuccessOnKoreanGooglePlayChannel() throws Exception {
        UnityPlayer player = (UnityPlayer) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertSame(activity, UnityPlayer.currentActivity);
        assertTrue(player.getChildAt(player.getChildCount() - 1) instanceof ScreenRippleView);
        unity("init {}");
        assertEquals(1, got("OnInitSucc").size());
        assertEquals("KR googleplay", SdkManager.channelId + " " + SdkManager.payPlatform);
        assertFalse(SdkManager.hasUi);
    }
}
