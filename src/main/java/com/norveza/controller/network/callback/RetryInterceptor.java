/*
 * OkHttp interceptor that sends the same request through the chain up to three times, moving on
 * whenever an attempt throws or returns a response outside the 2xx range. Exceptions from the
 * first two attempts are only logged. On the third attempt an exception propagates to the caller,
 * while an unsuccessful response is returned as it is.
 */
package com.norveza.controller.network.callback;

import com.norveza.controller.network.utils.NetLog;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class RetryInterceptor implements Interceptor {
    /**
     * 遭遇异常之后， 重试策略
     */
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response= null;
        try {
            NetLog.debug("HttpRetryInterceptor", "request: ["+request.url()+"] first request start");
            response = chain.proceed(request);
        } catch (Exception e) {
            NetLog.debug("HttpRetryInterceptor", "request: ["+request.url()+"] first request failed because "+e.getMessage());
        }
        if(response==null|| !response.isSuccessful()){
            if (response != null) {
                // Closing the rejected response releases its body and connection before
                // chain.proceed is called again for the next attempt.
                response.close();
                response = null;
            }
            try {
                NetLog.debug("HttpRetryInterceptor", "request: ["+request.url()+"] second request start");
                response = chain.proceed(request);
            } catch (Exception e) {
                NetLog.debug("HttpRetryInterceptor", "request: ["+request.url()+"] second request failed because"+e.getMessage());
            }
        }
        if(response==null|| !response.isSuccessful()){
            if (response != null) {
                response.close();
                response = null;
            }
            try {
                NetLog.debug("HttpRetryInterceptor", "request: ["+request.url()+"] third request start");
                response = chain.proceed(request);
            } catch (Exception e) {
                NetLog.debug("HttpRetryInterceptor", "request: ["+request.url()+"] third request failed because"+e.getMessage());
                // Rethrowing makes the caller see the last failure; if instead the third attempt
                // returns a response, it is returned even when unsuccessful.
                throw e;
            }
        }
        return response;
    }

}
