package com.uc.browser.download.downloader.impl;

import com.uc.browser.download.downloader.DownloadLog;
import com.uc.browser.download.downloader.UcDownloader;
import com.uc.browser.download.downloader.impl.util.NetworkUtil;

/**
 * Counts retries against a maximum and gives the delay to wait before each retry.
 */
public class RetryHandler {
    /**
     * Delays are never negative when set through the constructor, so -1 cannot be mistaken for a
     * delay.
     */
    public static final int NO_RETRY = -1;
    
    public static final int DEFAULT_RETRY_COUNT = 3;
    public static final int DEFAULT_RETRY_DELAY_MILLS = 3 * 1000;

    private int mMaxRetryCount = DEFAULT_RETRY_COUNT;
    private int mCurrentRetryCount = 0;
    private int mRetryDelayMills = DEFAULT_RETRY_DELAY_MILLS;


    public RetryHandler(){
        super();
    }

    /**
     * A negative delay is clamped to 0.
     */
    public RetryHandler(int retryDelayMills) {
        if (retryDelayMills < 0) {
            retryDelayMills = 0;
        }
        mRetryDelayMills = retryDelayMills;
    }
    
    /**
     * this will reset retry count to 0.
     */
    public void reset() {
        mCurrentRetryCount = 0;
    }
    
    public int getCurrentRetryCount() {
        return mCurrentRetryCount;
    }
    
    public int getMaxRetryCount() {
        return mMaxRetryCount;
    }
    
    public void setMaxRetryCount(int maxRetryCount) {
        mMaxRetryCount = maxRetryCount;
    }
    
    /**
     * @param errorCode, which error code is checked.
     * @return >=0 retry is ok, return the time to wait before retry(ms).<br>
     *         NO_RETRY, not ok, won't retry.
     */
    public int shouldRetry(int errorCode) {
        final boolean netWorkConnected = NetworkUtil.isNetworkConnected(UcDownloader.getAppContext());
        DownloadLog.i("shouldRetry errorCode:" + errorCode + " netWorkConnected:" + netWorkConnected);
        if (!netWorkConnected) {
            return NO_RETRY;
        }
        // error codes that never get a retry
        if (errorCode == 601
                || errorCode == 602
                || errorCode == 612
                || errorCode == 803){
            return NO_RETRY;
        }
        
        if (errorCode >= 700
            && errorCode <= 799) {
            // file io error, no need retry
            DownloadLog.i("FILE IO ERROR, NO NEED RETRY");
            return NO_RETRY;
        }
        
        if (mCurrentRetryCount >= mMaxRetryCount) {
            DownloadLog.i("Retry reached to max count, no need retry");
            return NO_RETRY;
        } else {
            mCurrentRetryCount++;
        }
        
        final int delay = getRetryDelayMills(errorCode);
        DownloadLog.i("RetryHandler retry count:" + mCurrentRetryCount + " retry, delay:" + delay);
        return delay;
    }
    
    
    /**
     * @return advice time to wait before retry next
     */
    public int getRetryDelayMills(int errorCode) {
        return mRetryDelayMills;
    }
}
