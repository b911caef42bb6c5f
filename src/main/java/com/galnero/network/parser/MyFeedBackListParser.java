/*
 * Parses a feedback history response. data.total_count goes to totalCount, and each element of
 * data.feed_back_list becomes a FeedBack holding its content, creation and reply times and a reply
 * flag.
 */
package com.galnero.network.parser;

import com.galnero.common.utils.TimeUtil;
import com.galnero.entity.FeedBack;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * ClassName: MyFeedBackListParser
 * @description 我的反馈txt解析
 */
public class MyFeedBackListParser extends JsonParser {

	public int totalCount;
	public ArrayList<FeedBack> feedBackList;
	/**
	 * Scratch reference reused for each element; after parsing it points at the last FeedBack
	 * added.
	 */
	private FeedBack info;

	@Override
	public void parser(JSONObject json) throws Exception {

		if (json != null && !"".equals(json)) {
			JSONObject jsonObject = json.optJSONObject("data");
			if(jsonObject != null){
				totalCount = jsonObject.optInt("total_count", 0);
				JSONArray feedBackListArray = jsonObject.optJSONArray("feed_back_list");
				if(feedBackListArray != null){
					feedBackList = new ArrayList<FeedBack>();
					int feedBackListSize = feedBackListArray.length();
					for (int i = 0; i < feedBackListSize; i++) {
						info = new FeedBack();
						JSONObject feedBackObject = feedBackListArray.optJSONObject(i);
						info.id = feedBackObject.optLong("id");
						info.content = feedBackObject.optString("content");
						// Each time is kept twice: as a Date from TimeUtil.parseStringToDate, and
						// as the raw string on the next line.
						info.createTime = TimeUtil.parseStringToDate(feedBackObject.optString("create_time"));
						info.createTimeStr = feedBackObject.optString("create_time");
						// Any nonzero is_reply counts as replied; a missing field reads as 0 and
						// gives false.
						info.isReply = (feedBackObject.optInt("is_reply")) != 0 ? true : false;
						info.replyContent = feedBackObject.optString("reply_content");
						info.replyTime = TimeUtil.parseStringToDate(feedBackObject.optString("reply_time"));
						info.replyTimeStr = feedBackObject.optString("reply_time");
						info.feedbackType = feedBackObject.optInt("feedback_type",0);
						feedBackList.add(info);
					}
				}
			}
		}
	}

}
