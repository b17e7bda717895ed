// Stand-in for Umeng verify's token answer (see UMVerifyHelper).
package com.umeng.umverify.listener;

public interface UMTokenResultListener {
    void onTokenSuccess(String token);

    void onTokenFailed(String reason);
}
