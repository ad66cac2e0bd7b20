/*
 * Loads one GroMore reward ad. load creates a new GMRewardAd for a unit id and an orientation and
 * starts loading it with the callback given at construction. getRewardAd returns the ad created
 * last.
 */
package com.lorreria.nifubufu.ads.reward.video;

import android.app.Activity;

import com.bytedance.msdk.api.v2.ad.reward.GMRewardAd;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardedAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdSlotRewardVideo;

/**
 * Loads one GroMore reward ad and keeps it.
 */
public class RewardAdLoader {
    private final Activity activity;
    private final GMRewardedAdLoadCallback loadCallback;
    private GMRewardAd rewardAd;

    public RewardAdLoader(Activity activity, GMRewardedAdLoadCallback loadCallback) {
        this.activity = activity;
        this.loadCallback = loadCallback;
    }

    public void load(String unitId, int orientation) {
        // Each load replaces the previous ad object, so getRewardAd returns the newest one, even
        // before its load completes.
        rewardAd = new GMRewardAd(activity, unitId);
        GMAdSlotRewardVideo adSlot = new GMAdSlotRewardVideo.Builder()
                .setOrientation(orientation)
                .build();
        rewardAd.loadAd(adSlot, loadCallback);
    }

    public GMRewardAd getRewardAd() {
        return rewardAd;
    }
}
