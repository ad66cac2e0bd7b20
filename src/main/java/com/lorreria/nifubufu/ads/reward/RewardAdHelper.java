/*
 * Starts the GroMore mediation SDK once and loads rewarded videos that play as soon as they are
 * cached. SDK events become numbered status codes on the game's FbfCallback and ad events sent
 * through AdManager. Each loadRewardAd call replaces the shared callback, listener and ad, so an
 * earlier ad still in progress reports to the newest callback. The codes are 0 for load start, 1
 * loaded, 2 cached, 3 shown, 5 completed, 6 reward verified and 7 closed, with -1, 4, 8, 9 and 10
 * for load failure, show failure, click, skip and video error.
 */
package com.lorreria.nifubufu.ads.reward;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.v2.GMAdConfig;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardedAdListener;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardedAdLoadCallback;
import com.umeng.umzid.R;
import com.lorreria.nifubufu.ads.AdManager;
import com.lorreria.nifubufu.ads.reward.video.RewardVideoAd;

import org.cocos2dx.lib.FbfCallback;

public class RewardAdHelper {

    private static RewardVideoAd rewardVideoAd;
    private static GMRewardedAdListener rewardListener;
    private static FbfCallback callback;
    /**
     * Set after the first initialize call, so later init calls from FbfApp or SdkHelper.preload do
     * nothing.
     */
    private static boolean initialized;

    private static GMAdConfig buildConfig(Context context) {
        return new GMAdConfig.Builder()
                .setAppId("YOUR_PANGLE_APP_ID")
                .setAppName(context.getString(R.string.app_name))
                .setDebug(false)
                .build();
    }


    public static void init(Context context) {
        if (!initialized) {
            GMMediationAdSdk.initialize(context, buildConfig(context));
            initialized = true;
        }
    }

    public static void loadRewardAd(final Activity activity,final String adPosId,FbfCallback adCallback) {
        // Replaces any callback from an earlier load; every listener below reads this static
        // field, not adCallback.
        RewardAdHelper.callback = adCallback;
        rewardListener = new GMRewardedAdListener() {

            // Set by a passed reward verification and cleared on each show, so it reflects only the
            // current showing.
            private RewardItem rewardItem;

            @Override
            public void onRewardVerify(RewardItem rewardItem) {
                Log.d("GMAdHelper", "onRewardVerify" + rewardItem.getCustomData());
                // Only a passed verification is kept; a failed one leaves the field as it was.
                if (rewardItem.rewardVerify()) {
                    this.rewardItem = rewardItem;
                }
            }

            @Override
            public void onVideoError() {
                Log.d("GMAdHelper", "onVideoError");
                if (callback != null) {
                    callback.callback(10, "rewarded video error", null);
                }
            }

            @Override
            public void onSkippedVideo() {
                if (callback != null) {
                    callback.callback(9, "rewarded skip", null);
                }
            }

            @Override
            public void onRewardedAdShow() {
                Log.d("GMAdHelper", "onRewardedAdShow");
                this.rewardItem = null;
                if (callback != null) {
                    callback.callback(3, "rewarded show", null);
                    // The adType string sent for every rewarded event is the literal reword_video.
                    AdManager.reportAdEvent("ad_show", 0, "reword_video", adPosId, "pangle");
                }
            }

            @Override
            public void onRewardClick() {
                Log.d("GMAdHelper", "onRewardClick");
                if (callback != null) {
                    callback.callback(8, "rewarded click", null);
                    double ecpm = 0;
                    // ecpm stays 0 unless the verified reward's custom data holds a non-empty ecpm
                    // string, such as "12.5", which gives 12.5; because the reward is cleared on
                    // show, a click before verification reports 0.
                    if (rewardItem != null && rewardItem.getCustomData() != null
                            && !TextUtils.isEmpty((String) rewardItem.getCustomData().get("ecpm"))) {
                        ecpm = Double.parseDouble((String) rewardItem.getCustomData().get("ecpm"));
                    }
                    AdManager.reportAdEvent("ad_click", ecpm, "reword_video", adPosId, "pangle");
                }
            }

            @Override
            public void onRewardedAdShowFail(AdError adError) {
                // A null error ends the handler without logging or notifying the game.
                if (adError == null) return;
                Log.d("GMAdHelper", "onRewardedAdShowFail, errCode: " + adError.code + ", errMsg: " + adError.message);
                if (callback != null) {
                    callback.callback(4, "rewarded show error..." + adError, null);
                }
            }

            @Override
            public void onVideoComplete() {
                Log.d("GMAdHelper", "onVideoComplete");
                if (callback != null) {
                    callback.callback(5, "rewarded video complete", null);
                }
            }

            @Override
            public void onRewardedAdClosed() {
                Log.d("GMAdHelper", "onRewardedAdClosed");

                if (callback != null) {
                    // Code 6 is sent before 7, so the game learns of the reward before the close;
                    // with no verified reward only 7 is sent.
                    if (rewardItem != null) {
                        callback.callback(6, "rewarded verify", null);
                    }
                    callback.callback(7, "rewarded close", null);

                    double ecpm = 0;
                    if (rewardItem != null && rewardItem.getCustomData() != null
                            && !TextUtils.isEmpty((String) rewardItem.getCustomData().get("ecpm"))) {
                        ecpm = Double.parseDouble((String) rewardItem.getCustomData().get("ecpm"));
                    }
                    AdManager.reportAdEvent("ad_close", ecpm, "reword_video", adPosId, "pangle");
                }
            }
        };
        rewardVideoAd = new RewardVideoAd(activity, adPosId, 1, new GMRewardedAdLoadCallback() {
            @Override
            public void onRewardVideoAdLoad() {
                Log.e("GMAdHelper", "load RewardVideo ad success !");
                if (callback != null) {
                    callback.callback(1, "load success", null);
                    // A successful load reports ad_full; the ad is not shown until the cache
                    // callback.
                    AdManager.reportAdEvent("ad_full", 0, "reword_video", adPosId, "pangle");

                }
            }

            @Override
            public void onRewardVideoCached() {
                Log.d("GMAdHelper", "onRewardVideoCached....缓存成功");
                if (callback != null) {
                    callback.callback(2, "cache success", null);
                }
                // Show the ad as soon as it is cached
                if (rewardVideoAd != null && rewardVideoAd.isAdReady()) {
                    rewardVideoAd.showAd(activity, rewardListener, null);
                }
            }

            @Override
            public void onRewardVideoLoadFail(AdError adError) {
                Log.e("GMAdHelper", "load RewardVideo ad error : " + adError.code + ", " + adError.message);
                if (callback != null) {
                    callback.callback(-1, "load fail..." + adError, null);
                    AdManager.reportAdEvent("ad_request_failed", 0, "reword_video", adPosId, "pangle");
                }
            }
        });
        // With a null adCallback no status codes and no ad events are sent, since every
        // reportAdEvent in this class is inside a null check, but a cached ad is still shown.
        if (RewardAdHelper.callback != null) {
            RewardAdHelper.callback.callback(0, "start load", null);
            AdManager.reportAdEvent("ad_request", 0, "reword_video", adPosId, "pangle");

        }
    }

}
