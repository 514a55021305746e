/*
 * Drives account binding and sharing through Unity-style calls. It then plays each screen the SDK
 * starts for a result by answering it through Robolectric's activity shadow, and reads the
 * messages the game received. Account system 4 goes through the Google sign-in screen, and 2 goes
 * through the Facebook login and share screens. The tests pin which results produce success,
 * failure or no message at all. They also pin how a Facebook token carries across restartApp,
 * which resets the SDK's statics but not AccessToken.
 */
package com.galnetra.gundambattle.kr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Google and Facebook binding, Facebook sharing. */
public class BindingTest extends AppTestBase {

    /**
     * Runs before every test, so each binding or share call meets an initialized SDK.
     */
    @Before
    public void init() throws Exception {
        unity("init {}");
    }

    /** Plays the screen that the last call opened: answers it with code and data. */
    private IntentForResult answer(int code, Intent data) {
        // Takes the screen off the shadow's queue, so later checks see only newer screens. If the
        // last call opened no screen, this is null and the next line fails.
        IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(screen.intent, code, data);
        return screen;
    }

    private void facebookLogin() {
        // The extras carry user id f1 and token ft, which the tests then expect to see as
        // accountId and token.
        answer(Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_USER_ID, "f1").putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "ft"));
    }

    private String share(int code, Intent data) throws Exception {
        // Writes a real 4x4 PNG, because sharing a path with no file opens no screen (see the last
        // test).
        File image = new File(activity.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        unity("share {\"accountSystem\":2,\"imagePath\":\"" + image + "\"}");
        assertEquals(ShareDialog.ACTION_SHARE, answer(code, data).intent.getAction());
        List<String> shares = got("OnShareFinished");
        // Takes the newest OnShareFinished message, so repeated shares in one test each read their
        // own result.
        return fields(shares.get(shares.size() - 1));
    }

    @Test
    public void googleSignInScreenResultBindsAccount() throws Exception {
        unity("loginForBinding {\"accountSystem\":4}");
        // A successful result carries account id g1 and token gt, and the test expects exactly
        // these in the success message.
        IntentForResult screen = answer(Activity.RESULT_OK,
                new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT_ID, "g1").putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "gt"));
        assertEquals(9001, screen.requestCode);
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, screen.intent.getAction());
        assertEquals("{accountId=g1, accountSystem=4, token=gt}", fields(got("OnLoginForBindingSucc").get(0)));
        // Answering the sign-in screen must not start any further screen.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void googleFailureReportsStatusTextAndCancelReportsNothing() throws Exception {
        unity("loginForBinding {\"accountSystem\":4}");
        // A status code on a RESULT_OK answer still counts as failure. The cancelled answer on the
        // next line must add no failure message, so the count stays at one.
        answer(Activity.RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_STATUS_CODE, 12500));
        unity("loginForBinding {\"accountSystem\":4}");
        answer(Activity.RESULT_CANCELED, new Intent().putExtra(GoogleSignIn.EXTRA_STATUS_CODE, 12501));
        assertEquals(1, got("OnLoginForBindingFailed").size());
        assertEquals("{\"reason\":\"SIGN_IN_FAILED\"}", got("OnLoginForBindingFailed").get(0));
    }

    @Test
    public void googleUnbindingSignsOut() throws Exception {
        unity("logoutForUnbinding {\"accountSystem\":4}");
        assertEquals(1, got("OnLogoutForUnbindingSucc").size());
    }

    @Test
    public void facebookLoginBindsAndItsTokenSkipsTheScreenInTheNextSession() throws Exception {
        unity("loginForBinding {\"accountSystem\":2}");
        facebookLogin();
        // The login answer completes binding without opening a second screen.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals("{accountId=f1, accountSystem=2, token=ft}", fields(got("OnLoginForBindingSucc").get(0)));

        // restartApp leaves the Facebook access token in place, so the second bind succeeds with
        // no screen, giving two successes.
        restartApp();
        unity("loginForBinding {\"accountSystem\":2}");
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(2, got("OnLoginForBindingSucc").size());
    }

    @Test
    public void facebookCancelAndErrorReportFailure() throws Exception {
        unity("loginForBinding {\"accountSystem\":2}");
        answer(Activity.RESULT_CANCELED, null);
        unity("loginForBinding {\"accountSystem\":2}");
        answer(Activity.RESULT_OK, new Intent().putExtra(CallbackManagerImpl.EXTRA_ERROR, "No network"));
        assertEquals("{\"reason\":\"Login cancel!\"}", got("OnLoginForBindingFailed").get(0));
        assertTrue(got("OnLoginForBindingFailed").get(1).contains("No network"));
    }

    @Test
    public void facebookBindingAfterUnbindingOpensLoginScreen() throws Exception {
        unity("loginForBinding {\"accountSystem\":2}");
        facebookLogin();
        restartApp();
        // Unbinding clears the token. Binding then opens the login screen, and still opens it
        // after another restart, so only the first bind ever succeeds.
        unity("logoutForUnbinding {\"accountSystem\":2}");
        unity("loginForBinding {\"accountSystem\":2}");
        assertEquals(LoginManager.ACTION_LOGIN, answer(Activity.RESULT_CANCELED, null).intent.getAction());
        restartApp();
        unity("loginForBinding {\"accountSystem\":2}");
        assertEquals(LoginManager.ACTION_LOGIN, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        assertEquals(1, got("OnLoginForBindingSucc").size());
    }

    @Test
    public void facebookShareReportsSuccessCancelAndErrorCodes() throws Exception {
        // Result codes are 0 for success, 1 for cancel and 999 for an error, each tagged with
        // platform 2.
        assertEquals("{platform=2, result=0}", share(Activity.RESULT_OK, null));
        assertEquals("{platform=2, result=1}", share(Activity.RESULT_CANCELED, null));
        assertEquals("{platform=2, result=999}", share(Activity.RESULT_OK, new Intent().putExtra(CallbackManagerImpl.EXTRA_ERROR, "x")));
    }

    @Test
    public void shareWithoutFileOrForOtherAccountSystemOpensNothing() throws Exception {
        // Both a missing image file and account system 4 leave the screen queue empty.
        unity("share {\"accountSystem\":2,\"imagePath\":\"/no/such.png\"}");
        unity("share {\"accountSystem\":4,\"imagePath\":\"/no/such.png\"}");
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
