/*
 * Wraps another SSLSocketFactory, passes every call through to it, and limits each socket it
 * creates to the TLSv1.2 protocol alone. Cipher suite lists come from the wrapped factory
 * unchanged.
 */
package com.android.volley;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class MySSLSocketFactory extends SSLSocketFactory
{
    /**
     * The delegate; a null given to the constructor fails only on the first call that uses it.
     */
    SSLSocketFactory sslSocketFactory;

    public MySSLSocketFactory(SSLSocketFactory socketFactory)
    {
        sslSocketFactory = socketFactory;
    }

    @Override
    public String[] getDefaultCipherSuites()
    {
        return sslSocketFactory.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites()
    {
        return sslSocketFactory.getSupportedCipherSuites();
    }

    @Override
    public SSLSocket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException
    {
        // The cast assumes the delegate returns SSLSocket instances; any other Socket type throws
        // ClassCastException.
        SSLSocket ssl = (SSLSocket)sslSocketFactory.createSocket(s, host, port, autoClose);
        // Replaces the whole enabled-protocol list, so a handshake succeeds only if the peer
        // speaks TLSv1.2; every overload below does the same.
        ssl.setEnabledProtocols(new String[]{"TLSv1.2"});
        return ssl;
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException
    {
        SSLSocket ssl = (SSLSocket)sslSocketFactory.createSocket(host, port);
        ssl.setEnabledProtocols(new String[]{"TLSv1.2"});
        return ssl;
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException
    {
        SSLSocket ssl = (SSLSocket)sslSocketFactory.createSocket(host, port, localHost, localPort);
        ssl.setEnabledProtocols(new String[]{"TLSv1.2"});
        return  ssl;
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException
    {
        SSLSocket ssl = (SSLSocket)sslSocketFactory.createSocket(host, port);
        ssl.setEnabledProtocols(new String[]{"TLSv1.2"});
        return ssl;
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException
    {
        SSLSocket ssl = (SSLSocket)sslSocketFactory.createSocket(address, port, localAddress, localPort);
        ssl.setEnabledProtocols(new String[]{"TLSv1.2"});
        return ssl;
    }

}
