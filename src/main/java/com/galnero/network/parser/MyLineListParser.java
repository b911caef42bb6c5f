/*
 * Builds the member's line list from data.line_list. Each element is mapped onto a LineInfo with
 * its stop names, coordinates, join figures, code and price, and totalCount carries
 * data.total_count. Numeric fields are 0 when their key is missing.
 */
package com.galnero.network.parser;

import com.galnero.entity.LineInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * ClassName: MyLineListParser
 * @description 我的班车列表txt
 */
public class MyLineListParser extends JsonParser {

	public int totalCount;
	public List<LineInfo> lineList;

	@Override
	public void parser(JSONObject json) throws Exception {
		if(json != null && !"".equals(json)){
			JSONObject jsonObject = json.optJSONObject("data");
			if(jsonObject != null){
				totalCount = jsonObject.optInt("total_count");
				JSONArray lineListArray = jsonObject.optJSONArray("line_list");
				if(lineListArray != null){
					// The list is replaced only when line_list is an array; otherwise the previous
					// value is left in place.
					lineList = new ArrayList<LineInfo>();
					int lineListSize = lineListArray.length();
					for (int i = 0; i < lineListSize; i++) {
						LineInfo line = new LineInfo();
						JSONObject lineObject = lineListArray.optJSONObject(i);
						line.joinLineId = lineObject.optString("line_id");
						// Keeps hh:mm from an hh:mm:ss value, so 18:05:00 becomes 18:05; without
						// the key, the default 00:00:00 gives 00:00.
						line.startTimeStr = lineObject.optString("start_time", "00:00:00").substring(0, 5);
						line.distance = lineObject.optDouble("distance", 0);
						line.takeTime = lineObject.optDouble("take_time", 0);
						line.onSiteName = lineObject.optString("on_site_name");
						line.onSiteLng = lineObject.optDouble("on_site_lng", 0);
						line.onSiteLat = lineObject.optDouble("on_site_lat", 0);
						line.offSiteName = lineObject.optString("off_site_name");
						line.offSiteLng = lineObject.optDouble("off_site_lng", 0);
						line.offSiteLat = lineObject.optDouble("off_site_lat", 0);
						line.joinCount = lineObject.optInt("join_count");
						line.joinStatus = lineObject.optInt("join_status");
						// infoType is filled from open_status, not from a field of the same name.
						line.infoType = lineObject.optInt("open_status");
						// lineCode comes from real_line_code rather than line_code.
						line.lineCode = lineObject.optString("real_line_code");
						line.price = lineObject.optDouble("price", 0);
						line.lineOpenedNumber = lineObject.optInt("line_opened_number");
						line.onSiteType = lineObject.optInt("on_site_type");
						line.offSiteType = lineObject.optInt("off_site_type");
						lineList.add(line);
					}
				}
			}
		}
	}

}
