/*
 * Checked exception for request or connection timeouts; as a BaseError it is caught with the other
 * network errors, and constructors just forward to BaseError.
 */
package com.galnero.network.error;

/**
 * 请求超时 ,网络连接超时
 */
public class TimeoutError extends BaseError {
    public TimeoutError() {
        super();
    }

    public TimeoutError(String detailMessage) {
        super(detailMessage);
    }

    public TimeoutError(Throwable throwable) {
        super(throwable);
    }

    public TimeoutError(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
