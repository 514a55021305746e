package com.solmera.sdk;

public final class R {
  private R() {
  }

  public static final class string {
    private string() {
    }

    public static int android_auto_update_download_progress = 2131623983;
    public static int exit_dialog_cancel = 2131624026;
    public static int exit_dialog_message = 2131624027;
    public static int exit_dialog_ok = 2131624028;
    public static int exit_dialog_title = 2131624029;
    public static int init_sdk_cancel = 2131624036;
    public static int init_sdk_message = 2131624037;
    public static int init_sdk_ok = 2131624038;
    public static int init_sdk_title = 2131624039;
    public static int notify_description = 2131624049;
  }

  public static final class xml {
    private xml() {
    }

    public static int gundam_sdk_file_paths = 2131820547;
    public static int network_security_config = 2131820548;
  }
}
