/*
 * Adapts the ResponseCallback interface to two abstract hooks: a successful response passes its
 * status code and body text to onSucceed, while a transport failure or an unsuccessful status goes
 * to onError.
 */
package com.norveza.controller.network.callback;

import com.norveza.controller.network.data.NetworkResponse;

import java.io.IOException;

public abstract class StringCallback extends BaseCallback {

    /**
     * 成功
     * @param code int
     * @param json String
     */
    public abstract void onSucceed(int code, String json);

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
            // 拿到字符串
            String json = response.getBodyString();
            onSucceed(response.getCode(), json);
        }else{
            // A non-success status is wrapped in a plain Exception whose message carries the code,
            // e.g. "status code = 401".
            onError(new Exception("status code = "+response.getCode()));
        }
    }

}
