/*
 * Stand-in for the GroMore / Pangle ads SDK, which no registry serves: a plain ad service that
 * lets the app's ad code run. Not the real SDK.
 */
package com.bytedance.msdk.api.v2.ad.interstitialFull;

import android.app.Activity;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.StandInAd;
import com.bytedance.msdk.api.v2.slot.GMAdSlotInterstitialFull;

public class GMInterstitialFullAd {
    private final String unitId;
    private GMInterstitialFullAdListener listener;

    public GMInterstitialFullAd(Activity activity, String unitId) {
        this.unitId = unitId;
    }

    public void loadAd(GMAdSlotInterstitialFull slot, final GMInterstitialFullAdLoadCallback callback) {
        StandInAd.load(unitId, new StandInAd.LoadResult() {
            @Override
            public void loaded() {
                callback.onInterstitialFullAdLoad();
            }

            @Override
            public void failed(AdError error) {
                callback.onInterstitialFullLoadFail(error);
            }
        });
    }

    public void setAdInterstitialFullListener(GMInterstitialFullAdListener listener) {
        this.listener = listener;
    }

    /** A tap on the placeholder closes the ad. */
    public void showAd(Activity activity) {
        StandInAd.show(StandInAd.overlayOf(activity), "插屏广告", new Runnable() {
            @Override
            public void run() {
                listener.onInterstitialFullClosed();
            }
        });
        listener.onInterstitialFullShow();
    }
}
