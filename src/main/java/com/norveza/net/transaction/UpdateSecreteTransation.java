/*
 * Fetches the communication secret in a background task, reports the outcome to a caller's
 * Handler, and keeps one secret string in a static field. requestSecret hands a non-null 200
 * result to the request's sendSerializable and otherwise sends an empty -100 message. Storing the
 * secret is left to setSecret.
 */
package com.norveza.net.transaction;

import android.os.Handler;

import com.norveza.controller.network.data.Result;
import com.norveza.net.UpdateSecretRequest;
import com.norveza.support.global.app.MyTask;

import java.io.Serializable;

/**
 * 获取通讯密钥
 */
public class UpdateSecreteTransation {

    /**
     * Null until setSecret is called. clearSecret sets it to an empty string, not null, so a
     * caller that checks only for null sees a cleared secret as present.
     */
    private static String secret;

    public static void requestSecret(final Handler handler) {
        MyTask.executeTask(new Runnable() {
            @Override
            public void run() {
                UpdateSecretRequest request = new UpdateSecretRequest();
                Result<GetSecretInfo> data = request.getNetData();
                // A non-200 code and a null result both end in the -100 message below.
                if (data.getCode() == 200) {
                    GetSecretInfo result = data.getResult();
                    if (result != null) {
                        request.sendSerializable(handler, result);
                        return;
                    }
                }
                // On failure the handler gets no payload, only the message code.
                handler.sendEmptyMessage(-100);
            }
        }, false);
    }

    public static String getSecret() {
        return secret;
    }

    public static void clearSecret() {
        secret = "";
    }

    public static void setSecret(String secret) {
        UpdateSecreteTransation.secret = secret;
    }

    /**
     * 获取密钥
     */
    public static class GetSecretInfo implements Serializable {

        public int status;
        public String message;
        public String secret;

        public boolean isSuccess() {
            // Reads the response body's own status field, which requestSecret never checks before
            // forwarding the result.
            return status == 200;
        }

        @Override
        public String toString() {
            return "GetSecretInfo{" +
                    "status=" + status +
                    ", message='" + message + '\'' +
                    ", secret='" + secret + '\'' +
                    '}';
        }
    }
}
