package com.galnero;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import backend.BackendServer;

import java.net.BindException;
import java.util.concurrent.Callable;

/** Starts the backend stand-in once per test JVM, on the ports the surefire settings name. */
public final class TestServer {

    private TestServer() {
    }

    private static BackendServer server;

    public static void start() {
        try {
            server = BackendServer.start(Integer.getInteger("http.proxyPort"), 8588);
        } catch (BindException alreadyRunning) {
            // an earlier test class started it
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The server this JVM started, or null when an earlier test class had started it. */
    public static BackendServer server() {
        return server;
    }

    /** Runs the main looper until the condition holds, as the app's callbacks arrive there. */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) fail("timed out");
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
