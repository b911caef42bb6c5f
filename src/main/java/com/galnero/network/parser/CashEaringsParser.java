/*
 * Reads a cash earnings log from data.log_list into a list of CashEarningsInfo records, one per
 * array entry. Each record gets the entry's id, money, status, text fields, type and creation time
 * as given.
 */
package com.galnero.network.parser;

import com.galnero.entity.CashEarningsInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CashEaringsParser extends JsonParser{
    /**
     * Stays null, not empty, when data is missing or log_list is absent or has no entries, so
     * callers must check for null.
     */
    public List<CashEarningsInfo> cashEarningsInfoList;
    @Override
    public void parser(JSONObject json) throws Exception {
        if(json == null || "".equals(json)){
            return;
        }

        JSONObject jsonObject = json.optJSONObject("data");

        if(jsonObject == null){
            return;
        }
        JSONArray logArray = jsonObject.optJSONArray("log_list");

        if(logArray == null || logArray.length() <= 0){
            return;
        }
        cashEarningsInfoList = new ArrayList<>();
        for(int i = 0 ; i < logArray.length() ; i ++){
            JSONObject item = logArray.optJSONObject(i);
            CashEarningsInfo cashEarningsInfo = new CashEarningsInfo();
            // Numeric fields default to 0 and text fields to "" when a key is absent.
            cashEarningsInfo.id = item.optInt("id");
            cashEarningsInfo.money = item.optInt("money");
            cashEarningsInfo.status = item.optInt("status");
            cashEarningsInfo.description = item.optString("description");
            cashEarningsInfo.remark = item.optString("remark");
            cashEarningsInfo.type = item.optInt("type");
            cashEarningsInfo.craateTime = item.optString("create_time");
            cashEarningsInfoList.add(cashEarningsInfo);
        }
    }
}
