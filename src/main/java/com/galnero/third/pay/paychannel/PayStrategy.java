package com.galnero.third.pay.paychannel;

/**
 * One payment channel. pay() starts the payment and the result goes to the channel's
 * PayResultListener.
 */
public interface PayStrategy {

    void pay();
}
