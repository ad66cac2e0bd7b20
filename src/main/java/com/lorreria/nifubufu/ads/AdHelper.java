/*
 * Loads a full-screen interstitial through the GroMore mediation SDK and shows it as soon as it
 * loads, reporting request, load failure, show and close events to the game through
 * AdManager.reportAdEvent. One shared instance is reached through a lazily built holder class.
 * Each event is reported with ecpm 0 and the fixed unit id and platform pangle.
 */
package com.lorreria.nifubufu.ads;

import android.app.Activity;
import android.util.Log;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAd;
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAdListener;
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdSlotInterstitialFull;

public class AdHelper {
    private static final String INTERSTITIAL_UNIT_ID = "YOUR_GROMORE_INTERSTITIAL_UNIT_ID";

    /**
     * Loads an interstitial and shows it once loaded; events go to the game as RewardAdHelper's do.
     */
    public void showAd(final Activity activity, AdCallback adCallback) {
        // A new ad object is created for every call, so two quick calls start two separate loads.
        final GMInterstitialFullAd interstitialAd = new GMInterstitialFullAd(activity, INTERSTITIAL_UNIT_ID);
        interstitialAd.loadAd(new GMAdSlotInterstitialFull.Builder().build(), new GMInterstitialFullAdLoadCallback() {
            @Override
            public void onInterstitialFullAdLoad() {
                // The show and close listener is attached only after the load succeeds, right
                // before the ad is shown.
                interstitialAd.setAdInterstitialFullListener(new GMInterstitialFullAdListener() {
                    @Override
                    public void onInterstitialFullShow() {
                        AdManager.reportAdEvent("ad_show", 0, "interstitial", INTERSTITIAL_UNIT_ID, "pangle");
                    }

                    @Override
                    public void onInterstitialFullClosed() {
                        AdManager.reportAdEvent("ad_close", 0, "interstitial", INTERSTITIAL_UNIT_ID, "pangle");
                    }
                });
                interstitialAd.showAd(activity);
            }

            @Override
            public void onInterstitialFullLoadFail(AdError adError) {
                Log.e("AdHelper", "load interstitial ad error : " + adError.code + ", " + adError.message);
                AdManager.reportAdEvent("ad_request_failed", 0, "interstitial", INTERSTITIAL_UNIT_ID, "pangle");
            }
        });
        // The request event is sent once loadAd has been issued, not when the load completes.
        AdManager.reportAdEvent("ad_request", 0, "interstitial", INTERSTITIAL_UNIT_ID, "pangle");
    }

    private static final class AdHolder {

        /**
         * Holder idiom: the instance is built on the first getInstance call, and the JVM's class
         * initialisation makes that creation thread-safe.
         */
        private static final AdHelper instance = new AdHelper();
    }

    public static final AdHelper getInstance() {
        return AdHolder.instance;
    }

    public interface AdCallback {

    }
}
