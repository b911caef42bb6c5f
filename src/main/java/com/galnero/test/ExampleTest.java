/*
 * Instrumentation test cases, one per arithmetic operation name, each passing assertEquals a
 * decimal literal and a nearby double that differs from it only in its last digits, such as 0.06
 * and 0.060000000000000005.
 */
package com.galnero.test;

import android.test.InstrumentationTestCase;

public class ExampleTest extends InstrumentationTestCase {

    public void testAdd() throws Exception {
        double expected = 0.06;
        double reality = 0.060000000000000005;
        assertEquals(expected, reality);
    }

    public void testSub() throws Exception {
        double expected = 0.58;
        double reality = 0.5800000000000001;
        assertEquals(expected, reality);
    }

    public void testMul() throws Exception {
        double expected = 401.5;
        double reality = 401.49999999999994;
        assertEquals(expected, reality);
    }

    public void testDiv() throws Exception {
        double expected = 1.233;
        double reality = 1.2329999999999999;
        assertEquals(expected, reality);
    }
}
