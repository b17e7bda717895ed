/*
 * Issues one HTTP request through HttpClient and reduces its outcome to a boolean: onSuccess
 * reports true whatever value arrives as head, and onFailure reports false. An empty URL returns
 * at once without invoking the callback, so a caller waiting on the result, such as
 * FeedbackHandler, gets no answer and makes no retry.
 */
package com.elravo.adn.huichuan.feedback;

import android.text.TextUtils;

import com.elravo.adn.huichuan.utils.http.HttpClient;
import com.elravo.adn.huichuan.utils.http.HttpResponseCallback;

public class FeedbackSender {
    public static void request(String url, final FeedbackCallback callback) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        HttpClient.request(url, new HttpResponseCallback() {
            @Override
            public void onSuccess(byte[] responseBytes, int head) {
                if (callback != null) {
                    callback.onResult(true);
                }
            }

            @Override
            public void onFailure(Throwable throwable, String bodyTx) {
                if (callback != null) {
                    callback.onResult(false);
                }
            }
        });
    }
}
