package com.galnero;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import backend.BackendServer;

import java.net.BindException;
import java.util.concurrent.Callable;

/** Starts the backend stand-in once per test JVM, on the ports the surefire settings name. */
public final class TestServer {

    public static BackendServer server;

    private TestServer() {
    }

    public static void start() {
        if (server != null) return;
        try {
            try {
                server = BackendServer.start(Integer.getInteger("http.proxyPort"), 8588);
            } catch (BindException busy) {
                // another test JVM (another checkout building at the same time) holds the ports:
                // take free ones and point the app's proxy setting at this server
                server = BackendServer.start(0, 0);
                System.setProperty("http.proxyPort", String.valueOf(server.httpPort()));
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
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
