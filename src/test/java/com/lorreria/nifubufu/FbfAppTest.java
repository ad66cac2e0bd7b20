/*
 * Checks what FbfApp's start does with and without stored privacy consent. Each test resets the
 * static state that start touches and builds FbfApp by hand on the application's base context. It
 * then checks the stored channel, the WeChat registration, the consent flag, a_2's provider, and
 * whether the ad SDK logged anything.
 */
package com.lorreria.nifubufu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lorreria.common.PrefsHelper;
import com.lorreria.nifubufu.ads.reward.RewardAdHelper;
import com.xuexiang.xupdate.easy.a_2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The host creating FbfApp, with and without stored consent. */
@RunWith(RobolectricTestRunner.class)
public class FbfAppTest {
    private Context base;

    @Before
    public void setUp() {
        // The real application's base context, so prefs written here are the ones FbfApp reads.
        base = RuntimeEnvironment.getApplication().getBaseContext();
        AppConfig.privacyAgreed = false;
        // Static fields survive between tests in the same JVM, so they are reset here; otherwise
        // an earlier test's start could make this one pass.
        ReflectionHelpers.setStaticField(RewardAdHelper.class, "initialized", false);
        ReflectionHelpers.setStaticField(FbfApp.class, "wxApi", null);
        ReflectionHelpers.setStaticField(a_2.class, "provider", null);
    }

    private FbfApp startApp() {
        FbfApp app = new FbfApp();
        // attachBaseContext is protected, so reflection calls it the way the system would before
        // onCreate.
        ReflectionHelpers.callInstanceMethod(app, "attachBaseContext", ClassParameter.from(Context.class, base));
        app.onCreate();
        return app;
    }

    private static boolean adsStarted() {
        // Ad start is detected by any log line under the SDK's tag rather than by a flag.
        return ShadowLog.getLogsForTag("GMMediationAdSdk").size() > 0;
    }

    @Test
    public void firstStartStoresChannelAndRegistersWeChatOnly() {
        FbfApp app = startApp();
        assertEquals(app, FbfApp.getInstance());
        assertEquals("vivo", PrefsHelper.getPref(base, "Channel", ""));
        assertNotNull(ReflectionHelpers.getStaticField(FbfApp.class, "wxApi"));
        assertFalse(AppConfig.privacyAgreed);
        assertNull(ReflectionHelpers.getStaticField(a_2.class, "provider"));
        assertFalse(adsStarted());
    }

    @Test
    public void storedConsentStartsUpdateAndAds() {
        // Written before start, so FbfApp finds consent as if the user had agreed on an earlier
        // run.
        PrefsHelper.putPref(base, "PRI_AGREE", true);
        startApp();
        assertTrue(AppConfig.privacyAgreed);
        assertNotNull(ReflectionHelpers.getStaticField(a_2.class, "provider"));
        assertNotNull(ReflectionHelpers.getStaticField(FbfApp.class, "wxApi"));
        assertTrue(adsStarted());
    }
}
