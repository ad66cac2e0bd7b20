package com.lorreria.nifubufu.ads;

import android.app.Activity;
import android.app.Application;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.lorreria.common.ToastUtil;
import com.lorreria.nifubufu.FbfApp;

public class SdkHelper {

    /**
     * Without the WeChat client a toast is shown and no request is sent; the state value comes
     * back in the auth response.
     */
    public static void loginWithWeChat(Activity activity, SdkFacade.LoginCallback loginCallback) {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "com.lorreria.nifubufu";
        if (!FbfApp.getWxApi().isWXAppInstalled()) {
            ToastUtil.showLongToast(activity.getApplicationContext(), "您还未安装微信客户端");
        } else {
            FbfApp.getWxApi().sendReq(req);
        }
    }

    /**
     * Ends the whole process at once, with no Activity lifecycle callbacks.
     */
    public static void exitApp(Activity activity) {
        System.exit(0);
    }

    /**
     * Runs in FbfApp.onCreate after instance is set: creates and registers the WeChat API.
     */
    public static void init(Application application) {
        FbfApp.getWxApi();
    }

    /**
     * Starts the ads SDK once the user has agreed; it initialises once per process.
     */
    public static void preload(Activity activity) {
        AdManager.initAds(activity);
    }
}
