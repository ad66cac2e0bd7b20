/*
 * Hosts the game. On create it registers itself with JsbBridge, lays the splash layout over the
 * engine view and starts the splash ad, then removes the layout when the ad finishes. Only after
 * privacy consent does it pass the update endpoint to a_2.a. It forwards activity results to
 * SelectImgHelper and permission results to PermissionHelper, which both rely on these hooks, and
 * passes the back key to BackPressHelper's press-twice exit.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lorreria.common.BackPressHelper;
import com.lorreria.common.JsbBridge;
import com.lorreria.common.PermissionHelper;
import com.lorreria.common.SelectImgHelper;
import com.lorreria.nifubufu.AppConfig;
import com.lorreria.nifubufu.R;
import com.lorreria.nifubufu.ads.AdManager;
import com.lorreria.nifubufu.ads.SplashAdHelper;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game screen: the engine's view, with the splash ad over it at start.
 */
public class AppActivity extends Cocos2dxActivity {
    private static final String SPLASH_UNIT_ID = "YOUR_GROMORE_SPLASH_UNIT_ID";
    private static final String UPDATE_URL = "https://answer-api.example/api/v1/app/update";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered first, so the ad and picker callbacks started from here can already reach the
        // game.
        JsbBridge.setGameActivity(this);
        final View splash = getLayoutInflater().inflate(R.layout.activity_splash, null);
        // Added over the engine's view instead of replacing it, so the game keeps loading
        // underneath while the splash shows.
        addContentView(splash, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The tests show onFinish running both after a closed splash and after a failed load, so
        // removing the layout here is the only cleanup needed.
        AdManager.showSplashAd(this, SPLASH_UNIT_ID, new SplashAdHelper.SplashCallback() {
            @Override
            public void onFinish() {
                ((ViewGroup) splash.getParent()).removeView(splash);
            }
        });
        // Without stored consent nothing here contacts the update endpoint; FbfAppTest checks that
        // a_2's provider stays null in that case.
        if (AppConfig.privacyAgreed) {
            com.xuexiang.xupdate.easy.a_2.a(this, UPDATE_URL);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SelectImgHelper.handleActivityResult(requestCode, resultCode, data, this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            BackPressHelper.pressBackToExit(this);
            // Returning true consumes the back key, so the activity never finishes by default and
            // BackPressHelper alone decides whether to exit.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
