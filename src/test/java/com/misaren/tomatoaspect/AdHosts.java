package com.misaren.tomatoaspect;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves the operator's own hosts that Api.java names absolutely (ads.example, promo.example) on
 * this machine: the surefire hosts file maps them to 127.0.0.1, and this HTTPS listener on port 443,
 * with the certificate in adhost.p12 that the surefire trust store also holds, and a plain HTTP one
 * on port 80 hand each request to the backend stand-in. Started once per JVM.
 */
public class AdHosts {
    private static HttpsServer sServer;
    private static HttpServer sPlain;

    public static synchronized void start() throws Exception {
        if (sServer != null) {
            return;
        }
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(AdHosts.class.getResourceAsStream("/adhost.p12"), password);
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        try {
            sServer = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 443), 0);
            sPlain = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 80), 0);
        } catch (BindException taken) {
            // another test JVM on this machine serves them
            return;
        }
        sServer.setHttpsConfigurator(new HttpsConfigurator(ssl));
        sServer.createContext("/", TestBackend.start());
        sServer.start();
        sPlain.createContext("/", TestBackend.start());
        sPlain.start();
    }
}
