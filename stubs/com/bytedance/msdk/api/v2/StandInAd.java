/*
 * Stand-in for the GroMore / Pangle ads SDK, which no registry serves: a plain ad service that
 * lets the app's ad code run. Not the real SDK.
 */
package com.bytedance.msdk.api.v2;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.msdk.api.AdError;

/**
 * What the ad kinds share: a load that answers later on the main thread, and a placeholder view
 * that a tap ends.
 */
public class StandInAd {
    public interface LoadResult {
        void loaded();

        void failed(AdError error);
    }

    /** Answers on the main thread: fails for an empty unit id, else fills. */
    public static void load(final String unitId, final LoadResult result) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(unitId)) {
                    result.failed(new AdError(40001, "empty ad unit id"));
                } else {
                    result.loaded();
                }
            }
        });
    }

    /** Puts a placeholder with a word into parent; a tap removes it and runs onEnd. */
    public static View show(final ViewGroup parent, String word, final Runnable onEnd) {
        final TextView view = new TextView(parent.getContext());
        view.setText(word);
        view.setTextColor(Color.WHITE);
        view.setTextSize(32);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.rgb(0x30, 0x5A, 0xC8));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parent.removeView(view);
                onEnd.run();
            }
        });
        parent.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    public static ViewGroup overlayOf(Activity activity) {
        return activity.findViewById(android.R.id.content);
    }
}
