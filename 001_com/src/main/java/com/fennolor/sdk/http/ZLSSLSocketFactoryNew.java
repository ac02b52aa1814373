/*
 * Wraps another SSLSocketFactory, passing cipher suite queries straight through and limiting every
 * socket it creates to the TLS versions in protocol_array. Each createSocket overload delegates
 * with the same arguments, casts the result to SSLSocket and sets its enabled protocols before
 * returning it.
 */
package com.fennolor.sdk.http;

import android.os.Build;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class ZLSSLSocketFactoryNew extends SSLSocketFactory {

    /**
     * Filled once when the class loads and shared by all instances; the static block assigns TLSv1
     * through TLSv1.2 whatever the API level.
     */
    private static String[] protocol_array = null;

    SSLSocketFactory sslSocketFactory;

    static {
        if (Build.VERSION.SDK_INT >= 26){
            protocol_array = new String[] {"TLSv1","TLSv1.1","TLSv1.2"};
        }else {
            protocol_array = new String[] {"TLSv1","TLSv1.1","TLSv1.2"};
        }
    }

    public ZLSSLSocketFactoryNew(SSLSocketFactory ssf) {
        this.sslSocketFactory = ssf;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return sslSocketFactory.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return sslSocketFactory.getSupportedCipherSuites();
    }

    @Override
    public SSLSocket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        // Layers TLS over an already connected socket, and autoClose decides whether closing the
        // returned socket also closes the one passed in.
        SSLSocket sock = (SSLSocket) sslSocketFactory.createSocket(socket, host, port, autoClose);
        // setEnabledProtocols throws IllegalArgumentException when a listed version is
        // unsupported, so the wrapped factory must offer all three.
        sock.setEnabledProtocols(protocol_array);
        return sock;
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
        // The cast requires the wrapped factory to return SSLSocket instances; any other socket
        // type fails with ClassCastException.
        SSLSocket sock = (SSLSocket) sslSocketFactory.createSocket(host, port);
        sock.setEnabledProtocols(protocol_array);
        return sock;
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localAddress, int localPort) throws IOException, UnknownHostException {
        SSLSocket sock = (SSLSocket) sslSocketFactory.createSocket(host, port, localAddress, localPort);
        sock.setEnabledProtocols(protocol_array);
        return sock;
    }

    @Override
    public Socket createSocket(InetAddress address, int port) throws IOException {
        SSLSocket sock = (SSLSocket) sslSocketFactory.createSocket(address, port);
        sock.setEnabledProtocols(protocol_array);
        return sock;
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        SSLSocket sock = (SSLSocket) sslSocketFactory.createSocket(address, port, localAddress, localPort);
        sock.setEnabledProtocols(protocol_array);
        return sock;
    }
}
