/*
 * Turns a pre-sale line listing into MemberPreSellLineInfo objects. parser reads total_count from
 * the data object and passes each element of data.line_list to getInfo, which copies the scalar
 * fields and an optional labels object onto a new line. The results stay in the public fields for
 * the caller to read after parser returns.
 */
package com.galnero.network.parser;

import com.galnero.entity.MemberPreSellLineInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * ClassName: MemberPreSellInfoParser
 * @description 会员-预售txt
 */
public class MemberPreSellInfoParser extends JsonParser {

	/**
	 * Read from data.total_count, 0 when absent, and set independently of how many entries
	 * lineList ends up with.
	 */
	public int totalCount;
	public ArrayList<MemberPreSellLineInfo> lineList;
	@Override
	public void parser(JSONObject json) throws Exception {
		
		if(json != null && !"".equals(json)){
			JSONObject jsonObject = json.optJSONObject("data");
			if(jsonObject != null){
				totalCount = jsonObject.optInt("total_count");
				JSONArray lineListArray = jsonObject.optJSONArray("line_list");
				if(lineListArray != null){
					// A new list is built only when line_list is an array; otherwise lineList
					// keeps its earlier value, null on a fresh parser.
					lineList = new ArrayList<MemberPreSellLineInfo>();
					int lineListSize = lineListArray.length();
					for (int i = 0; i < lineListSize; i++) {
						MemberPreSellLineInfo line = new MemberPreSellLineInfo();
						JSONObject lineObject = lineListArray.optJSONObject(i);
						getInfo(line, lineObject);
						lineList.add(line);
					}
				}
			}
		}
	}

	public static void getInfo(MemberPreSellLineInfo line, JSONObject lineObject) {
		line.lineCode = lineObject.optString("line_code");
		// Keeps the first five characters, hours and minutes, so 07:30:00 becomes 07:30, and a
		// missing key gives 00:00 through the default.
		line.startTimeStr = lineObject.optString("start_time", "00:00:00").substring(0, 5);
		line.distance = lineObject.optDouble("distance", 0);
		line.takeTime = lineObject.optDouble("take_time", 0);
		line.onSiteId= lineObject.optLong("on_site_id");
		line.onSiteName = lineObject.optString("on_site_name");
		line.offSiteId = lineObject.optLong("off_site_id");
		line.offSiteName = lineObject.optString("off_site_name");
		line.lineCode = lineObject.optString("line_code");
		line.price = lineObject.optDouble("price", 0);
		line.discoutPrice = lineObject.optDouble("discount_price", 0);
		line.onSiteType = lineObject.optInt("on_site_type");
		line.offSiteType = lineObject.optInt("off_site_type");
		line.togLineId = lineObject.optInt("tog_line_id");
		line.preSaleTip = lineObject.optString("pre_sale_tip");
		line.preSaleDetailTip = lineObject.optString("pre_sale_detail_tip");
		line.preSaleStatus = lineObject.optInt("pre_sale_status");
		line.mainLineType = lineObject.optInt("main_line_type");
		line.lineTypeName = lineObject.optString("line_type_name");
		// labels is optional; when it is absent, line.lables is not assigned here.
		JSONObject object = lineObject.optJSONObject("labels");
		if(object != null){
			int lableType = object.optInt("label_type");
			String label_content = object.optString("label_content");
			
			// Lables is an inner class, so it is created through the line instance it is attached
			// to.
			MemberPreSellLineInfo.Lables lables = line.new Lables();
			lables.lableType = lableType;
			lables.lableContent = label_content;
			line.lables = lables;
		}
	}
	
}
