package com.norveza.support.httpdns;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Collections;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SNIHostName;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * HTTPS 连接的 url 里 host 换成 ip 后，握手时用原域名（Host 头）做 SNI 并校验证书
 */
public class SniSocketFactory extends SSLSocketFactory {

    private final HostnameVerifier mVerifier;

    private final String mHost;

    public SniSocketFactory(HostnameVerifier verifier, String host) {
        mVerifier = verifier;
        mHost = host;
    }

    private static SSLSocketFactory base() {
        return HttpsURLConnection.getDefaultSSLSocketFactory();
    }

    @Override
    public Socket createSocket(Socket plainSocket, String host, int port, boolean autoClose) throws IOException {
        String peerHost = mHost != null ? mHost : host;
        InetAddress address = plainSocket.getInetAddress();
        if (autoClose) {
            plainSocket.close();
        }
        SSLSocket socket = (SSLSocket) base().createSocket(address, port);
        SSLParameters parameters = socket.getSSLParameters();
        parameters.setServerNames(Collections.singletonList(new SNIHostName(peerHost)));
        socket.setSSLParameters(parameters);
        try {
            socket.startHandshake();
        } catch (IOException e) {
            socket.close();
            throw e;
        }
        if (mVerifier != null && !mVerifier.verify(peerHost, socket.getSession())) {
            socket.close();
            throw new SSLPeerUnverifiedException("Cannot verify hostname: " + peerHost);
        }
        return socket;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return base().getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return base().getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return base().createSocket(host, port);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return base().createSocket(host, port, localHost, localPort);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return base().createSocket(host, port);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return base().createSocket(address, port, localAddress, localPort);
    }
}
