/*
 * Static entry points for starting the ad SDK and showing splash, interstitial and rewarded ads,
 * plus a helper that forwards ad events to the Cocos layer as JSON. Channels whose name ends in
 * live_anchor get no splash or rewarded ad, and callers are told to carry on instead. Showing and
 * loading go to the helper singletons or RewardAdHelper's static methods.
 */
package com.lorreria.nifubufu.ads;

import android.app.Activity;
import android.content.Context;

import com.lorreria.common.ChannelUtil;
import com.lorreria.common.JsbBridge;
import com.lorreria.nifubufu.ads.reward.RewardAdHelper;

import org.cocos2dx.lib.FbfCallback;
import org.json.JSONObject;

public class AdManager {

    public static void initAds(Context context) {
        RewardAdHelper.init(context);
    }

    public static void showSplashAd(final Activity activity, String adPosId, SplashAdHelper.SplashCallback splashCallback) {
        // The live_anchor channel skips ads
        if (ChannelUtil.getChannel(activity).endsWith("live_anchor")) {
            // The splash then finishes at once.
            splashCallback.onFinish();
            return;
        }
        SplashAdHelper.getInstance().loadSplashAd(activity, adPosId, splashCallback);
    }

    public static void showInterstitial(final Activity activity, AdHelper.AdCallback adCallback) {
        AdHelper.getInstance().showAd(activity, adCallback);
    }

    public static void showRewardAd(final Activity activity, String adPosId, FbfCallback adCallback) {
        if (ChannelUtil.getChannel(activity).endsWith("live_anchor")) {
            // Code 6 is the code RewardAdHelper sends for a verified reward, so this channel gets
            // the reward without an ad being shown.
            adCallback.callback(6, "", null);
            return;
        }
        RewardAdHelper.loadRewardAd(activity, adPosId, adCallback);
    }

    /**
     * Builds {"cmd":"AD_EVENT","msg":{event, ecpm, adType, adId, adPlatform}} and sends it through
     * JsbBridge.formatJson and toCocos; any Throwable, including one from the bridge, is caught
     * and dropped so it never reaches the ad callback that called this.
     */
    public static void reportAdEvent(String eventName, double ecpm, String adType, String adId, String adPlatform) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("cmd", "AD_EVENT");

            JSONObject msg = new JSONObject();
            msg.put("event", eventName);
            msg.put("ecpm", ecpm);
            msg.put("adType", adType);
            msg.put("adId", adId);
            msg.put("adPlatform", adPlatform);

            jsonObject.put("msg", msg);

            JsbBridge.toCocos(JsbBridge.formatJson(jsonObject.toString()));
        } catch (Throwable e) {
        }
    }
}
