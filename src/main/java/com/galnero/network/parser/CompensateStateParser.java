/*
 * Builds a CompensateState from "data": status, its description, the real amount and a reject
 * reason. It also maps the "opt_info" array into OptInfo records, each holding a time and a
 * detail, in array order. Missing scalar keys fall back to 0 or "".
 */
package com.galnero.network.parser;

import com.galnero.entity.CompensateState;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CompensateStateParser extends JsonParser{

    public CompensateState compensateState;

    @Override
    public void parser(JSONObject json) throws Exception {
        if(json != null && !"".equals(json)){
            JSONObject jsonObject = json.optJSONObject("data");
            if(jsonObject != null){
                int status = jsonObject.optInt("status");
                String statusDesc = jsonObject.optString("status_desc");
                // The real amount is kept as a string, not converted to a number.
                String realAmout = jsonObject.optString("real_amount");
                String rejectReason = jsonObject.optString("reject_reason");
                compensateState = new CompensateState();
                compensateState.setStatus(status);
                compensateState.setStatusDetail(statusDesc);
                compensateState.setRealAmount(realAmout);
                compensateState.setRejectReason(rejectReason);
                JSONArray jonArray = jsonObject.optJSONArray("opt_info");
                // setOptInfoList is called only for a non-empty array; otherwise the list stays at
                // CompensateState's own default.
                if(jonArray != null && jonArray.length() > 0){
                    ArrayList<CompensateState.OptInfo> arrayList = new ArrayList<CompensateState.OptInfo>();
                    JSONObject itemJson = null;
                    long optTime = 0;
                    String optDetail = null;
                    CompensateState.OptInfo optInfo = null;

                    for(int i = 0; i < jonArray.length(); ++i){
                        itemJson = jonArray.optJSONObject(i);

                        // Read as a long, 0 when missing, with no unit conversion here.
                        optTime = itemJson.optLong("opt_time");
                        optDetail = itemJson.optString("opt_detail");

                        // OptInfo is an inner class, so each record is bound to the
                        // compensateState created above.
                        optInfo = compensateState.new OptInfo();
                        optInfo.setOptTime(optTime);
                        optInfo.setOptDetail(optDetail);

                        arrayList.add(optInfo);
                    }
                    compensateState.setOptInfoList(arrayList);
                }
            }
        }
    }
}
