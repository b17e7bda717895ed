/*
 * Adapts the ResponseCallback interface to two abstract hooks: a successful response passes its
 * status code and body stream to onSucceed, and a transport failure or unsuccessful status goes to
 * onError. This class never reads or closes the stream itself; the onSucceed implementation gets
 * it as the response returns it.
 */
package com.norveza.controller.network.callback;

import com.norveza.controller.network.data.NetworkResponse;

import java.io.IOException;
import java.io.InputStream;

public abstract class InputStreamCallback extends BaseCallback {

    /**
     * 成功
     * @param code int
     * @param inputStream InputStream
     */
    public abstract void onSucceed(int code, InputStream inputStream);

    /**
     * 失败
     * @param t Throwable
     */
    public abstract void onError (Throwable t);
    @Override
    public void onFailure(IOException e) {
        onError(e);
    }

    @Override
    public void onResponse(NetworkResponse response) throws IOException {
        // 检查响应是否成功
        if (response.isSuccessful()) {
            // 拿到输入流
            InputStream inputStream = response.getInputStream();
            onSucceed(response.getCode(), inputStream);
        }else{
            // A non-success status is wrapped in a plain Exception whose message carries the code,
            // e.g. "status code = 500".
            onError(new Exception("status code = "+response.getCode()));
        }
    }

}
