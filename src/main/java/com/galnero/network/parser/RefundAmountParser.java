/*
 * Parses a refund amount query. The top-level "msg" is kept even when "data" is missing, and
 * "data" yields a RefundAmountInfo holding the amount and the dates that failed.
 */
package com.galnero.network.parser;

import com.galnero.entity.RefundAmountInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RefundAmountParser extends JsonParser {

    public String msg;

    public RefundAmountInfo info;

    private List<RefundAmountInfo.RefundFailInfo> failInfoList;

    @Override
    public void parser(JSONObject json) throws Exception {
        if (json == null || "".equals(json)) {
            return;
        }

        JSONObject jsonObject = json.optJSONObject("data");
        // Read before the data check, so the message is still available for responses that carry
        // no data.
        msg = json.optString("msg");
        if (jsonObject == null) {
            return;
        }

        info = new RefundAmountInfo();
        // With no default, optDouble gives NaN when "refund_amount" is absent.
        info.refundAmount = jsonObject.optDouble("refund_amount");
        JSONArray failJsonArray = jsonObject.optJSONArray("fail_info_list");
        if (failJsonArray != null) {
            failInfoList = new ArrayList<>();
            int length = failJsonArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject js = failJsonArray.optJSONObject(i);
                // RefundFailInfo is an inner class, so a separate RefundAmountInfo is created just
                // to serve as its enclosing instance.
                RefundAmountInfo.RefundFailInfo refundFailInfo = new RefundAmountInfo().new RefundFailInfo();
                refundFailInfo.startDate = js.optString("start_date");
                failInfoList.add(refundFailInfo);
            }
            // Attached only when "fail_info_list" is an array; otherwise info.failInfoList keeps
            // its default.
            info.failInfoList = failInfoList;
        }
    }
}
