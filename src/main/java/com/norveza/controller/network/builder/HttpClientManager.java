/*
 * Supplies OkHttpClient instances. A base client is built lazily with a custom hostname verifier,
 * a TLS socket factory backed by LenientTrustManager and 20-second timeouts. Each buildClient call
 * derives a new client from it through newBuilder, so per-request timeouts and interceptors are
 * set on the copy rather than on the base. The shared manager is reached through the SINGLETON
 * LazyValue.
 */
package com.norveza.controller.network.builder;

import java.security.SecureRandom;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.X509TrustManager;

import com.norveza.controller.network.callback.LazyValue;
import com.norveza.controller.network.callback.LenientTrustManager;
import com.norveza.controller.network.callback.RetryInterceptor;
import com.norveza.controller.network.data.RequestParams;
import com.norveza.controller.network.listener.ListenerHolder;
import com.norveza.controller.network.utils.NetLog;

import okhttp3.OkHttpClient;
import okhttp3.internal.tls.OkHostnameVerifier;

/**
 * 管理OkHttpClient构建
 */
@SuppressWarnings("all")
public class HttpClientManager {


    /**
     * Base client created on the first buildClient call; every later client is derived from it.
     */
    private OkHttpClient client;


    public final static LazyValue<HttpClientManager> SINGLETON = new LazyValue<HttpClientManager>() {

        @Override
        protected HttpClientManager newInstance(Object... args) {

            return new HttpClientManager();
        }
    };


    /**
     * With null params, the derived client keeps the base 20-second timeouts and gets no
     * interceptors; timeouts taken from params are read as milliseconds.
     */
    public OkHttpClient buildClient(RequestParams params) {
        if (client == null) {
            client = newClientBuilder().build();
        }

        OkHttpClient.Builder clientBuilder = client.newBuilder();

        if (params != null) {
            clientBuilder.connectTimeout(params.getConnectTimeout(), TimeUnit.MILLISECONDS);
            clientBuilder.writeTimeout(params.getWriteTimeout(), TimeUnit.MILLISECONDS);
            clientBuilder.readTimeout(params.getReadTimeout(), TimeUnit.MILLISECONDS);
        }

        // 统一设置false,在http拦截器中添加重试机制
        clientBuilder.retryOnConnectionFailure(false);
        // Interceptors are added only when retry is requested and the custom timeout is zero or
        // more. RetryInterceptor goes first, then the listener's interceptors in list order; a
        // negative custom timeout means none are added.
        if (params != null && params.isRetryReq() && params.getCustomTimeout() >= 0) {
            clientBuilder.addInterceptor(new RetryInterceptor());

            List<okhttp3.Interceptor> interceptors = ListenerHolder.getListener().getInterceptors();
            if (interceptors != null && !interceptors.isEmpty()) {
                for (okhttp3.Interceptor interceptor : interceptors) {
                    clientBuilder.addInterceptor(interceptor);
                }
            }
        }

        return clientBuilder.build();
    }

    private OkHttpClient.Builder newClientBuilder() {

        // Uses OkHttp's standard host name check unless LenientTrustManager.isTrustAll() reports
        // true, in which case every host name is accepted.
        HostnameVerifier verifier = new HostnameVerifier() {

            @Override
            public boolean verify(String s, SSLSession sslsession) {

                if (LenientTrustManager.isTrustAll())
                    return true;

                return OkHostnameVerifier.INSTANCE.verify(s, sslsession);
            }
        };
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder().retryOnConnectionFailure(false).hostnameVerifier(verifier);
        // If the TLS context cannot be created or initialized, or the socket factory is rejected,
        // the error is only logged and the builder keeps OkHttp's default TLS setup.
        try {
            X509TrustManager[] trustManager = new X509TrustManager[1];
            X509TrustManager ltm = new LenientTrustManager();
            trustManager[0] = ltm;

            SSLContext sslc = SSLContext.getInstance("TLS");
            sslc.init(null, trustManager, new SecureRandom());

            try {
                clientBuilder.sslSocketFactory(sslc.getSocketFactory(), trustManager[0]);
            } catch (Throwable e) {
                NetLog.error("OkHttpClientManager", e.getMessage());
            }
        } catch (Exception e) {
            NetLog.error("OkHttpClientManager", e.getMessage());
        }
        // Defaults of 20 000 ms each; buildClient replaces them whenever params are given.
        clientBuilder.connectTimeout(20 * 1000, TimeUnit.MILLISECONDS);
        clientBuilder.writeTimeout(20 * 1000, TimeUnit.MILLISECONDS);
        clientBuilder.readTimeout(20 * 1000, TimeUnit.MILLISECONDS);
        return clientBuilder;
    }

}
