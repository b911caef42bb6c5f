/*
 * Common superclass of the network layer's checked exceptions; its four constructors pass message
 * and cause straight to Exception, and each subclass copies them.
 */
package com.galnero.network.error;

/**
 * 异常基类,网络服务所有自定义异常需继承此类
 */
public class BaseError extends Exception {
    public BaseError() {
        super();
    }

    public BaseError(String detailMessage) {
        super(detailMessage);
    }

    public BaseError(Throwable throwable) {
        super(throwable);
    }

    public BaseError(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
