package com.galnero.common.network;

import org.json.JSONObject;

/**
 * One reply: code is the envelope's "ret", mParser the parser that read the whole envelope (null
 * when the request named none), and the data string the raw body.
 */
public class ResultData {

    public int code;
    public Object mParser;
    private String dataStr;
    private Object extraObj;

    public ResultData(int code, Object parser, String dataStr) {
        this.code = code;
        this.mParser = parser;
        this.dataStr = dataStr;
    }

    public boolean isSuccess() {
        return code == 0;
    }

    /**
     * The envelope's "msg", or "" when the body is not JSON.
     */
    public String getMsg() {
        try {
            return new JSONObject(dataStr).optString("msg");
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends JsonParser> T inflater() {
        return (T) mParser;
    }

    public String getDataStr() {
        return dataStr;
    }

    public Object getExtraObj() {
        return extraObj;
    }

    public void setExtraObj(Object extraObj) {
        this.extraObj = extraObj;
    }
}
