/*
 * Reads a paged product listing out of a JSON response. The paging counters under "data" go into
 * three int fields, and each element of "data.rows" becomes a PlayProductInfo whose nested
 * "labels" become ProductLabel objects. Callers read the public fields after parser returns. A
 * missing "data" leaves every field at its prior value. A missing or empty "rows" leaves
 * productInfoList unset, but the counters are still filled.
 */
package com.galnero.network.parser;

import com.galnero.entity.PlayProductInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlayProductParser extends JsonParser {

    /**
     * Set only when "rows" has at least one element. Each such call builds a new list, so earlier
     * results are replaced rather than added to.
     */
    public List<PlayProductInfo> productInfoList;

    /**
     * Paging values are read with optInt, so an absent or non-numeric key gives 0.
     */
    public int total_count;
    public int cur_page_index;
    public int page_size;

    @Override
    public void parser(JSONObject json) throws Exception {
        if (json == null || "".equals(json)) {
            return;
        }
        JSONObject jsonObject = json.optJSONObject("data");
        if (jsonObject == null) {
            return;
        }
        // The counters are read before the rows check, so they are set even when the page has no
        // rows.
        total_count = jsonObject.optInt("total_count");
        cur_page_index = jsonObject.optInt("cur_page_index");
        page_size = jsonObject.optInt("page_size");

        JSONArray jsonArray = jsonObject.optJSONArray("rows");
        if (jsonArray == null || jsonArray.length() <= 0) {
            return;
        }
        productInfoList = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject item = jsonArray.optJSONObject(i);
            PlayProductInfo playProductInfo = new PlayProductInfo();
            playProductInfo.id = item.optInt("id");
            playProductInfo.name = item.optString("name");
            playProductInfo.address = item.optString("address");
            playProductInfo.price = item.optInt("price");
            playProductInfo.orgPrice = item.optInt("org_price");
            playProductInfo.banner = item.optString("banner");
            playProductInfo.visitCount = item.optInt("visit_count");
            playProductInfo.activityStartTime = item.optInt("activity_start_time");
            playProductInfo.activityEndTime = item.optInt("activity_end_time");
            playProductInfo.multiStartDate = item.optInt("multi_start_date");
            playProductInfo.activityStartDate = item.optString("activity_start_date");
            playProductInfo.activityEndDate = item.optString("activity_end_date");
            playProductInfo.buyEndTime = item.optInt("buy_end_time");
            playProductInfo.messageType = item.optInt("message_type");
            playProductInfo.message = item.optString("message");

            // When "labels" is missing or empty, the item's labels field is left untouched rather
            // than set to an empty list.
            JSONArray labelsArray = item.optJSONArray("labels");
            if (labelsArray != null && labelsArray.length() > 0) {
                List<PlayProductInfo.ProductLabel> labelList = new ArrayList<>();
                for (int j = 0; j < labelsArray.length(); j++) {
                    PlayProductInfo.ProductLabel label = new PlayProductInfo.ProductLabel();
                    // getJSONObject throws a JSONException when an element is not an object, and
                    // parser's throws clause passes it to the caller.
                    JSONObject labelObject = labelsArray.getJSONObject(j);
                    label.type = labelObject.optInt("type");
                    label.name = labelObject.optString("name");
                    labelList.add(label);
                }
                playProductInfo.labels = labelList;
            }
            productInfoList.add(playProductInfo);
        }
    }
}
