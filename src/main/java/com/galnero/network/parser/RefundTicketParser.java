/*
 * Parses the result of a refund request. The top-level "msg" is always read, and "data" supplies
 * the order number, refund number and amount as strings, plus the dates that failed.
 */
package com.galnero.network.parser;

import com.galnero.entity.RefundAmountInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RefundTicketParser extends JsonParser {

    public String orderNumber;

    public String refundNumber;

    public String msg;

    public String refundAmount;

    /**
     * Null when "fail_info_list" is missing; an empty list when it is present but empty.
     */
    public List<RefundAmountInfo.RefundFailInfo> failInfoList;

    @Override
    public void parser(JSONObject json) throws Exception {
        if (json == null || "".equals(json)) {
            return;
        }

        // Read before the data check, so the message survives a response with no "data".
        msg = json.optString("msg");
        JSONObject jsonObject = json.optJSONObject("data");
        if (jsonObject == null) {
            return;
        }
        orderNumber = jsonObject.optString("order_number");
        refundNumber = jsonObject.optString("refund_number");
        refundAmount = jsonObject.optString("refund_amount");

        JSONArray failJsonArray = jsonObject.optJSONArray("fail_info_list");
        if (failJsonArray != null) {
            failInfoList = new ArrayList<>();
            int length = failJsonArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject js = failJsonArray.optJSONObject(i);
                // A separate RefundAmountInfo is created only to act as the enclosing instance
                // that the inner RefundFailInfo needs.
                RefundAmountInfo.RefundFailInfo refundFailInfo = new RefundAmountInfo().new RefundFailInfo();
                refundFailInfo.startDate = js.optString("start_date");
                failInfoList.add(refundFailInfo);
            }
        }
    }
}
