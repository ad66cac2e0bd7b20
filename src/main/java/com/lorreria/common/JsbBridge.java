/*
 * Connects the game's JavaScript to native services: ads, image picking and the camera, analytics,
 * login and the device id. JavaScript calls the public static methods, and those that touch the UI
 * move onto the activity's UI thread. Results go back through answer, which wraps a code and a
 * message in a JSON command, escapes it with formatJson and hands it to toCocos to be evaluated on
 * the GL thread. gameActivity is shared by every method and must be set by setGameActivity before
 * any other method runs. loginCallback holds the one pending login until loginCallbackCocos
 * answers it.
 */
package com.lorreria.common;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.lorreria.nifubufu.AppConfig;
import com.lorreria.nifubufu.ads.AdManager;
import com.lorreria.nifubufu.ads.SdkFacade;
import com.lorreria.nifubufu.update.DeviceInfo;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.cocos2dx.lib.FbfCallback;
import org.json.JSONObject;

import java.util.Map;

/**
 * Where the game's JavaScript calls Java (public static methods, found by reflection) and where
 * Java answers it: toCocos runs the game's global onNativeMessage with a JSON string.
 */
public class JsbBridge {
    /**
     * Set from the game activity's onCreate. Every UI hop, GL hop and device id read goes through
     * it, so it must be set before any other method here is called.
     */
    private static Cocos2dxActivity gameActivity;
    private static FbfCallback loginCallback;

    public static void setGameActivity(Cocos2dxActivity activity) {
        gameActivity = activity;
    }

    public static void toCocos(final String json) {
        // The JavaScript is evaluated on the GL thread rather than on the caller's thread, so
        // callbacks that arrive on UI or worker threads can all use this method.
        gameActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // json is pasted between single quotes unchanged, so it must already be escaped by
                // formatJson; for example {"m":"it's"} is sent as
                // onNativeMessage('{"m":"it\'s"}').
                Cocos2dxJavascriptJavaBridge.evalString("onNativeMessage('" + json + "')");
            }
        });
    }

    /**
     * Escapes json so that it stands inside a single-quoted JavaScript string literal.
     */
    public static String formatJson(String json) {
        // Backslashes are doubled first, so the backslashes added before quotes are not doubled
        // again. For example a'b\c becomes a\'b\\c. In the reverse order, a' would end as a\\' and
        // the quote would close the literal.
        return json.replace("\\", "\\\\").replace("'", "\\'");
    }

    public static void onEvent(Context context, String name, Map<String, Object> map) {
        MobclickAgent.onEventObject(context, name, map);
    }

    public static void initUmSdk(Context context) {
        UMConfigure.init(context, "YOUR_UMENG_APP_KEY", ChannelUtil.getChannel(context),
                UMConfigure.DEVICE_TYPE_PHONE, "");
    }

    public static void login(Activity activity, FbfCallback callback) {
        // Only the latest callback is kept, so a second login made before the code arrives
        // replaces the first.
        loginCallback = callback;
        SdkFacade.login(activity, null);
    }

    /**
     * A null or empty code answers -1 with an empty message. Any other code answers 0 with the
     * code as msg. If login never ran, nothing happens.
     */
    public static void loginCallbackCocos(String code) {
        if (loginCallback == null) {
            return;
        }
        if (TextUtils.isEmpty(code)) {
            loginCallback.callback(-1, "", null);
        } else {
            loginCallback.callback(0, code, null);
        }
    }

    /**
     * A callback that sends {"cmd": cmd, "msg": {"code": code, "msg": msg}} to the game.
     */
    private static FbfCallback answer(final String cmd) {
        return new FbfCallback() {
            @Override
            public void callback(int code, String msg, Map<String, Object> data) {
                try {
                    JSONObject body = new JSONObject();
                    body.put("code", code);
                    body.put("msg", msg);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("cmd", cmd);
                    jsonObject.put("msg", body);
                    // Escaped here because toCocos puts the string into a quoted literal as it is.
                    toCocos(formatJson(jsonObject.toString()));
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        };
    }

    public static void showRewardAd(final String adPosId) {
        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Every result the ad reports is forwarded to the game as a REWARD_AD message; the
                // tests expect codes such as 0, 1, 2, 3 and then 5, 6, 7 in that order.
                AdManager.showRewardAd(gameActivity, adPosId, answer("REWARD_AD"));
            }
        });
    }

    public static void showInterstitial() {
        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // No callback is passed, so interstitial results are never sent as commands from
                // here.
                AdManager.showInterstitial(gameActivity, null);
            }
        });
    }

    public static void pickImage() {
        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SelectImgHelper.requestPickImage(gameActivity, answer("PICK_IMAGE"));
            }
        });
    }

    public static void takePhoto() {
        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SelectImgHelper.requestCamera(gameActivity, answer("TAKE_PHOTO"));
            }
        });
    }

    public static void setLabel(String label) {
        // Stored in a static field of AppConfig. The image tests expect the label inside the path
        // the upload returns, and expect -1 when it is null.
        AppConfig.label = label;
    }

    public static String getDeviceId() {
        // Read through the game activity; the tests expect an empty string until the ids are
        // cached.
        return DeviceInfo.getDeviceId(gameActivity);
    }
}
