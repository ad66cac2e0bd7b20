package com.lorreria.nifubufu.ads;

import android.app.Activity;

public class AdHelper {

    public void showAd(final Activity activity, AdCallback adCallback) {

    }

    /**
     * Holder class defers creation to the first getInstance call; class initialization yields
     * exactly one instance.
     */
    private static final class AdHolder {

        private static final AdHelper instance = new AdHelper();
    }

    public static final AdHelper getInstance() {
        return AdHolder.instance;
    }

    public interface AdCallback {

    }
}
