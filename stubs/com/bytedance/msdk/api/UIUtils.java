/*
 * Stand-in for the GroMore / Pangle ads SDK, which no registry serves: a plain ad service that
 * lets the app's ad code run. Not the real SDK.
 */
package com.bytedance.msdk.api;

import android.content.Context;
import android.content.res.Resources;

public class UIUtils {
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getRealHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static float getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimension(id) : 0;
    }
}
