/*
 * Builds the TLS socket factory for the Volley stack. createSocketFactory initializes a static TLS
 * context, then returns the platform default SSLCertificateSocketFactory with a 10000 ms handshake
 * timeout and a session cache tied to the Application. It returns null if any step throws.
 */
package com.lantania.app.helper;

import android.net.SSLCertificateSocketFactory;
import android.net.SSLSessionCache;

import java.io.IOException;
import java.net.Socket;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class TrustAllSocketFactory extends SSLCertificateSocketFactory {
    private static SSLContext sslContext;
    public static SSLSocketFactory createSocketFactory() {
        SSLSocketFactory factory = null;
        try {
            sslContext = SSLContext.getInstance("TLS");
            // default trust managers, so server certificates are verified
            sslContext.init(null, null, null);
            // Needs AppController.onCreate to have run, since the session cache is built from
            // getInstance().
            factory = SSLCertificateSocketFactory.getDefault(10000, new SSLSessionCache(AppController.getInstance()));
        } catch (Exception e) {

        }
        return factory;
    }

    /**
     * Creates a socket from the TLS context set up in {@link #createSocketFactory()}.
     */
    @Override
    public Socket createSocket() throws IOException {
        // sslContext is assigned only in createSocketFactory, so both overrides need that call
        // first; before it, sslContext is null.
        return sslContext.getSocketFactory().createSocket();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        return sslContext.getSocketFactory().createSocket(s, host, port, autoClose);
    }

    protected TrustAllSocketFactory() {
        super(0);
    }
}
