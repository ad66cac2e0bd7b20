/*
 * Application subclass that starts third-party services when the process starts, gating the update
 * and ad SDKs on a stored privacy-consent flag. attachBaseContext reads the flag first,
 * registering the update configuration and setting AppConfig.privacyAgreed. onCreate then records
 * the singleton instance, pre-initialises analytics with the install channel, creates the WeChat
 * API through SdkFacade, and starts ads when consent is stored. The WeChat API is built lazily
 * from getInstance(), so it depends on instance already being set.
 */
package com.lorreria.nifubufu;

import android.app.Application;
import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.commonsdk.UMConfigure;
import com.lorreria.common.ChannelUtil;
import com.lorreria.common.PrefsHelper;
import com.lorreria.nifubufu.ads.AdManager;
import com.lorreria.nifubufu.ads.SdkFacade;
import com.lorreria.nifubufu.update.UpdateConfigProvider;

public class FbfApp extends Application {
    private static FbfApp instance;
    private static IWXAPI wxApi;

    public static FbfApp getInstance() {
        return instance;
    }

    public static IWXAPI getWxApi() {
        if (wxApi == null) {
            FbfApp.initWxApi();
        }
        return wxApi;
    }

    private void initXUpdate() {
        com.xuexiang.xupdate.easy.a_2.a(new UpdateConfigProvider());
    }

    private static void initWxApi() {
        wxApi = WXAPIFactory.createWXAPI(FbfApp.getInstance(), "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    @Override
    protected void attachBaseContext(Context base) {
        // This runs before onCreate, so consent is read through the base context passed in and
        // instance is still unset here.
        boolean pri = (boolean) PrefsHelper.getPref(base, "PRI_AGREE", false);
        if (pri) {
            initXUpdate();
            AppConfig.privacyAgreed = true;
        }
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before SdkFacade.initSdk, which builds the WeChat API from getInstance().
        instance = this;
        UMConfigure.preInit(this, "YOUR_UMENG_APP_KEY", ChannelUtil.getChannel(instance));
        SdkFacade.initSdk(instance);
        boolean pri = (boolean) PrefsHelper.getPref(getApplicationContext(), "PRI_AGREE", false);
        if(pri){
            AdManager.initAds(this);
        }
    }


}
