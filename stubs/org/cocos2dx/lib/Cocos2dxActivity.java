/*
 * Stand-in for the Cocos engine (org.cocos2dx.lib), an engine that is not rebuilt here: it lets
 * the game screen open. There is no JavaScript engine; scripts are only logged.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

public class Cocos2dxActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A blank view replaces the engine's GL surface view; nothing renders.
        View gameView = new View(this);
        gameView.setBackgroundColor(Color.rgb(0x22, 0x22, 0x33));
        setContentView(gameView);
    }

    /** There is no GL thread here: the work runs on the main thread. */
    public void runOnGLThread(Runnable runnable) {
        runOnUiThread(runnable);
    }
}
