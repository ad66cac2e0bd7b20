/*
 * Stand-in for the GroMore / Pangle ads SDK, which no registry serves: a plain ad service that
 * lets the app's ad code run. Not the real SDK.
 */
package com.bytedance.msdk.api.reward;

import java.util.HashMap;
import java.util.Map;

public class RewardItem {
    private final Map<String, Object> customData = new HashMap<>();

    public boolean rewardVerify() {
        return true;
    }

    public Map<String, Object> getCustomData() {
        return customData;
    }
}
