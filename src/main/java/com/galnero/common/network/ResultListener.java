package com.galnero.common.network;

/**
 * Result of a BaseHttp send: the data string on success, or a code, a message and the cause.
 */
public interface ResultListener {

    void onSuccess(String data);

    void onFailure(int responseCode, String errorDesc, Exception exception);
}
