package com.galnero.network;

/**
 * Holder of the Consumer type that ConsumerResultListener is built for.
 */
public class ProduceAndConsumer {

    public static class Consumer {
    }
}
