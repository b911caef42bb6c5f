/*
 * Collects the line types in data.line_type_list into lineTypeInfoList, each with its type number,
 * name, start and end labels for both directions, and url.
 */
package com.galnero.network.parser;

import com.galnero.entity.LineTypeInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @className: LineTypeParser
 */
public class LineTypeParser extends JsonParser
{
    /**
     * Created with the parser and only ever appended to, so parsing a second response adds its
     * types after the first ones; with no data the list stays empty rather than null.
     */
    public List<LineTypeInfo> lineTypeInfoList = new ArrayList<>();

    @Override
    public void parser(JSONObject json) throws Exception
    {
        if (json == null || "".equals(json))
        {
            return;
        }
        JSONObject jsonObject = json.optJSONObject("data");
        if (jsonObject != null)
        {
            JSONArray lineTypeArray = jsonObject.optJSONArray("line_type_list");
            if (lineTypeArray != null)
            {
                int arrayLeng = lineTypeArray.length();
                for (int i = 0; i < arrayLeng; i++)
                {
                    // getJSONObject throws when an element is not an object, which ends the parse
                    // with the types read so far already in the list.
                    JSONObject cityObject = lineTypeArray.getJSONObject(i);
                    LineTypeInfo lineTypeInfo = new LineTypeInfo();
                    lineTypeInfo.lineType = cityObject.optInt("line_type");
                    lineTypeInfo.name = cityObject.optString("name");
                    lineTypeInfo.startLabel = cityObject.optString("start_label");
                    lineTypeInfo.endLabel = cityObject.optString("end_label");
                    lineTypeInfo.reverseStartLabel = cityObject.optString("reverse_start_label");
                    lineTypeInfo.reverseEndLabel = cityObject.optString("reverse_end_label");
                    lineTypeInfo.url = cityObject.optString("url");
                    lineTypeInfoList.add(lineTypeInfo);
                }
            }
        }
    }
}
