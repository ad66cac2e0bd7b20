/*
 * Static facade that forwards SDK start, ad preload, WeChat login and app exit to SdkHelper, so
 * callers depend on this one class.
 */
package com.lorreria.nifubufu.ads;

import android.app.Activity;
import android.app.Application;

public class SdkFacade {

    public interface LoginCallback {

    }

    public static void initSdk(Application application) {
        SdkHelper.init(application);
    }

    public static void prepare(Activity activity) {
        SdkHelper.preload(activity);
    }

    public static void login(Activity activity, LoginCallback loginCallback) {
        SdkHelper.loginWithWeChat(activity, loginCallback);
    }

    public static void exitApp(Activity activity) {
        SdkHelper.exitApp(activity);
    }
}
