/*
 * Wraps the socket factory of a freshly initialised TLS context. Cipher suite queries pass
 * straight through, and every createSocket variant routes its new socket through enableTLS before
 * returning it. Every socket this factory makes therefore gets the same protocol list.
 */
package com.android.foundation;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * The platform's TLS socket factory with TLS 1.2 and 1.3 switched on for every socket, as older
 * Android versions leave TLS 1.2 off by default.
 */
public class FNTLSSocketFactory extends SSLSocketFactory {
    private static final List<String> PROTOCOLS = Arrays.asList("TLSv1.2", "TLSv1.3");

    private final SSLSocketFactory delegate;

    public FNTLSSocketFactory() throws NoSuchAlgorithmException, KeyManagementException {
        // Passing three nulls to init uses the platform's default key managers, trust managers and
        // random source, so certificate checks stay those of the default context.
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, null, null);
        delegate = context.getSocketFactory();
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        return enableTLS(delegate.createSocket(socket, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableTLS(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enableTLS(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTLS(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
            throws IOException {
        return enableTLS(delegate.createSocket(address, port, localAddress, localPort));
    }

    /**
     * Only SSL sockets are changed. setEnabledProtocols replaces the whole list, so when a socket
     * supports TLSv1.2 or TLSv1.3, every other protocol becomes disabled. When a socket supports
     * neither, its own defaults are kept rather than setting an empty list.
     */
    private Socket enableTLS(Socket socket) {
        if (socket instanceof SSLSocket) {
            SSLSocket sslSocket = (SSLSocket) socket;
            List<String> enabled = new ArrayList<>();
            for (String protocol : sslSocket.getSupportedProtocols()) {
                if (PROTOCOLS.contains(protocol)) {
                    enabled.add(protocol);
                }
            }
            if (!enabled.isEmpty()) {
                sslSocket.setEnabledProtocols(enabled.toArray(new String[0]));
            }
        }
        return socket;
    }
}
