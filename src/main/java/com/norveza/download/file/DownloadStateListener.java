package com.norveza.download.file;

/**
 * 下载状态回调接口
 *
 */
public interface DownloadStateListener {

    /**
     * 更新下载状态
     *
     * @param uid         用户id
     * @param bid         书籍id
     * @param downLoadType       下载类型
     * @param downloadKey cid或者其他值
     * @param state       下载状态
     */
    void updateDownState(String uid, String bid, int downLoadType, String downloadKey, int state, float progress, boolean pushNotifyWhenError);

}
