package com.solmera.google_signin;

public final class R {
  private R() {
  }

  public static final class string {
    private string() {
    }

    public static int google_signIn_OAuth2_test_web_client_id = 2131624034;
    public static int google_signIn_OAuth2_web_client_id = 2131624035;
  }
}
