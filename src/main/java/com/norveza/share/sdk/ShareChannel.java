package com.norveza.share.sdk;

/**
 * The channel object passed to ShareHandler: it receives the result, the third-party user's
 * fields on completion or an error message.
 */
public interface ShareChannel {
    void onComplete(java.util.HashMap<String, String> result, String message);

    void onError(String message);
}
