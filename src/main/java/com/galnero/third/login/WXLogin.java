/*
 * Runs a WeChat authorization login. The constructor registers the app id with the SDK, login()
 * subscribes to EventBus and sends a SendAuth request, and onEvent turns the WXLoginEvent carrying
 * the response into a LoginResultListener callback. Because the response arrives only as that
 * posted event, login() subscribes before the request goes out.
 */
package com.galnero.third.login;

import com.galnero.GApp;
import com.galnero.event.WXLoginEvent;
import com.galnero.third.pay.wxapi.Constants;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

public class WXLogin {

    // 微信接口
    private IWXAPI wxApi;
    // 用于请求登陆请求
    private SendAuth.Req req;
    // 申请登陆请求的范围
    private static final String APP_SCOPE = "snsapi_userinfo";
    // 登陆接口监听器
    private LoginResultListener resultListener;

    public WXLogin(LoginResultListener l) {
        // Built from the application context held by GApp rather than from a caller-supplied
        // context.
        wxApi = WXAPIFactory.createWXAPI(GApp.instance().getApplicationContext(), null);
        wxApi.registerApp(Constants.NEW_APP_ID);

        resultListener = l;
    }

    /**
     * 发送授权登陆请求
     */
    public void login() {
        // The EventBus subscription lasts for one request only; onEvent removes it on the first
        // response, or login() removes it if the request is not sent.
        EventBus.getDefault().register(this);
        req = new SendAuth.Req();
        req.scope = APP_SCOPE;
        if (!wxApi.sendReq(req)) {
            EventBus.getDefault().unregister(this);
            if (resultListener != null) {
                resultListener.loginResultFailure("微信登录请求发送失败");
            }
        }
    }

    /**
     * Unregisters before handling, so any later response does not reach this instance. An ERR_OK
     * response is cast to SendAuth.Resp to read its code. Any error code other than the three
     * listed calls neither callback.
     */
    public void onEvent(WXLoginEvent event) {
        EventBus.getDefault().unregister(this);
        BaseResp baseResp = event.resp;
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK://成功
                SendAuth.Resp sendAuthResp = (SendAuth.Resp) baseResp;
                String code = sendAuthResp.code;
                if (resultListener != null) {
                    resultListener.loginResultSuccess(code);
                }
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED://拒绝授权
            case BaseResp.ErrCode.ERR_USER_CANCEL://用户取消
                if (resultListener != null) {
                    resultListener.loginResultFailure(baseResp.errStr);
                }
        }
    }
}
