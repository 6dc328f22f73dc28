/*
 * Wraps another SSLSocketFactory and passes every socket it creates through prefer(), which
 * reorders the enabled cipher suites without adding or removing any. configureCipher installs this
 * wrapper on a single HttpsURLConnection, around whatever factory that connection already had.
 */
package com.milalia.eptt.jcommon;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Socket factory for the web service connections that puts the forward-secret AES-GCM cipher suites
 * first among those the platform enables.
 */
public class PreferredCipherSuiteSSLSocketFactory extends SSLSocketFactory {
    private final SSLSocketFactory delegate;

    public PreferredCipherSuiteSSLSocketFactory(SSLSocketFactory delegate) {
        this.delegate = delegate;
    }

    public static void configureCipher(HttpsURLConnection connection) {
        connection.setSSLSocketFactory(new PreferredCipherSuiteSSLSocketFactory(connection.getSSLSocketFactory()));
    }

    /**
     * Splits the enabled suites into those naming both ECDHE and GCM and the rest, keeping the
     * order within each group. For example, [TLS_RSA_WITH_AES_128_CBC_SHA,
     * TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256, TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA] becomes GCM
     * first, then the RSA CBC suite, then the ECDHE CBC suite. Sockets that are not SSL pass
     * through unchanged.
     */
    private Socket prefer(Socket socket) {
        if (socket instanceof SSLSocket) {
            SSLSocket s = (SSLSocket) socket;
            List<String> first = new ArrayList<String>(), rest = new ArrayList<String>();
            for (String suite : s.getEnabledCipherSuites()) {
                (suite.contains("_ECDHE_") && suite.contains("_GCM_") ? first : rest).add(suite);
            }
            first.addAll(rest);
            s.setEnabledCipherSuites(first.toArray(new String[0]));
        }
        return socket;
    }

    /**
     * The default and supported lists come straight from the delegate, so they do not show the
     * reordering applied to each socket.
     */
    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        return prefer(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return prefer(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress local, int localPort) throws IOException {
        return prefer(delegate.createSocket(host, port, local, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return prefer(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress local, int localPort) throws IOException {
        return prefer(delegate.createSocket(address, port, local, localPort));
    }
}
