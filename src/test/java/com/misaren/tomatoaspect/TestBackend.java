package com.misaren.tomatoaspect;

import java.io.IOException;
import java.net.BindException;
import java.net.URI;

import backend.BackendServer;

/**
 * Starts the backend stand-in once per test JVM, on the port of the app's base URL setting
 * (tomatoaspect.api), and hands it back. Call it in @Before; later calls return the same server.
 * When that port is taken (another build on this machine), it takes a free port and points the
 * setting there, before the app first reads it.
 */
public class TestBackend {
    private static BackendServer sServer;

    public static synchronized BackendServer start() {
        if (sServer == null) {
            URI api = URI.create(System.getProperty("tomatoaspect.api", "http://127.0.0.1:18765/api/"));
            try {
                try {
                    sServer = BackendServer.start(api.getPort());
                } catch (BindException e) {
                    sServer = BackendServer.start(0);
                    System.setProperty("tomatoaspect.api", sServer.baseUrl());
                }
            } catch (IOException e) {
                throw new IllegalStateException("backend stand-in could not start on " + api, e);
            }
        }
        return sServer;
    }
}
