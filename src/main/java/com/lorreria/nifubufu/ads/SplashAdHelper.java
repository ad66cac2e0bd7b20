/*
 * Loads a GroMore splash ad into the activity's splash_container view and calls
 * SplashCallback.onFinish once the splash ends by dismissal, skip, show failure, load timeout or
 * load failure. A successful load only shows the ad, and onFinish then comes from the display
 * listener. Each load stores the activity, container and ad in fields of the single shared
 * instance, and reportEvent reads the stored activity to send named events through
 * JsbBridge.onEvent. Every load also passes fixed Pangle app and slot ids as network request info
 * alongside the position id.
 */
package com.lorreria.nifubufu.ads;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.bytedance.msdk.adapter.pangle.PangleNetworkRequestInfo;
import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.UIUtils;
import com.bytedance.msdk.api.v2.GMNetworkRequestInfo;
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAd;
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAdListener;
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdSlotSplash;
import com.lorreria.common.JsbBridge;
import com.lorreria.nifubufu.R;

import java.util.HashMap;
import java.util.Map;

public class SplashAdHelper {

    private ViewGroup container;
    private GMSplashAd splashAd;
    private Activity activity;


    public void loadSplashAd(Activity activity, String adPosId, final SplashCallback splashCallback) {
        // Stored before the first reportEvent call below, because reportEvent passes this field to
        // JsbBridge.
        this.activity = activity;
        container = activity.findViewById(R.id.splash_container);
        splashAd = new GMSplashAd(activity,adPosId);
        reportEvent("AdRequest");
        // Dismiss, skip and show failure each end the splash; a click only logs and reports
        // nothing.
        splashAd.setAdSplashListener(new GMSplashAdListener() {
            @Override
            public void onAdClicked() {
                Log.e("SplashAdHelper", "==onAdClicked==");
            }

            @Override
            public void onAdDismiss() {
                Log.e("SplashAdHelper", "==onAdDismiss==");
                reportEvent("AdClose");
                if (splashCallback != null) {
                    splashCallback.onFinish();
                }
            }

            @Override
            public void onAdShow() {
                Log.e("SplashAdHelper", "==onAdShow==");
                reportEvent("AdImpression");
            }

            @Override
            public void onAdShowFail(@NonNull AdError adError) {
                Log.e("SplashAdHelper", "==onAdShowFail==" + adError);
                if (splashCallback != null) {
                    splashCallback.onFinish();
                }
            }

            @Override
            public void onAdSkip() {
                Log.e("SplashAdHelper", "==onAdSkip==");
                if (splashCallback != null) {
                    splashCallback.onFinish();
                }
            }
        });

        // The requested size is screen width by real height plus status bar height; for example, a
        // 1080-wide screen with real height 2160 and a 72-pixel status bar requests 1080 by 2232.
        GMAdSlotSplash adSlotSplash = new GMAdSlotSplash.Builder()
                .setImageAdSize(UIUtils.getScreenWidth(activity), UIUtils.getRealHeight(activity) + (int) UIUtils.getStatusBarHeight(activity))
                .build();
        GMNetworkRequestInfo networkRequestInfo = buildRequestInfo();
        splashAd.loadAd(adSlotSplash, networkRequestInfo, new GMSplashAdLoadCallback() {
            @Override
            public void onAdLoadTimeout() {
                Log.e("SplashAdHelper","==onAdLoadTimeout==");
                reportEvent("AdRequestFail");
                if (splashCallback != null) {
                    splashCallback.onFinish();
                }
            }

            @Override
            public void onSplashAdLoadFail(@NonNull AdError adError) {
                Log.e("SplashAdHelper","==onSplashAdLoadFail=="+adError);
                reportEvent("AdRequestFail");
                if (splashCallback != null) {
                    splashCallback.onFinish();
                }
            }

            @Override
            public void onSplashAdLoadSuccess() {
                Log.e("SplashAdHelper","==onSplashAdLoadSuccess==");
                reportEvent("AdRequestSuccess");
                // Shows into the container found at the start of this load; findViewById gives
                // null if the layout has no splash_container.
                splashAd.showAd(container);
            }
        });
    }


    /**
     * Holder idiom: the instance is created on the first getInstance call, and that creation is
     * thread-safe.
     */
    private static final class SplashHolder {

        private static final SplashAdHelper instance = new SplashAdHelper();
    }

    public static final SplashAdHelper getInstance() {
        return SplashHolder.instance;
    }

    public interface SplashCallback {
        void onFinish();
    }

    /**
     * Built fresh for each load, with the same fixed Pangle app and slot ids every time.
     */
    public static GMNetworkRequestInfo buildRequestInfo() {
        return new PangleNetworkRequestInfo("YOUR_PANGLE_APP_ID", "YOUR_PANGLE_SPLASH_SLOT_ID");
    }

    /**
     * Every event sends the same Name and Type pair, so events are told apart only by eventName.
     */
    private void reportEvent(String eventName) {
        Map<String,Object> map = new HashMap<>();
        map.put("Name","开屏");
        map.put("Type","SplashAd");
        JsbBridge.onEvent(activity,eventName,map);
    }
}
