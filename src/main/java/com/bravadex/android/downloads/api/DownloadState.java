/*
 * Client-side record of one download's progress, built from a content uri whose trailing id is
 * parsed once at construction. DownloadManager2 fills it from a provider row through its setters
 * and marks it valid or not; callers then read progress, path and resumability from it. State
 * names five stages, and toStatusCode and State.convert translate between them and the integer
 * codes 1, 2, 4, 8 and 16.
 */
package com.bravadex.android.downloads.api;

import android.content.ContentUris;
import android.net.Uri;
import android.text.TextUtils;

import com.bravadex.android.downloads.DownloadService;

/**
 * 下载状态封装类
 *
 */
public class DownloadState {

    /**
     * The raw value first passes through DownloadService.translateStatus, and the result goes to
     * State.convert, so anything that does not translate to one of the five codes reads as
     * NOT_START.
     */
    public static State stateFromCode(int status) {
        return State.convert(DownloadService.translateStatus(status));
    }

    /**
     * Inverse of State.convert: NOT_START falls to 1, so convert(toStatusCode(s)) gives back s for
     * every state.
     */
    public static int toStatusCode(State state) {
        switch (state) {
            case DOWNLOADING:
                return 2;
            case DOWNLOAD_PAUSED:
                return 4;
            case DOWNLOADED:
                return 8;
            case DOWNLOAD_FAILED:
                return 16;
            default:
                return 1;
        }
    }

    /**
     * 存储下载唯一标识id
     */
    private final Uri mUri;
    /**
     * -1 when the uri's id cannot be parsed; DownloadManager2 skips queries for such states.
     */
    private final long id;

    /**
     * 存储当前下载状态
     */
    private State state = State.NOT_START;

    /**
     * 标记当前DownloadState是否有效(即是否存在相应的内部id)
     */
    private boolean valid = true;

    private long errorCode;

    private long createTime;

    // 保存下载地址
    private String downloadUrl;

    public DownloadState(Uri uri) {
        this.mUri = uri;
        this.id = parseIdFromUri(uri);
    }

    /**
     * Any parse exception, a null uri included, is swallowed and reported as -1.
     */
    public static long parseIdFromUri(Uri uri) {
        try {
            return ContentUris.parseId(uri);
        } catch (Exception e) {
        }
        return -1;
    }

    public Uri getUri() {
        return mUri;
    }

    public long getId() {
        return id;
    }

    private String data;

    /**
     * 当前下载的文件大小
     */
    private long currentBytes;

    /**
     * 获取当前下载的文件大小
     *
     * @return 字节长度
     */
    public long getCurrentBytes() {
        return currentBytes;
    }

    /**
     * 设置当前下载文件的长度
     *
     * @param bytes 字节长度
     */
    public void setCurrentBytes(long bytes) {
        this.currentBytes = bytes;
    }

    /**
     * 下载总长度
     */
    private long totalBytes;

    /**
     * 获取当前下载总长度
     *
     * @return 字节长度
     */
    public long getTotalBytes() {
        return totalBytes;
    }

    /**
     * 设置当前下载总长度
     *
     * @param totalBytes 字节长度
     */
    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    /**
     * 定义下载状态接口类
     */
    public enum State {
        /**
         * 未开始
         */
        NOT_START,

        /**
         * 正在下载
         */
        DOWNLOADING,

        /**
         * 下载暂停
         */
        DOWNLOAD_PAUSED,

        /**
         * 已经结束
         */
        DOWNLOADED,

        /**
         * 下载失败
         */
        DOWNLOAD_FAILED;

        /**
         * Codes other than 2, 4, 8 and 16, including 1, map to NOT_START.
         */
        public static State convert(int status) {
            switch (status) {
                case 1:
                    return NOT_START;
                case 2:
                    return DOWNLOADING;
                case 4:
                    return DOWNLOAD_PAUSED;
                case 8:
                    return DOWNLOADED;
                case 16:
                    return DOWNLOAD_FAILED;
                default:
                    return NOT_START;
            }
        }
    }

    /**
     * 获取下载进度百分比
     *
     * @return 进度百分比
     */
    public long getProgress() {
        // An unknown (-1) or zero total yields 0. Integer division truncates: 512 of 2048 bytes
        // gives 25, and 2047 of 2048 gives 99 until the last byte arrives.
        if (totalBytes <= 0) {
            return 0;
        }
        return (currentBytes * 100) / totalBytes;
    }

    /**
     * 返回当前下载状态
     *
     * @return state  State 下载状态
     */
    public State getState() {
        return state;
    }

    /**
     * 当前下载是否可继续(暂停，或错误码不为1008的失败)
     *
     * @return true 表示可继续下载
     */
    public boolean isResumable() {
        // Only paused downloads and failures whose error code differs from 1008 count; NOT_START,
        // DOWNLOADING and DOWNLOADED never do.
        return (state == State.DOWNLOAD_PAUSED
                || (state == State.DOWNLOAD_FAILED
                && errorCode != 1008L));
    }

    /**
     * 设置下载状态
     *
     * @param state State
     */
    public void setState(State state) {
        this.state = state;
    }

    /**
     * 设置下载文件路径
     *
     * @param data 下载文件路径
     */
    public void setData(String data) {
        this.data = data;
    }

    /**
     * 返回下载文件存储路径
     *
     * @return String
     */
    public String getPath() {
        String path = null;
        if (!TextUtils.isEmpty(data)) {
            path = data;
            Uri uri = Uri.parse(data);
            if (uri.getScheme() != null) {
                path = uri.getPath();
            }
        }
        return path;
    }

    /**
     * 设置错误码
     *
     * @param errorCode 错误码
     */
    public void setErrorCode(long errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * 在获取DownLoadState后，第一时间调用该函数判定所创建的DownLoadState实例是否合法
     *
     * @return true 合法
     */
    boolean isValid() {
        return valid;
    }

    /**
     * 仅接供DownLoadManager内部使用，标记当前DownLoadState实例是否合法
     *
     * @param valid boolean
     */
    void setValid(boolean valid) {
        this.valid = valid;
    }

    /**
     * True only in the DOWNLOADED state, so failed downloads report false.
     */
    public boolean isCompleted() {
        return state == State.DOWNLOADED;
    }

    /**
     * 设置下载的创建时间
     *
     * @param createTime
     */
    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    private String businessType;

    public String getBusinessType() {
        return businessType;
    }

    public void setBusinessType(String businessType) {
        this.businessType = businessType;
    }

    private String businessId;

    public String getBusinessId() {
        return businessId;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }
}
