package com.galnero.third.pay;

import com.galnero.third.pay.paychannel.PayStrategy;

/**
 * Runs one payment channel; the strategy reports its outcome to its own PayResultListener.
 */
public class PayContext {

    private PayStrategy payStrategy;

    public PayContext(PayStrategy payStrategy) {
        this.payStrategy = payStrategy;
    }

    public void pay() {
        payStrategy.pay();
    }
}
