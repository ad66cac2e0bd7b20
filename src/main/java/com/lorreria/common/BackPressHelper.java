package com.lorreria.common;

import android.app.Activity;

import com.lorreria.nifubufu.ads.SdkFacade;

import java.util.Timer;
import java.util.TimerTask;

public class BackPressHelper {
    private static volatile boolean exitPending = false;

    public static void pressBackToExit(Activity activity) {
        handleBackPress(activity, 2000, null);
    }

    /**
     * A first press sets a static flag shared by all activities, and a Timer clears it after
     * expDeltaTime ms. A second press before then runs onSecondPress or exits. Each first press
     * starts a new Timer thread, which ends after its task.
     */
    public static void handleBackPress(Activity activity, long expDeltaTime, BackPressCallback callback) {
        if (!exitPending) {
            exitPending = true;
            if (callback != null) {
                callback.onFirstPress();
            } else {
                ToastUtil.showLongToast(activity, "再按一次退出程序");
            }
            Timer timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    exitPending = false;
                    timer.cancel();
                }
            };
            timer.schedule(task, expDeltaTime);
        } else {
            if (callback != null) {
                callback.onSecondPress();
            } else {
                SdkFacade.exitApp(activity);
            }
        }
    }
    public interface BackPressCallback {
        void onFirstPress();

        void onSecondPress();
    }
}
