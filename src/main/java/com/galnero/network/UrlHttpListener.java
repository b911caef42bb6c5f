package com.galnero.network;

import com.galnero.network.error.BaseError;
import com.galnero.network.parser.ResultData;

/**
 * Callbacks of an HttpContext request, on the main thread. taskId is the id that get/post
 * returned; token is the value the caller passed in, to tell its requests apart.
 */
public interface UrlHttpListener<T> {

    /**
     * A reply in the {ret, msg, data} envelope, whatever its ret.
     */
    void onSuccess(ResultData resultData, int taskId, int token);

    /**
     * No usable reply. responseCode is the HTTP status, or 0 when none was received.
     */
    void onFailure(int responseCode, String errorDesc, int taskId, int token, BaseError error);
}
