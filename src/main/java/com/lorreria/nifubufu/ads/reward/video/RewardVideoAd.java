/*
 * Wraps one rewarded video ad. The constructor hands the activity and load callback to a
 * RewardAdLoader and starts loading the given unit right away. Later calls show or query whatever
 * ad that loader holds.
 */
package com.lorreria.nifubufu.ads.reward.video;

import android.app.Activity;

import com.bytedance.msdk.api.v2.ad.reward.GMRewardedAdListener;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardedAdLoadCallback;

/**
 * 激励视频类
 */
public class RewardVideoAd {
    private RewardAdLoader adLoader;

    public RewardVideoAd(Activity activity,String unitId,int orientation,GMRewardedAdLoadCallback loadCallback){
        adLoader = new RewardAdLoader(activity, loadCallback);
        adLoader.load(unitId,orientation);
    }

    /**
     * 显示广告
     */
    public void showAd(Activity activity, GMRewardedAdListener rewardAdListener, GMRewardedAdListener playAgainListener){
        // Does nothing if loading has not yet produced an ad. Both listeners are attached before
        // showRewardAd so that events from this showing reach them.
        if (adLoader != null && adLoader.getRewardAd() != null){
            adLoader.getRewardAd().setRewardAdListener(rewardAdListener);
            adLoader.getRewardAd().setRewardPlayAgainListener(playAgainListener);
            adLoader.getRewardAd().showRewardAd(activity);
        }
    }

    public boolean isAdReady(){
        return adLoader.getRewardAd() != null && adLoader.getRewardAd().isReady();
    }
}
