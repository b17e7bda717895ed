/*
 * Wraps the platform's default X509 trust manager and forwards every client check, server check
 * and issuer query to it. disableSslVerification builds one shared instance the first time, puts
 * it into a TLS SSLContext and installs that context's socket factory as the HttpsURLConnection
 * default. Later HttpsURLConnection connections therefore check certificates through the default
 * trust store by way of this wrapper.
 */
package com.norveza.controller.network.callback;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class LenientTrustManager implements X509TrustManager {
    private static final X509Certificate[] emptyIssuers = new X509Certificate[0];
    static boolean trustAll;

    private X509TrustManager delegate;

    private static volatile TrustManager[] trustManagers;

    public LenientTrustManager() throws Exception {
        // get default trust manager
        TrustManagerFactory defaultFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // Passing a null KeyStore makes the factory use the system default trust store.
        defaultFactory.init((KeyStore) null);
        TrustManager trustManagers[] = defaultFactory.getTrustManagers();
        // The first X509TrustManager found becomes the delegate; if there is none the constructor
        // throws, and disableSslVerification's catch only prints that.
        for (TrustManager tm : trustManagers) {
            if (tm instanceof X509TrustManager) {
                delegate = (X509TrustManager) tm;
                return;
            }
        }
        throw new Exception("Couldn't initialize");
    }

    public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException {
        delegate.checkClientTrusted(certs, authType);
    }

    public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
        delegate.checkServerTrusted(certs, authType);
    }

    public X509Certificate[] getAcceptedIssuers() {
        return delegate.getAcceptedIssuers();
    }

    public static boolean isTrustAll() {
        return trustAll;
    }

    public static void disableSslVerification() {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // The trust manager array is built on the first call and reused by every later call.
            if (trustManagers == null) {
                trustManagers = new TrustManager[]{
                        new LenientTrustManager()
                };
            }
            sslContext.init(null, trustManagers, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
