/*
 * Stand-in for the Cocos engine (org.cocos2dx.lib), an engine that is not rebuilt here: it lets
 * the game screen open. There is no JavaScript engine; scripts are only logged.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    public static final String TAG = "Cocos2dxJavascriptJavaBridge";

    /** Writes the script to the log, as there is nothing here to run it. */
    public static void evalString(String script) {
        Log.i(TAG, script);
    }
}
