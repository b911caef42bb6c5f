/*
 * Returns ids from one static AtomicInteger, so concurrent callers get distinct values.
 */
package com.galnero.network.socket;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Process-wide packet ids: 1, 2, 3, ...
 */
public class AtomicIntegerUtil {

    private static final AtomicInteger ID = new AtomicInteger(0);

    public static int getIncrementID() {
        // Past Integer.MAX_VALUE the counter wraps to Integer.MIN_VALUE.
        return ID.incrementAndGet();
    }
}
