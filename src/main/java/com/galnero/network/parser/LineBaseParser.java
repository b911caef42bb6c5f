/*
 * Parses a line-detail response into a LineDetailBaseInfo. LineListParser.parserLineInfo first
 * fills the fields shared with line-list parsing from the data object. This parser then adds
 * company, labels, promoter flag, ticket discounts and seat availability. The top-level ret code
 * is copied into resultCode whether or not data is present. The labels, ticket-info and
 * seat-number fields are assigned only when their keys exist.
 */
package com.galnero.network.parser;

import com.galnero.entity.Labels;
import com.galnero.entity.LineDetailBaseInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LineBaseParser extends JsonParser {

    public LineDetailBaseInfo lineInfo;
    public int resultCode;
    private LineDetailBaseInfo.TicketInfo ticketInfo;
    private List<LineDetailBaseInfo.TicketInfo> ticketInfoList;
    private List<Labels> labelsList;
    private Labels labels;

    @Override
    public void parser(JSONObject json) throws Exception {
        if(null != json && !"".equals(json)){
            JSONObject jsonObject = json.optJSONObject("data");
            // ret is read from the outer object, not from data, and is 0 when missing.
            resultCode = json.optInt("ret");
            if(null != jsonObject){
                lineInfo = new LineDetailBaseInfo();
                // Fills the shared line fields first; the assignments after it add or overwrite
                // fields on the same object.
                LineListParser.parserLineInfo(lineInfo,jsonObject);
                lineInfo.companyId = jsonObject.optLong("company_id");
                lineInfo.companyName = jsonObject.optString("company_name");
                // 标签的解析
                JSONArray labelsJsonArray = jsonObject.optJSONArray("labels");
                if (labelsJsonArray != null) {

                    labelsList = new ArrayList<>();
                    int size = labelsJsonArray.length();
                    for (int i=0; i<size; i++) {
                        labels = new Labels();
                        JSONObject labelsObject = labelsJsonArray.optJSONObject(i);
                        labels.labelType = labelsObject.optString("label_type");
                        labels.labelContent = labelsObject.optString("label_content");
                        labelsList.add(labels);
                    }
                    lineInfo.labelsList = labelsList;
                }

                lineInfo.promoterFlag = jsonObject.optInt("promoter_flag");

                JSONArray ticketInfoArray = jsonObject.optJSONArray("ticket_info");
                if(null!=ticketInfoArray){
                    ticketInfoList = new ArrayList<>();
                    int tickeInfoSize = ticketInfoArray.length();
                    for(int i = 0;i<tickeInfoSize;i++){
                        // TicketInfo is an inner class, so each one is created through a separate
                        // new LineDetailBaseInfo rather than through lineInfo, unlike SeatNumber
                        // below.
                        ticketInfo = new LineDetailBaseInfo().new TicketInfo();
                        JSONObject ticketInfoObject = ticketInfoArray.optJSONObject(i);
                        ticketInfo.ticketType = ticketInfoObject.optString("ticket_type");
                        ticketInfo.ticketDiscount = ticketInfoObject.optString("ticket_discount");
                        ticketInfoList.add(ticketInfo);
                    }
                    lineInfo.ticketInfoList = ticketInfoList;
                }

                // 座位情况的解析
                JSONObject seatNumberObject = jsonObject.optJSONObject("seat_number");
                if (null != seatNumberObject) {
                    // Seat counts are read as ints here and default to 0 when missing.
                    int validSeat = seatNumberObject.optInt("valid_seat");
                    int tickeStatus = seatNumberObject.optInt("ticket_status");
                    LineDetailBaseInfo.SeatNumber seatNumber = lineInfo.new SeatNumber();
                    seatNumber.validSeat = validSeat;
                    seatNumber.ticketStatus = tickeStatus;
                    lineInfo.seatNumber = seatNumber;
                }
            }
        }
    }
}
