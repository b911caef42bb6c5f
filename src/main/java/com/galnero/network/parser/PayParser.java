/*
 * Base parser for payment replies. It reads "data.pay_order_info" into a PayOrderInfo holding
 * ali_notify_url, wx_prepay_id, fenqile_url, the alipay_params text and a nested wx_params object.
 * Subclasses call this first through super.parser, then read their own fields from the same "data"
 * object. optWXParams is static, so other code can convert a wx_params object without a parser
 * instance.
 */
package com.galnero.network.parser;

import com.galnero.entity.PayOrderInfo;
import com.galnero.entity.WXParams;

import org.json.JSONObject;

public class PayParser extends JsonParser {
    /**
     * Stays null when the reply has no pay_order_info object.
     */
    public PayOrderInfo payOrderInfo;

    @Override
    public void parser(JSONObject json) throws Exception {
        if (json != null && !"".equals(json)){
            final JSONObject jsonObject = json.optJSONObject("data");
            JSONObject payOrderObject = jsonObject.optJSONObject("pay_order_info");
            if (payOrderObject != null){
                payOrderInfo = new PayOrderInfo();
                payOrderInfo.aliNotifyUrl = payOrderObject.optString("ali_notify_url");
                payOrderInfo.wxPrepayId = payOrderObject.optString("wx_prepay_id");
                payOrderInfo.fenqileUrl = payOrderObject.optString("fenqile_url");
                payOrderInfo.aliPayParams = payOrderObject.optString("alipay_params");
                JSONObject wxParamsObject = payOrderObject.optJSONObject("wx_params");
                payOrderInfo.wxParams = optWXParams(wxParamsObject);
            }
        }
    }

    /**
     * Returns null for a null argument. Otherwise it returns a WXParams with seven fields copied
     * as strings, including time_stamp, and absent keys become "".
     */
    public static  WXParams optWXParams(JSONObject wxParamsObject) {
        WXParams wxParams = null;
        if (wxParamsObject != null){
            wxParams = new WXParams();
            wxParams.prePayID = wxParamsObject.optString("prepay_id");
            wxParams.appId = wxParamsObject.optString("appid");
            wxParams.nonce = wxParamsObject.optString("nonce_str");
            wxParams.sign = wxParamsObject.optString("sign");
            wxParams.signType = wxParamsObject.optString("sign_type");
            wxParams.partnerId = wxParamsObject.optString("partner_id");
            wxParams.timeStamp = wxParamsObject.optString("time_stamp");
        }

        return wxParams;
    }
}
