/*
 * Adapts the ResponseCallback interface to two abstract hooks: a successful response hands its
 * status code and body bytes to onSucceed, while a transport failure or an unsuccessful status
 * goes to onError.
 */
package com.norveza.controller.network.callback;

import com.norveza.controller.network.data.NetworkResponse;

import java.io.IOException;

public abstract class ByteArrayCallback extends BaseCallback {

    /**
     * 成功
     * @param code int
     * @param byteArray byte[]
     */
    public abstract void onSucceed(int code, byte[] byteArray);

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
            // 拿到byte流
            byte[] byteArray = response.getByteArray();
            onSucceed(response.getCode(), byteArray);
        }else{
            // A non-success status becomes a plain Exception whose message carries the code, e.g.
            // "status code = 404", so onError sees both transport and status failures as a
            // Throwable.
            onError(new Exception("status code = "+response.getCode()));
        }
    }

}
