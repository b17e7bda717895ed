/*
 * Carries the parameters for creating one download task: the source URL, the target directory and
 * file name, plus tuning such as headers, timeouts, request method, retry handling and what to do
 * when the file already exists. The constructor sets the defaults: GET, REUSE an existing file,
 * segment strategy type 0, three concurrent segments and a worker retry count of -1. Fields are
 * public and set directly, except the segment concurrency, which goes through accessors.
 */
package com.uc.browser.download.downloader;

import com.uc.browser.download.downloader.impl.IDuplicateFileHandler;
import com.uc.browser.download.downloader.impl.RetryHandler;
import com.uc.browser.download.downloader.impl.connection.HttpDefine;
import com.uc.browser.download.downloader.impl.segment.SegmentRecordFile;

import java.util.HashMap;

/**
 * 创建下载任务时的下载信息
 */
public class CreateTaskInfo {
    public static final int DEFAULT_MAX_CONCURRENCE_SEGMENT_COUNT = 3;

    public String url;
    public String directory;
    public String fileName;
    public long expectFileSize;
    public ExistFileOperation existFileOperation;
    public int segmentStrategyType;
    public String redirectUrl;
    public int connectTimeout;
    public int readTimeout;
    public HashMap<String, String> headers;
    public IDuplicateFileHandler fileRenameStrategy;
    public HttpDefine.RequestMethod requestMethod;
    public byte[] postData;
    public String originalUrl;
    /**
     * Private so that reads go through getMaxConcurrenceSegmentCount, which replaces a nonpositive
     * value.
     */
    private int maxConcurrenceSegmentCount;
    public RetryHandler taskRetryHandler;
    public SegmentRecordFile.ISegmentRecordFileReader recordFileReader;

    /**
     * 强制设置 worker 最大重试次数，默认为 -1
     */
    public int forceWorkerMaxRetryCount;


    public CreateTaskInfo(String url, String directory, String fileName) {
        this.segmentStrategyType = 0;
        this.maxConcurrenceSegmentCount = DEFAULT_MAX_CONCURRENCE_SEGMENT_COUNT;
        // Starts as an empty map so callers can put headers without a null check.
        this.headers = new HashMap<String, String>();
        this.existFileOperation = ExistFileOperation.REUSE;
        this.requestMethod = HttpDefine.RequestMethod.GET;
        this.forceWorkerMaxRetryCount = -1;
        this.url = url;
        this.directory = directory;
        this.fileName = fileName;
    }

    public void setMaxConcurrenceSegmentCount(int maxConcurrenceSegmentCount) {
        this.maxConcurrenceSegmentCount = maxConcurrenceSegmentCount;
    }

    public int getMaxConcurrenceSegmentCount() {
        // A zero or negative count falls back to 3. For example, setMaxConcurrenceSegmentCount(0)
        // followed by a get returns 3 and stores 3 back into the field.
        if (this.maxConcurrenceSegmentCount <= 0) {
            this.maxConcurrenceSegmentCount = DEFAULT_MAX_CONCURRENCE_SEGMENT_COUNT;
        }

        return this.maxConcurrenceSegmentCount;
    }

    public enum ExistFileOperation {
        /**
         * 重用
         */
        REUSE,
        /**
         * 返回创建失败
         */
        STOP_CREATE,
        /**
         * 重新建立
         */
        RECREATE,
        /**
         * 另取一个名字
         */
        RENAME
    }
}
