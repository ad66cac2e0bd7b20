/*
 * Stand-in for the GroMore / Pangle ads SDK, which no registry serves: a plain ad service that
 * lets the app's ad code run. Not the real SDK.
 */
package com.bytedance.msdk.api.v2;

import android.content.Context;
import android.util.Log;

public class GMMediationAdSdk {
    public static void initialize(Context context, GMAdConfig config) {
        // Only logs here; the real SDK initializes.
        Log.i("GMMediationAdSdk", "initialize appId=" + config.appId + " appName=" + config.appName);
    }
}
