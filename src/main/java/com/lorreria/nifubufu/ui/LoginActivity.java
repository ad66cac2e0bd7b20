/*
 * Gate screen shown before the game's main AppActivity. On creation it checks the stored PRI_AGREE
 * flag: if set, it skips the UI and goes straight to startMainActivity; otherwise it inflates the
 * login layout, wires the buttons to onClick and builds two texts with tappable terms and privacy
 * links that open WebViewActivity. A tap on the login image runs JsbBridge.login only once the
 * agreement checkbox is ticked. A success code leads to startMainActivity, which saves the flag,
 * prepares the SDKs, launches AppActivity and finishes this screen.
 */
package com.lorreria.nifubufu.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lorreria.common.ChannelUtil;
import com.lorreria.common.JsbBridge;
import com.lorreria.common.PrefsHelper;
import com.lorreria.common.ToastUtil;
import com.lorreria.nifubufu.AppConfig;
import com.lorreria.nifubufu.R;
import com.lorreria.nifubufu.ads.SdkFacade;

import java.util.Map;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.FbfCallback;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private TextView termsText, privacyText;
    private CheckBox agreeCheckBox;
    private RelativeLayout agreementPanel;
    private ImageView logoImage;
    /**
     * Set to this in onCreate; the anonymous span and callback classes use it to build intents and
     * toasts.
     */
    private Context context;

    /**
     * Saving PRI_AGREE first means later launches take the shortcut in onCreate and skip this
     * screen's layout. Both SDK setups run before AppActivity starts.
     */
    private void startMainActivity() {
        PrefsHelper.putPref(getApplicationContext(), "PRI_AGREE", true);

        JsbBridge.initUmSdk(context);
        SdkFacade.prepare(this);

        Uri deeplink = getIntent().getData();
        Intent intent = new Intent(context, AppActivity.class);
        // Only an incoming URI whose scheme contains the literal string is forwarded. The new-task
        // and clear-task flags make AppActivity the root of a fresh task for that link; other
        // launches start AppActivity with no data or flags.
        if (deeplink != null && deeplink.getScheme().contains("YOUR_WECHAT_APP_ID")) {
            intent.setData(deeplink);
            Log.e("JS", "==============has deeplink==========");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        startActivity(intent);
        // Passing 0, 0 turns off the transition animation. finish then removes this screen, so
        // back from AppActivity does not return here.
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Every finish, including the one in startMainActivity, also drops the exit animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btlogin:
                // Login is refused with a toast until the checkbox is ticked.
                if (!agreeCheckBox.isChecked()) {
                    ToastUtil.showShortToast(context, "请先阅读并勾选同意协议");
                    return;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JsbBridge.login(LoginActivity.this, new FbfCallback() {
                            @Override
                            public void callback(int i, String message, Map<String, Object> data) {
                                // Any nonzero code from the login bridge is ignored and the user
                                // stays on this screen; only code 0 continues.
                                if (i != 0) {
                                    return;
                                }
                                startMainActivity();
                            }
                        });

                    }
                });
                break;
            // The agreement panel is shown here and hidden again by either close or disagree.
            // These cases only toggle visibility and change no stored state.
            case R.id.agreement:
                agreementPanel.setVisibility(View.VISIBLE);
                break;
            case R.id.close:
            case R.id.disagree:
                agreementPanel.setVisibility(View.GONE);
                break;
            case R.id.agree:
                // Accepting hides the privacy layout and prepares the SDKs, but does not set
                // PRI_AGREE; that is only saved in startMainActivity after a successful login.
                findViewById(R.id.privacy_layout).setVisibility(View.GONE);
                SdkFacade.prepare(this);
                break;
            case R.id.exit_app:
                SdkFacade.exitApp(this);
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Resets these shared AppConfig values each time this screen is created, before either
        // branch below runs.
        AppConfig.config = null;
        AppConfig.message = "";

        // Defaults to false, so when no value is stored the login layout is shown.
        Boolean agreePri = (Boolean) PrefsHelper.getPref(context.getApplicationContext(), "PRI_AGREE", false);
        if (agreePri) {
            // No content view is set on this path, because startMainActivity finishes the activity
            // right away.
            startMainActivity();
        } else {
            setContentView(R.layout.activity_login);
            initViews();
        }
    }

    private void initViews() {
        termsText = findViewById(R.id.agreement_text);
        privacyText = findViewById(R.id.privacy_text);
        agreeCheckBox = findViewById(R.id.check);
        agreementPanel = findViewById(R.id.agreement_panel);

        // The btlogin view is an image that acts as the login button; its drawable may be replaced
        // per channel below.
        logoImage = findViewById(R.id.btlogin);
        // Checks whether the channel ChannelUtil returns for this build ends with the literal name.
        if (ChannelUtil.getChannel(context).endsWith("xiaomi") ||
                ChannelUtil.getChannel(context).endsWith("douyin_live")) {
            logoImage.setImageResource(R.drawable.xiaomi);
        }
        logoImage.setOnClickListener(this);

        findViewById(R.id.agreement).setOnClickListener(this);
        findViewById(R.id.close).setOnClickListener(this);
        findViewById(R.id.disagree).setOnClickListener(this);
        findViewById(R.id.agree).setOnClickListener(this);
        findViewById(R.id.exit_app).setOnClickListener(this);

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append("已阅读并同意《用户协议》和《隐私政策》");

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("url", "https://legal.example/terms-of-service.html");
                startActivity(intent);
            }
        };
        // Offsets are computed from the text itself: "已阅读并同意" is 6 chars and 《用户协议》 is 6 more, so
        // the span runs from 6 to 12 and covers the title including its brackets.
        spannableStringBuilder.setSpan(clickableSpan, 6, "已阅读并同意《用户协议》".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // This UnderlineSpan subclass draws no underline: it only sets the text color to #FF7100
        // and turns underline off for the range.
        UnderlineSpan underlineSpan = new UnderlineSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(Color.parseColor("#FF7100"));
                ds.setUnderlineText(false);
            }
        };
        spannableStringBuilder.setSpan(underlineSpan, 6, "已阅读并同意《用户协议》".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("url", "https://legal.example/privacy-policy.html");
                startActivity(intent);
            }
        };
        // start is 13, the length up to and including 和, and end is 13 + 6 = 19, so this span
        // covers 《隐私政策》 at the end of the string.
        int start = "已阅读并同意《用户协议》和".length();
        int end = start + "《隐私政策》".length();
        spannableStringBuilder.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new UnderlineSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(Color.parseColor("#FF7100"));
                ds.setUnderlineText(false);
            }
        }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        termsText.setText(spannableStringBuilder);
        // LinkMovementMethod is needed for the ClickableSpans to receive taps; without it the text
        // is only styled.
        termsText.setMovementMethod(LinkMovementMethod.getInstance());
        termsText.setText(spannableStringBuilder);


        SpannableStringBuilder privacySpan = new SpannableStringBuilder();

        String privacyText = "欢迎来到你服不服\n" +
                "我们非常重视您的隐私和个人信息保护。在您使用你服不服App的过程中，我们会对您的部分个人信息进行收集和使用。\n" +
                "1.在您同意APP隐私政策后，我们将进行集成SDK的初始化工作，会收集您的设备信息、网络信息、IP、IMSI、IMEI、设备序列号、MAC地址、Android ID、传感器以保障App功能的正常使用、数据正常统计和安全风控。\n" +
                "2.未经您的同意，我们不会从第三方获取、共享或对外提供您的信息。\n" +
                "3.您可以访问、更正、删除您的个人信息，我们也将提供注销、投诉方式。\n" +
                "您可以阅读完整版《用户协议》和《隐私政策》来了解详细信息。\n\n";

        privacySpan.append(privacyText);

        ClickableSpan tvClickSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("url", "https://legal.example/terms-of-service.html");
                startActivity(intent);
            }
        };

        // Unlike the first text, these offsets are fixed numbers into privacyText rather than
        // computed from substrings, so any edit to the wording moves what they cover, and setSpan
        // throws if an end exceeds the text length.
        int startIndex = 253;
        int endIndex = 259;
        privacySpan.setSpan(tvClickSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        privacySpan.setSpan(new UnderlineSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(Color.parseColor("#FF7100"));
                ds.setUnderlineText(false);
            }
        }, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tvClickSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("url", "https://legal.example/privacy-policy.html");
                startActivity(intent);
            }
        };

        startIndex = 260;
        endIndex = 266;
        privacySpan.setSpan(tvClickSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        privacySpan.setSpan(new UnderlineSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(Color.parseColor("#FF7100"));
                ds.setUnderlineText(false);
            }
        }, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The explicit this. is needed because the local String privacyText shadows the field
        // here.
        this.privacyText.setText(privacySpan);
        this.privacyText.setMovementMethod(LinkMovementMethod.getInstance());
        this.privacyText.setText(privacySpan);
    }
}
