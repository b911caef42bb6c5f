/*
 * Builds a LineInfo from the cus_line object inside the response's data, or leaves lineInfo null
 * when data is absent. The common fields are filled by a helper shared with LineListParser, and
 * this class adds the line id, join fields and type.
 */
package com.galnero.network.parser;

import com.galnero.entity.LineInfo;

import org.json.JSONObject;

/**
 * 发起新线路的解析器
 *
 */
public class StartNewLineParser extends JsonParser {

	public LineInfo lineInfo;
	
	@Override
	public void parser(JSONObject json) throws Exception {
		if (json == null || "".equals(json)) {
			return;
		}
		JSONObject data = json.optJSONObject("data");
		if (data != null) {
			lineInfo = new LineInfo();
			JSONObject cusline = data.optJSONObject("cus_line");
			lineInfo.lineId = cusline.optLong("line_id");
			// The join fields are set after this shared call, so their values are the ones kept
			// even if the helper also writes them.
			LineListParser.parserLineInfo(lineInfo, cusline);
			lineInfo.joinCount = cusline.optInt("join_count");
			lineInfo.joinStatus = cusline.optInt("join_status");
			lineInfo.infoType = 0;
		}

	}

}
