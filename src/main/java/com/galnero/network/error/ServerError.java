/*
 * Checked exception for server errors; as a BaseError it is caught with the other network errors,
 * and each constructor just forwards to BaseError.
 */
package com.galnero.network.error;

/**
 * 服务器错误
 */
public class ServerError extends BaseError {
    public ServerError() {
        super();
    }

    public ServerError(String detailMessage) {
        super(detailMessage);
    }

    public ServerError(Throwable throwable) {
        super(throwable);
    }

    public ServerError(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
