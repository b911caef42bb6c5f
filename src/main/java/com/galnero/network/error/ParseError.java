/*
 * Checked exception for parse failures; as a BaseError it is caught with the other network errors,
 * and each constructor just forwards to BaseError.
 */
package com.galnero.network.error;

/**
 * 解析异常
 */
public class ParseError extends BaseError {
    public ParseError() {
        super();
    }

    public ParseError(String detailMessage) {
        super(detailMessage);
    }

    public ParseError(Throwable throwable) {
        super(throwable);
    }

    public ParseError(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
