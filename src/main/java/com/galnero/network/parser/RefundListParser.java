/*
 * Parses a list of refund applications. Each element of "data.refund_order_list" becomes a
 * RefundOrderInfo with every field kept as a string. Its "refund_sub_order_list" entries become
 * RefundSubOrder inner objects bound to that order.
 */
package com.galnero.network.parser;

import com.galnero.entity.RefundOrderInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 退款申请列表解析类
 */
public class RefundListParser extends JsonParser {

    /**
     * A new list is built on each call where the key is present, even if the array is empty.
     */
    public List<RefundOrderInfo> refundOrderList;

    /**
     * Reused as the loop variable. Each iteration assigns a fresh object before filling it, so the
     * entries in the list are distinct.
     */
    private RefundOrderInfo refundOrderInfo;


    @Override
    public void parser(JSONObject json) throws Exception {
        if (json == null || "".equals(json)) {
            return;
        }
        JSONObject jsonObject = json.optJSONObject("data");
        if (jsonObject == null) {
            return;
        }

        JSONArray jsonArray = jsonObject.optJSONArray("refund_order_list");
        if (jsonArray != null) {
            refundOrderList = new ArrayList<>();
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                refundOrderInfo = new RefundOrderInfo();
                JSONObject object = jsonArray.optJSONObject(i);
                // optString gives "" for missing keys. Values such as price, amount and status are
                // stored as text.
                refundOrderInfo.refundOrderNumber = object.optString("refund_order_number");
                refundOrderInfo.createTime = object.optString("create_time");
                refundOrderInfo.itemNum = object.optString("item_num");
                refundOrderInfo.price = object.optString("price");
                refundOrderInfo.refundAmount = object.optString("refund_amount");
                refundOrderInfo.status = object.optString("status");
                refundOrderInfo.customApproveTime = object.optString("custom_approve_time");
                refundOrderInfo.financeApproveTime = object.optString("finance_approve_time");
                refundOrderInfo.applyRefundTime = object.optString("apply_refund_time");
                refundOrderInfo.refundResultTime = object.optString("refund_result_time");
                refundOrderInfo.payType = object.optString("pay_type");

                // The sub-order list is created for every order, but it is attached only when
                // "refund_sub_order_list" is present; otherwise the order keeps its default.
                ArrayList<RefundOrderInfo.RefundSubOrder> refundSubOrderList = new ArrayList<RefundOrderInfo.RefundSubOrder>();
                JSONArray subOrderJsonArr = object.optJSONArray("refund_sub_order_list");
                if (subOrderJsonArr != null) {
                    int subOrderLeng = subOrderJsonArr.length();
                    for (int j = 0; j < subOrderLeng; j++) {
                        JSONObject subObject = subOrderJsonArr.optJSONObject(j);
                        String startDate = subObject.optString("start_date");
                        String sub_order_number = subObject.optString("sub_order_number");
                        // Created on the current order, so each sub-order's enclosing instance is
                        // the order that lists it.
                        RefundOrderInfo.RefundSubOrder refundSubOrder = refundOrderInfo.new RefundSubOrder();
                        refundSubOrder.startDate = startDate;
                        refundSubOrder.subOrderNumber = sub_order_number;
                        refundSubOrderList.add(refundSubOrder);
                    }
                    refundOrderInfo.refundSubOrderList = refundSubOrderList;
                }
                refundOrderList.add(refundOrderInfo);
            }
        }

    }
}
