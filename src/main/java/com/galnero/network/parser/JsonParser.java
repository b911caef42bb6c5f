package com.galnero.network.parser;

import org.json.JSONObject;

/**
 * Base of the reply parsers. Each subclass reads the whole envelope {ret, msg, data} in
 * parser(JSONObject); parser(String) does the same for a body kept in a cache.
 */
public abstract class JsonParser extends com.galnero.common.network.JsonParser {

    public abstract void parser(JSONObject json) throws Exception;

    /**
     * A body that is not JSON, or a parser that throws, leaves the fields as they were.
     */
    public void parser(String json) {
        try {
            parser(new JSONObject(json));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
