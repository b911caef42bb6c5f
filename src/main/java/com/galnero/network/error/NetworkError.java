/*
 * Checked exception for network failures; as a BaseError it is caught with the other network
 * errors, and each constructor just forwards to BaseError.
 */
package com.galnero.network.error;

/**
 * 网络出错
 */
public class NetworkError extends BaseError {
    public NetworkError() {
        super();
    }

    public NetworkError(String detailMessage) {
        super(detailMessage);
    }

    public NetworkError(Throwable throwable) {
        super(throwable);
    }

    public NetworkError(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
