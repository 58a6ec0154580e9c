package com.misaren.tomatoaspect;

import android.os.Looper;

import java.io.IOException;
import java.net.BindException;
import java.net.URI;
import java.util.concurrent.atomic.AtomicReference;

import backend.BackendServer;
import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the backend stand-in on the port of the app's base URL setting (tomatoaspect.api) and
 * hands it back; call it in @Before. Each Robolectric sandbox (tests of another graphics mode run in
 * another one) has its own copy of this class, so the server that holds the port is named in a
 * JVM-wide system property: a sandbox whose server does not hold it stops the other and starts its
 * own. While another build on this machine holds the port, it waits for it (up to two minutes).
 * Its await and get make the app's requests and wait for their answers.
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
                pause(1000);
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

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Subscribes and runs the main looper until the item or the error arrives there (where the app's
     * requests answer), for at most 15 s; returns it.
     */
    public static Object await(Observable<?> observable) {
        final AtomicReference<Object> result = new AtomicReference<>();
        final AtomicReference<Thread> thread = new AtomicReference<>();
        observable.subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object value) {
                thread.set(Thread.currentThread());
                result.set(value);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                thread.set(Thread.currentThread());
                result.set(throwable);
            }
        });
        long end = System.currentTimeMillis() + 15000;
        while (result.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            pause(5);
        }
        assertNotNull("no answer in time", result.get());
        assertSame(Looper.getMainLooper().getThread(), thread.get());
        return result.get();
    }

    /** The answer's data; an error fails the test. */
    @SuppressWarnings("unchecked")
    public static <T> T get(Observable<T> observable) {
        Object result = await(observable);
        if (result instanceof Throwable) throw new AssertionError((Throwable) result);
        return (T) result;
    }
}
