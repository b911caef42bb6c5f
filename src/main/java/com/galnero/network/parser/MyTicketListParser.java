/*
 * Collapses a ticket list so that tickets sharing both line_code and start_date become one
 * TicketInfo. The first ticket of a group is built by TicketInfoParser.parserTicket, and each
 * later ticket in the group only increments that entry's ticketCount.
 */
package com.galnero.network.parser;

import com.galnero.entity.TicketInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * ClassName: MyTicketListParser
 * @description 我的车票列表txt
 */
public class MyTicketListParser extends JsonParser {

	public List<TicketInfo> ticketList;

	@Override
	public void parser(JSONObject json) throws Exception {
		
		if(json != null && !"".equals(json)){
			JSONObject jsonObject = json.optJSONObject("data");
			if(jsonObject != null){
				JSONArray ticketListArray = jsonObject.optJSONArray("ticket_list");
				if(ticketListArray != null){
					ticketList = new ArrayList<TicketInfo>();
					int ticketListSize = ticketListArray.length();
					HashMap<String, TicketInfo> map = new HashMap<String, TicketInfo>();
					for (int i = 0; i < ticketListSize; i++) {
						JSONObject ticketObject =ticketListArray.optJSONObject(i);
						String startDate = ticketObject.optString("start_date");
						String lineCode = ticketObject.optString("line_code");
						// The key joins the two strings. For example, two tickets on line L1 with
						// the same start date share one key, and the second one raises ticketCount
						// by one.
						String key = lineCode + startDate;
						TicketInfo ticketInfo = map.get(key);
						if(ticketInfo != null){
							ticketInfo.ticketCount ++;
						}else{
							ticketInfo = TicketInfoParser.parserTicket(ticketObject);
						}
						map.put(key, ticketInfo);
					}
					// ticketList follows HashMap iteration order, which need not match the order
					// of ticket_list.
					Iterator<Map.Entry<String, TicketInfo>> it = map.entrySet().iterator();
					while(it.hasNext()){
						ticketList.add(it.next().getValue());
					}
				}
			}
		}
	}

}
