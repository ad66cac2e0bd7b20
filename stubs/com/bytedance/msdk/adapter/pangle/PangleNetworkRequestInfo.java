/*
 * Stand-in for the GroMore / Pangle ads SDK, which no registry serves: a plain ad service that
 * lets the app's ad code run. Not the real SDK.
 */
package com.bytedance.msdk.adapter.pangle;

import com.bytedance.msdk.api.v2.GMNetworkRequestInfo;

public class PangleNetworkRequestInfo extends GMNetworkRequestInfo {
    public PangleNetworkRequestInfo(String appId, String slotId) {
        super(appId, slotId);
    }
}
