package com.solmera.google_signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.solmera.sdk.SdkManager;
import com.solmera.sdk.eAccountSystem;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleSignInListener implements SdkManager.EventListener {
  //RC代表request_code
  private static final int RC_SIGN_IN = 9001;

  private GoogleSignInClient mGoogleSignInClient;
  private Activity mActivity;

  public GoogleSignInListener() {
    //在绑定帐号和解绑帐号的时候兑现处理
    SdkManager.registerEvent(SdkManager.Event.LoginForBinding, this);
    SdkManager.registerEvent(SdkManager.Event.LogoutForUnbinding, this);
  }

  @Override
  protected void finalize() throws Throwable {
    super.finalize();
    SdkManager.unregisterEvent(SdkManager.Event.LoginForBinding, this);
    SdkManager.unregisterEvent(SdkManager.Event.LogoutForUnbinding, this);
  }

  @Override
  public void handleEvent(SdkManager.Event event, JSONObject jsonObject) throws JSONException {
    int accountSystem = jsonObject.getInt("accountSystem");
    //只处理google部分
    if (accountSystem != eAccountSystem.GOOGLE.GetCode()) {
      return;
    }

    switch (event) {
      case LoginForBinding:
        //登录
        signIn();
        break;
      case LogoutForUnbinding:
        //登出
        signOut();
        break;
      default:
        //没有兑现(不支持)的事件.编程时出错，抛出异常
        throw new IllegalArgumentException(event.toString());
    }
  }

  /**
   * 如果使用该方法,则使用string中的默认值,无法做到区分测试和线上
   *
   * @param activity
   */
  public void onCreate(Activity activity) {
    onCreate(activity, activity.getString(R.string.google_signIn_OAuth2_web_client_id));
  }

  /**
   * @param activity
   * @param wbid     appwbid
   */
  public void onCreate(Activity activity, String wbid) {
    this.mActivity = activity;

    SdkManager.log("client id:" + wbid);

    // Configure sign-in to request the user's ID, email address, and basic
    // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
    GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
        .requestIdToken(wbid)
        .requestEmail()
        .build();

    // Build a GoogleSignInClient with the options specified by gso.
    mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);
  }

  public void onStart() {
    // Check for existing Google Sign In account
    GoogleSignIn.getLastSignedInAccount(mActivity);
  }

  /**
   * 开始登录
   */
  private void signIn() {
    Intent signInIntent = mGoogleSignInClient.getSignInIntent();
    mActivity.startActivityForResult(signInIntent, RC_SIGN_IN);
  }

  /**
   * 开始登出
   */
  private void signOut() {
    mGoogleSignInClient.signOut()
        .addOnCompleteListener(mActivity, new OnCompleteListener<Void>() {
          @Override
          public void onComplete(Task<Void> task) {
            if (!task.isSuccessful()) {
              SdkManager.onLogoutFailed();
              return;
            }
            SdkManager.onLogoutForUnbindingSucc();
            SdkManager.log("sign out success.");
          }
        });
  }

  /**
   * 处理被Activity转派过来的结果
   *
   * @param requestCode
   * @param resultCode
   * @param data
   */
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == RC_SIGN_IN) {
      // The Task returned from this call is always completed, no need to attach
      // a listener.
      Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
      handleSignInResult(task);
    }
  }


  /**
   * 处理登录的结果.
   *
   * @param completedTask
   */
  private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
    try {
      GoogleSignInAccount account = completedTask.getResult(ApiException.class);


      SdkManager.log("id:" + account.getId());
      SdkManager.log("token:" + (account.getIdToken() != null ? "received" : "null"));


      // Signed in successfully
      SdkManager.onLoginForBindingSucc(eAccountSystem.GOOGLE, account.getId(), account.getIdToken());
    } catch (ApiException e) {
      // 获取状态码和状态描述
      int statusCode = e.getStatusCode();
      String statusMsg = GoogleSignInStatusCodes.getStatusCodeString(statusCode);
      // The ApiException status code indicates the detailed failure reason.
      // Please refer to the GoogleSignInStatusCodes class reference for more information.
      SdkManager.log("signInResult:failed code=" + statusCode + ", reason: " + statusMsg);

      if (statusCode != GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
        SdkManager.onLoginForBindingFailed(statusMsg);
      }
    }
  }

}
