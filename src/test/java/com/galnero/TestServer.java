package com.galnero;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import backend.BackendServer;

import com.google.gson.JsonObject;

import java.net.BindException;
import java.util.concurrent.Callable;

/** Starts the backend stand-in once per test JVM, on the ports the surefire settings name. */
public final class TestServer {

    private static BackendServer server;

    private TestServer() {
    }

    public static void start() {
        if (server != null) return;
        long end = System.currentTimeMillis() + 120000;
        while (true) {
            try {
                server = BackendServer.start(Integer.getInteger("http.proxyPort"), 8588);
                return;
            } catch (BindException busy) {
                // another test run on this machine holds the ports: wait for it
                if (System.currentTimeMillis() > end) throw new RuntimeException(busy);
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The running server's state, to read what it stored or to arrange it before a test. */
    public static JsonObject state() {
        return server.state();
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
