package com.norveza.base.readtime;

/**
 * 上传阅读时长的回调
 */
public interface ResultCallback {

    /**
     * 上传阅读时长的回调
     * @param success true上传成功，false上传失败
     */
    void onSaveResult(boolean success);
}
