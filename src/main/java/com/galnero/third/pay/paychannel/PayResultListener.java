package com.galnero.third.pay.paychannel;

/**
 * Outcome of a channel payment on the client side; the server confirm still decides whether the
 * order is paid.
 */
public interface PayResultListener {

    void payResultSuccess();

    void payResultFailure(String errorDesc);
}
