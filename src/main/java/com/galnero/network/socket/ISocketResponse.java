/*
 * Callback for each socket reply and for each failed send.
 */
package com.galnero.network.socket;

public interface ISocketResponse {
    void onSocketResponse(String head, String content);

    void onSendFailure();
}
