package com.misaren.tomatoaspect;

import java.io.IOException;
import java.net.BindException;
import java.net.URI;

import backend.BackendServer;

/**
 * Starts the backend stand-in once per test JVM, on the port of the app's base URL setting
 * (tomatoaspect.api), and hands it back. Call it in @Before; later calls return the same server.
 * While another build on this machine holds that port, it waits for it (up to two minutes).
 */
public class TestBackend {
    private static BackendServer sServer;

    public static synchronized BackendServer start() {
        if (sServer == null) {
            URI api = URI.create(System.getProperty("tomatoaspect.api", "http://127.0.0.1:18765/api/"));
            long end = System.currentTimeMillis() + 120000;
            while (sServer == null) {
                try {
                    sServer = BackendServer.start(api.getPort());
                } catch (BindException e) {
                    if (System.currentTimeMillis() > end) throw new IllegalStateException("port taken: " + api, e);
                    pause();
                } catch (IOException e) {
                    throw new IllegalStateException("backend stand-in could not start on " + api, e);
                }
            }
        }
        return sServer;
    }

    private static void pause() {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
