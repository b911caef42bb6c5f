/*
 * Checked exception for authentication failures; as a BaseError it is caught with the other
 * network errors, and each constructor just forwards to BaseError.
 */
package com.galnero.network.error;

/**
 * 认证失败
 */
public class AuthFailureError extends BaseError {
    public AuthFailureError() {
        super();
    }

    public AuthFailureError(String detailMessage) {
        super(detailMessage);
    }

    public AuthFailureError(Throwable throwable) {
        super(throwable);
    }

    public AuthFailureError(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
