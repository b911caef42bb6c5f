/*
 * Reads a long id from the response's data object; it stays 0 without data, and optLong also gives
 * 0 when id is absent.
 */
package com.galnero.network.parser;

import org.json.JSONObject;

public class AddPassengerParser extends JsonParser {

    public long id;

    @Override
    public void parser(JSONObject json) throws Exception {
        if (json == null || "".equals(json)) return;

        JSONObject jsonObject = json.optJSONObject("data");
        if (jsonObject != null) {
            id = jsonObject.optLong("id");
        }
    }
}
