package com.solmera.sdk;

import android.app.Activity;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class AppUtils {

    /**
     * The Google advertising id, or "" when Google Play services cannot give one.
     */
    public static String getGaid(Activity activity) {
        try {
            return AdvertisingIdClient.getAdvertisingIdInfo(activity).getId();
        } catch (Exception e) {
            SdkManager.log("getGaid failed: " + e);
            return "";
        }
    }
}
