package com.misaren.tomatoaspect;

import java.io.IOException;
import java.net.BindException;
import java.net.URI;

import backend.BackendServer;

/**
 * Starts the backend stand-in on the port of the app's base URL setting (tomatoaspect.api) and
 * hands it back; call it in @Before. Each Robolectric sandbox (tests of another graphics mode run in
 * another one) has its own copy of this class, so the server that holds the port is named in a
 * JVM-wide system property: a sandbox whose server does not hold it stops the other and starts its
 * own. While another build on this machine holds the port, it waits for it (up to two minutes).
 */
public class TestBackend {
    private static final String HOLDER = "tomatoaspect.backend.holder";
    private static BackendServer sServer;
    private static Runnable sStop;

    public static synchronized BackendServer start() {
        Object holder = System.getProperties().get(HOLDER);
        if (sServer != null && holder == sStop) {
            return sServer;
        }
        if (holder instanceof Runnable) {
            ((Runnable) holder).run();
        }
        URI api = URI.create(System.getProperty("tomatoaspect.api", "http://127.0.0.1:18765/api/"));
        long end = System.currentTimeMillis() + 120000;
        for (sServer = null; sServer == null; ) {
            try {
                sServer = BackendServer.start(api.getPort());
            } catch (BindException e) {
                if (System.currentTimeMillis() > end) throw new IllegalStateException("port taken: " + api, e);
                pause();
            } catch (IOException e) {
                throw new IllegalStateException("backend stand-in could not start on " + api, e);
            }
        }
        final BackendServer server = sServer;
        sStop = new Runnable() {
            @Override
            public void run() {
                server.stop();
            }
        };
        System.getProperties().put(HOLDER, sStop);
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
