/*
 * Receives callbacks from the WeChat SDK. onCreate and onNewIntent pass the incoming intent to the
 * shared IWXAPI, which dispatches to onReq or onResp on this activity. onResp shows a toast for
 * the error code plus per-type details, and for a login response it forwards the auth code to the
 * Cocos side through JsbBridge. Both callbacks finish the activity, so it lives only for one
 * exchange.
 */
package com.lorreria.nifubufu.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessView;
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessWebview;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.lorreria.common.JsbBridge;
import com.lorreria.nifubufu.AppConfig;
import com.lorreria.nifubufu.FbfApp;
import com.lorreria.nifubufu.R;
import com.lorreria.nifubufu.ui.BaseActivity;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    private IWXAPI api;

    // IWXAPI 是第三方app和微信通信的openapi接口
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The API instance comes from FbfApp, so it must be created there before WeChat launches
        // this activity. Exceptions from handleIntent here are only printed.
        api = FbfApp.getWxApi();
        try {
            api.handleIntent(getIntent(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the new intent instead of the one the
        // activity started with.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        // Only the get-message and show-message request types are handled. The show-message branch
        // casts req to ShowMessageFromWX.Req, which relies on the type code matching the class.
        switch (req.getType()) {
            case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
                handleDefaultReq();
                break;
            case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
                ShowMessageFromWX.Req showReq = (ShowMessageFromWX.Req) req;
                logMediaInfo(showReq);
                break;
            default:
                break;
        }
        // Finishing after every request, handled or not, keeps this invisible relay activity off
        // the back stack.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        String result;

        // Codes other than success, cancel, auth denied and unsupported all fall through to the
        // unknown-error string.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                result = getString(R.string.wx_errcode_success);
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = getString(R.string.wx_errcode_cancel);
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = getString(R.string.wx_errcode_deny);
                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                result = getString(R.string.wx_errcode_unsupported);
                break;
            default:
                result = getString(R.string.wx_errcode_unknown);
                break;
        }
        // The toast is skipped if the chosen resource string is empty.
        if (!TextUtils.isEmpty(result)) {
            Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
        }

        // Each block below casts resp to the subclass matching its type code and shows a long
        // toast of that response's fields. The type checks do not overlap, so at most one block
        // runs.
        if (resp.getType() == ConstantsAPI.COMMAND_SUBSCRIBE_MESSAGE) {
            SubscribeMessage.Resp subscribeMsgResp = (SubscribeMessage.Resp) resp;
            String text = String.format("openid=%s\ntemplate_id=%s\nscene=%d\naction=%s\nreserved=%s",
                    subscribeMsgResp.openId, subscribeMsgResp.templateID,
                    subscribeMsgResp.scene, subscribeMsgResp.action, subscribeMsgResp.reserved);
            Toast.makeText(this, text, Toast.LENGTH_LONG).show();
        }

        if (resp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            WXLaunchMiniProgram.Resp launchMiniProgramResp = (WXLaunchMiniProgram.Resp) resp;
            String text = String.format("openid=%s\nextMsg=%s\nerrStr=%s", launchMiniProgramResp.openId,
                    launchMiniProgramResp.extMsg, launchMiniProgramResp.errStr);
            Toast.makeText(this, text, Toast.LENGTH_LONG).show();
        }

        if (resp.getType() == ConstantsAPI.COMMAND_OPEN_BUSINESS_VIEW) {
            WXOpenBusinessView.Resp openBusinessViewResp = (WXOpenBusinessView.Resp) resp;
            String text = String.format("openid=%s\nextMsg=%s\nerrStr=%s\nbusinessType=%s", openBusinessViewResp.openId,
                    openBusinessViewResp.extMsg, openBusinessViewResp.errStr, openBusinessViewResp.businessType);
            Toast.makeText(this, text, Toast.LENGTH_LONG).show();
        }

        if (resp.getType() == ConstantsAPI.COMMAND_OPEN_BUSINESS_WEBVIEW) {
            WXOpenBusinessWebview.Resp openBusinessWebviewResp = (WXOpenBusinessWebview.Resp) resp;
            // The value labelled "ret" is the response's errCode.
            String text = String.format("businessType=%d\nresultInfo=%s\nret=%d",
                    openBusinessWebviewResp.businessType, openBusinessWebviewResp.resultInfo, openBusinessWebviewResp.errCode);
            Toast.makeText(this, text, Toast.LENGTH_LONG).show();
        }
        // For a login (SendAuth) response the code is kept in AppConfig.message and also passed to
        // JsbBridge.loginCallbackCocos. This runs for any errCode, so a cancelled login still
        // forwards whatever code the response holds.
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            SendAuth.Resp authResp = (SendAuth.Resp) resp;
            AppConfig.message = authResp.code;
            JsbBridge.loginCallbackCocos(AppConfig.message);
        }

        // The activity closes after every response, once its toasts are queued.
        finish();
    }

    // 微信发送请求到第三方应用时，会回调到该方法
    private void handleDefaultReq() {

    }

    // 拼接微信展示消息的媒体信息，结果未被使用
    private void logMediaInfo(ShowMessageFromWX.Req showReq) {
        WXMediaMessage msg = showReq.message;
        // The cast requires the message's media object to be a WXAppExtendObject; any other type
        // throws ClassCastException.
        WXAppExtendObject obj = (WXAppExtendObject) msg.mediaObject;

        StringBuffer msgBuilder = new StringBuffer();
        msgBuilder.append("description: ");
        msgBuilder.append(msg.description);
        msgBuilder.append("\n");
        msgBuilder.append("extInfo: ");
        msgBuilder.append(obj.extInfo);
        msgBuilder.append("\n");
        msgBuilder.append("filePath: ");
        msgBuilder.append(obj.filePath);
    }
}
