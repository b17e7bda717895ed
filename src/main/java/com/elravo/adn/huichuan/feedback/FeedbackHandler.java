/*
 * Sends one feedback URL on the FeedbackExecutor pool and requests it again after each reported
 * failure until the retry budget from the constructor is spent. retryRemaining is the only state
 * and is shared by the first attempt and every retry of this instance, so one handler serves one
 * send. With retryCount 2, a URL that keeps failing is requested three times and then only logged.
 */
package com.elravo.adn.huichuan.feedback;

import com.elravo.adn.huichuan.api.ApiConfig;
import com.elravo.adn.huichuan.utils.log.AdLog;

import java.util.concurrent.atomic.AtomicInteger;

public class FeedbackHandler {

    private static final boolean DEBUG = ApiConfig.DEBUG;
    private static final String LOG_TAG = "HCFeedBackHandler";

    private AtomicInteger retryRemaining;
    private String url;

    public FeedbackHandler(int retryCount, String url) {
        retryRemaining = new AtomicInteger(retryCount);
        this.url = url;
    }

    public void send() {
        sendAsync(url);
    }

    private void sendAsync(final String url) {
        FeedbackExecutor.execute(new Runnable() {
            @Override
            public void run() {
                sendRequest(url, false);
            }
        });
    }

    /**
     * Retries are issued directly from inside the result callback, on whatever thread
     * FeedbackSender reports on, rather than being queued to the pool again.
     */
    private void sendRequest(final String url, final boolean isRetry) {
        if (DEBUG) {
            AdLog.debug(LOG_TAG, "【HC】【FeedBack】invoke url=" + url);
            AdLog.debug(LOG_TAG, "【HC】【FeedBack】invoke isRetry=" + isRetry);
        }
        FeedbackSender.request(url, new FeedbackCallback() {
            @Override
            public void onResult(boolean success) {
                if (!success) {
                    if (retryRemaining.get() > 0) {
                        retryRemaining.decrementAndGet();
                        sendRequest(url, true);
                    } else {
                        if (DEBUG) {
                            AdLog.error(LOG_TAG, "【HC】【FeedBack】retry complete fail url=" + url);
                        }
                    }

                } else {
                    if (DEBUG) {
                        AdLog.debug(LOG_TAG, "【HC】【FeedBack】success url=" + url);
                    }
                }
            }
        });
    }

}
