/*
 * Reads the ticket object nested under data into a TicketInfo through the static parserTicket.
 * parserTicket is public, so other code can build tickets from ticket JSON found elsewhere. A
 * missing data or ticket object leaves or sets ticketInfo to null.
 */
package com.galnero.network.parser;

import com.galnero.entity.TicketInfo;

import org.json.JSONObject;

/**
 * 查询车票的
 *
 */
public class TicketInfoParser extends JsonParser {

	public TicketInfo ticketInfo;

	@Override
	public void parser(JSONObject json) throws Exception {
		if (json == null||"".equals(json)) {
			return;
		}
		JSONObject json_data = json.optJSONObject("data");
		if(json_data!=null){
			JSONObject json_ticket = json_data.optJSONObject("ticket");
			ticketInfo = TicketInfoParser.parserTicket(json_ticket);
		}
		
	}
	
	/**
	 * Returns null for a null object. Otherwise each string field defaults to an empty string when
	 * its key is missing, because optString is used throughout.
	 */
	public static TicketInfo parserTicket(JSONObject json_ticket) {
		TicketInfo ticketInfo = null;
		if(json_ticket!=null){
			ticketInfo = new TicketInfo();
			String start_date = json_ticket.optString("start_date");
			String line_code = json_ticket.optString("line_code");
			ticketInfo.startDate = start_date;
			ticketInfo.lineCode = line_code;
			
			ticketInfo.togLineId = json_ticket.optString("tog_line_id");
			
			ticketInfo.ticketCode = json_ticket.optString("ticket_code");
			ticketInfo.startTime = json_ticket.optString("start_time");
			ticketInfo.onSiteName = json_ticket.optString("on_site_name");
			ticketInfo.onSiteLng = json_ticket.optString("on_site_lng");
			ticketInfo.onSiteLat = json_ticket.optString("on_site_lat");
			ticketInfo.offSiteName = json_ticket.optString("off_site_name");
			ticketInfo.offSiteLng = json_ticket.optString("off_site_lng");
			ticketInfo.offSiteLat = json_ticket.optString("off_site_lat");
			ticketInfo.isChecked = json_ticket.optString("is_checked");
			ticketInfo.carNumber = json_ticket.optString("car_number");
			ticketInfo.ticketColor = json_ticket.optString("ticket_color");
			ticketInfo.hashCode = json_ticket.optString("hashcode");
			// Each parsed ticket counts as one, whatever the JSON says.
			ticketInfo.ticketCount = 1;
			// Keeps the full source object as text so the ticket can be cached and rebuilt later.
			ticketInfo.cacheJson = json_ticket.toString();
		}
		return ticketInfo;
	}
}
