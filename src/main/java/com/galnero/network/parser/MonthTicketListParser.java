/*
 * Reads data.day_list from a month ticket response into a MonthTicketInfo. Its monthDayList holds
 * one MonthDay per element, each with its date string and ticket_count.
 */
package com.galnero.network.parser;

import com.galnero.entity.MonthTicketInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * ClassName: MonthTicketListParser
 * @description 月票信息json解析
 */
public class MonthTicketListParser extends JsonParser {
	public MonthTicketInfo monthTicket;
	private List<MonthTicketInfo.MonthDay> monthDayList;
	/**
	 * Reassigned on every pass of the loop, so after parser returns it refers to the last day
	 * parsed.
	 */
	private MonthTicketInfo.MonthDay monthDay;

	@Override
	public void parser(JSONObject json) throws Exception {
		if (json != null && !"".equals(json)) {
			JSONObject jsonObject = json.optJSONObject("data");
			// monthTicket is created even when day_list is absent, and in that case its
			// monthDayList is not set here.
			monthTicket = new MonthTicketInfo();
			JSONArray dayListArr = jsonObject.optJSONArray("day_list");//日票数组
			if(dayListArr!=null){
				monthDayList = new ArrayList<MonthTicketInfo.MonthDay>();
				for(int i=0;i<dayListArr.length();i++){
					monthDay = new MonthTicketInfo().new MonthDay();
					JSONObject itemJson = dayListArr.optJSONObject(i);
					monthDay.date = itemJson.optString("date");
					monthDay.ticketCount = itemJson.optInt("ticket_count");
					monthDayList.add(monthDay);
					
				}
				monthTicket.monthDayList = monthDayList;
			}
		}
	}

}
