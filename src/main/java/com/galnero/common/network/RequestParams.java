package com.galnero.common.network;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Per-call parameters in insertion order, plus one object that travels with the request and comes
 * back on its ResultData.
 */
public class RequestParams {

    private final Map<String, String> params = new LinkedHashMap<String, String>();
    private Object extraObj;

    public void addParams(String key, String value) {
        params.put(key, value);
    }

    public void addExtraObj(Object extraObj) {
        this.extraObj = extraObj;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public Object getExtraObj() {
        return extraObj;
    }
}
