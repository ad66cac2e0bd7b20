/*
 * Returns the stored channel; on the first call it writes a fixed default so that later reads find
 * that value.
 */
package com.lorreria.common;

import android.content.Context;

public class ChannelUtil {

    public static String getChannel(Context context) {
        if (!PrefsHelper.containsPref(context, "Channel")) {
            PrefsHelper.putPref(context, "Channel", "vivo");
        }
        return (String) PrefsHelper.getPref(context, "Channel", "vivo");
    }
}
