package com.bravadex.android.readsdk.exception;

/**
 * 引擎初始化或排版参数设置失败，携带引擎的错误码
 */
public class InitEngineException extends ReadSdkException {
    private final int errorCode;

    public InitEngineException(int errorCode) {
        super("init engine failed, code: " + errorCode);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
