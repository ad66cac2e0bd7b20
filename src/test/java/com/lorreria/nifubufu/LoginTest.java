/*
 * Drives the login flow under Robolectric: each test builds fresh activities, clicks views, and
 * reads the outcome from toasts, started intents, logs and stored prefs. WeChat answers never come
 * from WeChat itself. A test builds a WXEntryActivity, hands it a response or request object
 * directly, then checks that it finishes and what the login screen did next. Stored consent
 * (PRI_AGREE) and the channel pref are written before an activity is built, since the tests expect
 * them to steer the screen from its creation.
 */
package com.lorreria.nifubufu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorreria.common.PrefsHelper;
import com.lorreria.nifubufu.ads.reward.RewardAdHelper;
import com.lorreria.nifubufu.ui.LoginActivity;
import com.lorreria.nifubufu.ui.WebViewActivity;
import com.lorreria.nifubufu.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessView;
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessWebview;
import com.tencent.mm.opensdk.modelmsg.GetMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The login screen, its pages, WeChat login and WeChat's replies. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // initialized is static, so without this reset a value left by an earlier test in the same
        // JVM could carry over into the GMMediationAdSdk log checks.
        ReflectionHelpers.setStaticField(RewardAdHelper.class, "initialized", false);
    }

    private LoginActivity login(Intent intent) {
        // setup() takes the activity through create, start and resume, so its views are ready; a
        // null intent gives the default launch.
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    private static WXEntryActivity wxEntry() {
        // A new instance for each reply, since each one finishes after answering.
        return Robolectric.buildActivity(WXEntryActivity.class).setup().get();
    }

    @Test
    public void privacyDialogAndAgreementPanel() {
        LoginActivity activity = login(null);
        View privacy = activity.findViewById(R.id.privacy_layout);
        View panel = activity.findViewById(R.id.agreement_panel);
        assertEquals(View.VISIBLE, privacy.getVisibility());
        // Agreeing hides the dialog and starts the ad SDK, seen through its log, but consent is
        // not stored yet; the WeChat login test shows PRI_AGREE is written only after a successful
        // login.
        activity.findViewById(R.id.agree).performClick();
        assertEquals(View.GONE, privacy.getVisibility());
        assertFalse(ShadowLog.getLogsForTag("GMMediationAdSdk").isEmpty());
        assertFalse((Boolean) PrefsHelper.getPref(app, "PRI_AGREE", false));

        // Both buttons must close the panel, which is reopened from the agreement link on each
        // round.
        for (int closer : new int[]{R.id.close, R.id.disagree}) {
            activity.findViewById(R.id.agreement).performClick();
            assertEquals(View.VISIBLE, panel.getVisibility());
            activity.findViewById(closer).performClick();
            assertEquals(View.GONE, panel.getVisibility());
        }
        ExitTrap.assertExits(() -> activity.findViewById(R.id.exit_app).performClick());
    }

    @Test
    public void linksOpenTheirPages() {
        LoginActivity activity = login(null);
        String terms = "https://legal.example/terms-of-service.html";
        String privacy = "https://legal.example/privacy-policy.html";
        // Each text view holds a terms link and then a privacy link, so the expected URLs
        // alternate and i runs across both views.
        String[] expected = {terms, privacy, terms, privacy};
        int i = 0;
        for (int textId : new int[]{R.id.agreement_text, R.id.privacy_text}) {
            TextView text = activity.findViewById(textId);
            Spanned spanned = (Spanned) text.getText();
            for (ClickableSpan span : spanned.getSpans(0, spanned.length(), ClickableSpan.class)) {
                String linkText = spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)).toString();
                // Even positions must be the terms label and odd ones the privacy label, which
                // also ties each label to its URL.
                assertEquals(i % 2 == 0 ? "《用户协议》" : "《隐私政策》", linkText);
                span.onClick(text);
                // Clicking a span only starts an activity; the WebViewActivity is then built from
                // that intent to see which URL it really loads.
                Intent opened = shadowOf(activity).getNextStartedActivity();
                assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
                WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, opened).setup().get();
                WebView webView = page.findViewById(R.id.rwebview);
                assertEquals(expected[i++], shadowOf(webView).getLastLoadedUrl());
                page.findViewById(R.id.rwebback).performClick();
                assertTrue(page.isFinishing());
            }
        }
        // Exactly four links were clicked, so the loop cannot pass by finding no spans.
        assertEquals(4, i);
    }

    @Test
    public void weChatLoginMovesOnToTheGame() {
        LoginActivity activity = login(null);
        // With the checkbox unticked, the button only shows the reminder toast and the screen
        // stays.
        activity.findViewById(R.id.btlogin).performClick();
        assertEquals("请先阅读并勾选同意协议", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        ((CheckBox) activity.findViewById(R.id.check)).setChecked(true);
        activity.findViewById(R.id.btlogin).performClick();
        // Posted work runs only when the main looper idles; Robolectric's package manager has no
        // WeChat installed, so the not-installed toast appears.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());

        SendAuth.Resp cancelled = new SendAuth.Resp();
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        // A cancelled auth reply finishes the entry screen, shows the cancel text and leaves the
        // login screen running with nothing started.
        WXEntryActivity entry = wxEntry();
        entry.onResp(cancelled);
        assertTrue(entry.isFinishing());
        assertEquals(app.getString(R.string.wx_errcode_cancel), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        SendAuth.Resp reply = new SendAuth.Resp();
        reply.errCode = BaseResp.ErrCode.ERR_OK;
        reply.code = "wx-code-1";
        // A successful reply passes its code to AppConfig.message, stores consent and starts the
        // game without data, after which the login screen finishes.
        wxEntry().onResp(reply);
        assertEquals(app.getString(R.string.wx_errcode_success), ShadowToast.getTextOfLatestToast());
        assertEquals("wx-code-1", AppConfig.message);
        assertTrue((Boolean) PrefsHelper.getPref(app, "PRI_AGREE", false));
        Intent game = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), game.getComponent().getClassName());
        assertNull(game.getData());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void returningUserGoesStraightToTheGameWithTheDeeplink() {
        // With consent already stored, the login screen does not wait for a tap and starts the
        // game at once.
        PrefsHelper.putPref(app, "PRI_AGREE", true);
        // A link in the scheme the app accepts; its data must reach the game, while the otherapp
        // link below is dropped.
        Uri deeplink = Uri.parse("YOUR_WECHAT_APP_ID://open?room=7");
        LoginActivity activity = login(new Intent(Intent.ACTION_VIEW, deeplink));
        Intent game = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), game.getComponent().getClassName());
        assertEquals(deeplink, game.getData());
        // Masking checks that both flags are set and allows any others.
        int cleared = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(cleared, game.getFlags() & cleared);
        assertTrue(activity.isFinishing());
        // The ad SDK also starts on this path, without the agree tap.
        assertFalse(ShadowLog.getLogsForTag("GMMediationAdSdk").isEmpty());

        Activity other = login(new Intent(Intent.ACTION_VIEW, Uri.parse("otherapp://open")));
        assertNull(shadowOf(other).getNextStartedActivity().getData());
    }

    @Test
    public void xiaomiChannelShowsItsLogo() {
        // The pref is set before login() builds the activity, which is when the test expects the
        // logo to be picked.
        PrefsHelper.putPref(app, "Channel", "xiaomi");
        ImageView button = login(null).findViewById(R.id.btlogin);
        // getCreatedFromResId tells which drawable resource the button's image came from.
        assertEquals(R.drawable.xiaomi, shadowOf(button.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void weChatRepliesAndRequestsToastAndFinish() {
        // codes[i] pairs with texts[i]: each error code must produce its own toast text and finish
        // the screen.
        int[] codes = {BaseResp.ErrCode.ERR_OK, BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_AUTH_DENIED,
                BaseResp.ErrCode.ERR_UNSUPPORT, BaseResp.ErrCode.ERR_COMM};
        int[] texts = {R.string.wx_errcode_success, R.string.wx_errcode_cancel, R.string.wx_errcode_deny,
                R.string.wx_errcode_unsupported, R.string.wx_errcode_unknown};
        for (int i = 0; i < codes.length; i++) {
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = codes[i];
            WXEntryActivity entry = wxEntry();
            entry.onResp(resp);
            assertEquals(app.getString(texts[i]), ShadowToast.getTextOfLatestToast());
            assertTrue(entry.isFinishing());
        }

        // For non-auth responses the toast must include the listed fields as name=value lines, one
        // per line where a response has two.
        SubscribeMessage.Resp subscribe = new SubscribeMessage.Resp();
        subscribe.openId = "o1";
        subscribe.templateID = "t1";
        subscribe.scene = 3;
        WXLaunchMiniProgram.Resp mini = new WXLaunchMiniProgram.Resp();
        mini.extMsg = "ext";
        WXOpenBusinessView.Resp view = new WXOpenBusinessView.Resp();
        view.businessType = "biz";
        WXOpenBusinessWebview.Resp webview = new WXOpenBusinessWebview.Resp();
        webview.businessType = 5;
        webview.resultInfo = "info";
        BaseResp[] replies = {subscribe, mini, view, webview};
        String[] parts = {"template_id=t1\nscene=3", "extMsg=ext", "businessType=biz", "businessType=5\nresultInfo=info"};
        for (int i = 0; i < replies.length; i++) {
            WXEntryActivity entry = wxEntry();
            entry.onResp(replies[i]);
            assertTrue(ShadowToast.getTextOfLatestToast().contains(parts[i]));
            assertTrue(entry.isFinishing());
        }

        // Requests from WeChat, with or without a message, only have to finish the entry screen.
        ShowMessageFromWX.Req show = new ShowMessageFromWX.Req();
        show.message = new WXMediaMessage(new WXAppExtendObject("ext", "/sdcard/a"));
        for (com.tencent.mm.opensdk.modelbase.BaseReq req : new com.tencent.mm.opensdk.modelbase.BaseReq[]{
                new GetMessageFromWX.Req(), show}) {
            WXEntryActivity entry = wxEntry();
            entry.onReq(req);
            assertTrue(entry.isFinishing());
        }
    }
}
