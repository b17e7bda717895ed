/*
 * Runs the download of one segment: it opens a file writer at the segment's start offset, builds
 * an HTTP request with headers, an optional Range and a body, executes it, and checks the response
 * against the segment and the expected total size. Connection and writer callbacks arrive on this
 * object and are passed on to a DownloadWorkerListener, together with the error code and message
 * kept here. start() must come first because it creates the writer and a fresh connection. retry()
 * calls start() again and reuses the writer, while cancel() stops both.
 */
package com.uc.browser.download.downloader.impl;

import android.text.TextUtils;

import com.uc.browser.download.downloader.CreateTaskInfo;
import com.uc.browser.download.downloader.DownloadEnvironment;
import com.uc.browser.download.downloader.DownloadLog;
import com.uc.browser.download.downloader.UcDownloader;
import com.uc.browser.download.downloader.impl.connection.HttpDefine;
import com.uc.browser.download.downloader.impl.connection.IConnection;
import com.uc.browser.download.downloader.impl.data.Buffer;
import com.uc.browser.download.downloader.impl.segment.Segment;
import com.uc.browser.download.downloader.impl.util.HttpUtil;
import com.uc.browser.download.downloader.impl.writer.IFileWriter;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * This class wraps the connection and the file writer of one segment, and keeps
 * its retry count and error info.
 * The http response and written data lengths are delivered to the listener.
 */
public class DownloadWorker implements IConnection.IConnectionCallback, IFileWriter.IFileWriterCallback {
    private static final String TAG = "Worker";

    /**
     * Holds the first error recorded since the last start(), with 0 meaning none; see setErrorInfo
     * for when it is replaced.
     */
    private int mErrorCode     = 0;
    // if errorCode != 0, describing the cause of this error. good for debugging info.
    private String mErrorMessage = "";

    /**
     * Set under this object's lock by cancel(); start() checks it under the same lock, so a worker
     * canceled before start() creates no connection.
     */
    private  boolean mIsCanceled;

    // for sending request
    private String mUrl;
    /**
     * Replaced by a new connection on every start(), so the callbacks and getters read the most
     * recent one.
     */
    private IConnection mConnection;
    private HashMap<String,String> mRespHeaders;

    // for writing response
    private IFileWriter mWriter;
    private DownloadWorkerListener mListener;
    /**
     * Total file size the task expects; when it is above 0, a response reporting another length is
     * rejected with code 610.
     */
    private long  mTotalContentLength;
    private File mFile;
    private CreateTaskInfo mTaskInfo;
    private int mRespCode;

    /**
     * Counts retries since data last arrived: retry() adds one and onConnectionReceiveData sets it
     * back to 0.
     */
    private int mRetryTimes;
    private Segment mSegment;
    private int mMaxRetryTimes;

    /**
     * url given by a server redirect or by the task info.
     */
    private String mRedirectUrl;
    // if this param is true, this will request original url,
    // no matter whether a redirect url is set or not.
    private boolean mUseOriginalUrl;
    /**
     * Both are read only in prepareRequest: without mUseReferrer any Referer header is dropped,
     * and the proxy is set only if mUseProxy is on and the environment returns a non-empty proxy
     * string.
     */
    private boolean mUseReferrer;
    private boolean mUseProxy;
    // added to the end of the requested range.
    private int mRangeEndOffset = 0;

    public interface DownloadWorkerListener {
        public void onWorkerHttpResp(DownloadWorker worker, int respCode, long contentLength, long rangeLength, HashMap<String, String> respHeaders);
        public void onWorkerReceiveData(DownloadWorker worker, int len, Buffer buffer);
        public void onWorkerConnectionError(DownloadWorker worker, int errCode, String errMsg);
        public void onWorkerRedirect(DownloadWorker worker, String redirectUrl);
        public void onWorkerFinished(DownloadWorker worker);
        public void onWorkerDataWrote(DownloadWorker worker, int writeLen);
        public void onWorkerFileIOComplete(DownloadWorker downloadWorker);
        void onWorkerFileIOError(DownloadWorker worker, int errCode, String errMsg);
    }
    
    
    /**
     * Stores the arguments and takes taskInfo.redirectUrl as the redirect target if it is a valid
     * URL, which also clears mUseOriginalUrl; taskInfo is dereferenced here, so it cannot be null.
     */
    public DownloadWorker(String url, Segment segment, CreateTaskInfo taskInfo,
            int maxRetryTimes, File file, long totalContentLength, DownloadWorkerListener listener) {
        mUrl = url;
        mTaskInfo = taskInfo;
        mSegment = segment;
        mMaxRetryTimes = maxRetryTimes;
        mListener = listener;
        mFile = file;
        mTotalContentLength = totalContentLength;
        setRedirectUrl(taskInfo.redirectUrl);
    }

    public HashMap<String,String> getRespHeaders() {
        return mRespHeaders;
    }

    public int getRespCode() {
        return mRespCode;
    }

    public int getErrorCode()  {
        return mErrorCode;
    }

    public  Segment getSegment() {
        return mSegment;
    }

    public void setMaxRetryTimes(int retry) {
        mMaxRetryTimes = retry;
    }

    /**
     * This function will store the error info. Unless overEall is true,
     * only the first error info is kept.
     */
    private void setErrorInfo(int errorCode, String errMsg, boolean overEall) {
        // With overEall false, an error that follows an earlier one is ignored, so the listener
        // sees the first cause; start(), initWriter and onFileIoError pass true and replace
        // whatever is stored.
        if (overEall || (mErrorCode == 0)) {
            mErrorCode = errorCode;
            mErrorMessage = errMsg;
        }
    }

    /**
     * Returns false without connecting in two cases: when canceled, after reporting file IO
     * complete, or when the writer fails to init, after reporting an IO error. Otherwise it
     * executes the new connection and returns true. The cancel check, error reset, writer init and
     * request build share one lock with cancel(), while the IO-error report and execute() run
     * outside it.
     */
    public boolean start() {
        logi("start", " isCanceled:" + mIsCanceled);
        boolean initSuccess = false;
        synchronized (this) {
            if (mIsCanceled) {
                // nothing to download, report the file io as complete.
                mListener.onWorkerFileIOComplete(this);
                return false;
            } else {
                // Clears any error from a previous attempt, so a retry starts with no recorded
                // error.
                setErrorInfo(0, "", true);
                // init writer before connection, because we need get right seek offset.
                initSuccess = initWriter();
                if (initSuccess) {
                    prepareRequest();
                }
            }
        }
        
        if (!initSuccess) {
            logi("start", "init failed:" + mErrorCode);
            notifyIoError();
            return false;
        }
 
        mConnection.execute();
        return true;
    }
    
    /**
     * Creates and inits the writer only on the first call; later starts reuse it, so its position
     * is set once from the segment's request start, with a negative start clamped to 0. The init
     * result overwrites the error info, so success leaves code 0 and failure leaves its own code.
     */
    private boolean initWriter() {
        boolean succ = true;
        if (mWriter == null) {
            mWriter = UcDownloader.getEnvironment().getFileWriterFactory().createNewFileWriter(mTaskInfo);
            final long writeOffset = mSegment.getRequestRangeStart();
            logi("initWriter", "create new writer, seek:" + writeOffset);
            int ret = mWriter.init(mFile, writeOffset < 0? 0: writeOffset, this);
            setErrorInfo(ret, mWriter.getErrorMessage(), true);
            succ = (ret == 0);
        }
        return succ;
    }
    
    /**
     * Builds a fresh connection from the task info each time, so a retry picks up the current
     * referrer, proxy, range and URL choice. setExpectReceiveLength at the end works through
     * mConnection, so it must come after the connection is created.
     */
    private void prepareRequest() {
        DownloadEnvironment env = UcDownloader.getEnvironment();
        mConnection = env.getConnectionFactory().createNewConnection(this, mTaskInfo);
        
        final int connectTimeout = mTaskInfo.connectTimeout;
        final int readTimeout = mTaskInfo.readTimeout;
        mConnection.setTimeout(connectTimeout, readTimeout);

        String proxyStr = env.getNativeProxy();
        if (mUseProxy && !TextUtils.isEmpty(proxyStr)) {
            mConnection.setConnectionProxy(proxyStr);
        }
        
        // prepare request header
        Map<String, String> headers = mTaskInfo.headers;
        if (headers != null && headers.size() > 0) {
            Set<Map.Entry<String, String>> headerSet = headers.entrySet();
            for (Map.Entry<String, String> header : headerSet) {
                String headerName = header.getKey();
                // The match ignores case, so "referer" or "REFERER" keys are dropped as well when
                // referrers are off.
                if (!mUseReferrer && "Referer".equalsIgnoreCase(headerName)) {
                    continue;
                }
                String headerValue = header.getValue();
                mConnection.addHeader(headerName, headerValue);
            }
        }
        
        // prepare range header
        if (mSegment.useRangeHeader()) {
            String rangeStr = generateRangeString(mSegment);
            mConnection.addHeader("Range", rangeStr);
        }
        
        // prepare body
        mConnection.setRequestMethod(mTaskInfo.requestMethod);
        if (mTaskInfo.requestMethod == HttpDefine.RequestMethod.POST) {
            mConnection.setBody(mTaskInfo.postData);
        }
        // getUrl() may latch mUseOriginalUrl to true here; see getUrl.
        mConnection.setUrl(getUrl());
        // A zero or negative range length means an open range, so no expected length is set.
        if (mSegment.rangeLength() > 0) {
            setExpectReceiveLength(mSegment.rangeLength());
        }
    }
    
    /**
     * Adds the end offset only to a real end; a negative, open-ended value is returned as is.
     * Example: end 199 with offset 1 gives 200.
     */
    private long getRequestRangeEnd() {
        long originEnd = mSegment.getRangeEnd();
        // segment has already tag whether used range or not, so no need to check again.
        return originEnd < 0? originEnd: originEnd + mRangeEndOffset;
    }
    
    /**
     * Example with offset 0: start 100 and end 199 give bytes=100-199, and start 0 with end -1
     * gives bytes=0-. The end check uses the segment's own end, but the printed value includes
     * mRangeEndOffset.
     */
    private String generateRangeString(final Segment segment) {
        StringBuilder str = new StringBuilder();
        str.append("bytes=");
        final long rangeStart = segment.getRequestRangeStart();
        final long rangeEnd = segment.getRangeEnd();
        if(rangeStart >=0) {
            str.append(rangeStart);
        }
        
        str.append("-");
        if (rangeEnd >= 0 && rangeEnd >= rangeStart) {
            str.append(getRequestRangeEnd());
        }
        return str.toString();
    }

    /**
     * Flags the worker under the lock so that a later start() only reports completion, then
     * cancels the current connection and closes the writer if they exist. A second call returns at
     * once.
     */
    public void cancel() {
        if (mIsCanceled) {
            return;
        }
        synchronized (this) {
            mIsCanceled = true;
        }
        logi("cancel", " Worker:" + this + " mConnection:" + mConnection + " mWriter:" + mWriter);
        
        // cancel connection
        if (mConnection != null) {
            mConnection.cancel();
        }
        
        // cancel writer
        if (mWriter != null) {
            mWriter.close();
        }
    }

    public void setExpectReceiveLength(long len) {
        // Does nothing before start() has created a connection.
        if (mConnection != null) {
            DownloadLog.d("SetExpectRecvLen: "+ mSegment + len);
            mConnection.setExpectReceiveLength(len);
        }
    }

    /**
     * send the request to new url, by use server redirect information.
     * @param redirectUrl  target url.
     */
    public void setRedirectUrl(String redirectUrl) {
        // An invalid URL leaves both the redirect and the original-URL flag unchanged.
        if (HttpUtil.isValidUrl(redirectUrl)) {
            mRedirectUrl = redirectUrl;
            // clear original url
            mUseOriginalUrl = false;
        }
    }

    public void setUseOriginalUrl(boolean val) {
        mUseOriginalUrl = val;
    }

    public void setUseReferrer(boolean val) {
        mUseReferrer = val;
    }

    public void setUseProxy(boolean val) {
        mUseProxy = val;
    }

    public void setRangeEndOffset(int rangeEndOffset) {
        mRangeEndOffset = rangeEndOffset;
    }

    /**
     * Get url to download, giving advice to request original url or redirect url.
     * @return the redirect url, or the original url if no redirect url is used.
     */
    public String getUrl() {
        // Uses the redirect URL unless the original was asked for. When falling back it sets
        // mUseOriginalUrl, so later calls keep returning the original until setRedirectUrl
        // receives a valid URL.
        if (!mUseOriginalUrl && mRedirectUrl != null) {
            logi("getUrl", "redirect url:" + mRedirectUrl);
            return mRedirectUrl;
        } else {
            mUseOriginalUrl = true;
            return mUrl;
        }
    }
    
    public int getRetryTimes() {
        return mRetryTimes;
    }

    ////////////////////  IConnectionCallback begin ////////////////////
    @Override
    public boolean onConnectionResponse() {
        // Code and headers are stored before checking, so the getters reflect a rejected response
        // too; a rejected response goes to the listener as a connection error and returns false
        // instead of calling onWorkerHttpResp.
        mRespCode = mConnection.getResponseCode();
        long contentLength = mConnection.getContentLength();
        logi("onConnectionResp", "statusCode:" + mRespCode + " contentLength:" + contentLength);
        mRespHeaders = mConnection.getResponseHeaders();
        
        long contentRangeLength = mConnection.getLengthFromContentRangeField();
        if (!checkHttpResponse(mRespCode, mSegment, mRespHeaders)) {
            notifyConnectionError();
            return false;
        }
        mListener.onWorkerHttpResp(this, mRespCode,
            contentLength, contentRangeLength, mRespHeaders);
        return true;
    }

    /**
     * The do-while(false) lets each check break out at its first failure: the status code first,
     * which itself becomes the error code when invalid, then the total size, then Content-Range.
     * Example: a segment requested from 500 that gets no Content-Range fails with 608, while one
     * requested from 0 passes.
     */
    private boolean checkHttpResponse(int statusCode, Segment segment, HashMap<String, String> header) {
        boolean correct = true;
        do {
            if (!HttpUtil.isStatusCodeValid(statusCode)) {
                correct = false;
                // report status code wrong
                logi("checkHttpResp", "status code invalid: " + statusCode);
                setErrorInfo(statusCode, "", false);
                break;
            }

            if (isTotalSizeInvalid()) {
                correct = false;
                break;
            }
            HttpUtil.ContentRange range = null;
            // A header that throws while parsing is treated like a missing one.
            try {
                String rangeStr = HttpUtil.getHeaderValue("Content-Range", mConnection.getResponseHeaders());
                range = HttpUtil.parseContentRange(rangeStr);
            } catch (Exception e) {
                // treated as a response without content-range.
                logi("checkHttpResp", "invalid content-range format: " + e);
            }
            if (range == null) {
                // no content-range: the server returns the whole file.
                // that is fine when the request starts at 0, but a segment starting
                // later can't use it, so it's regarded as wrong.
                final long requestRangeStart = segment.getRequestRangeStart();
                if (requestRangeStart > 0) {
                    correct = false;
                    logi("checkHttpResp", "Worker onConnectionResponse unexpected 200");
                    setErrorInfo(608, "st:" + statusCode, false);
                    break;
                }
            } else {
                // range != null
                correct = checkContentRangeValid(range);
            }
        } while(false);
        return correct;
    }

    /**
     * Prefers the length from Content-Range over Content-Length. Example: expected 1000 with a
     * Content-Range total of 1000 passes, while no Content-Range (-1) with a Content-Length of 400
     * fails with 610. An expected total of 0 or less, or a negative reported length, skips the
     * check.
     */
    private boolean isTotalSizeInvalid() {
        boolean invalidSize = false;
        long contentLength = mConnection.getContentLength();
        long rangeLength = mConnection.getLengthFromContentRangeField();
        long realLength = rangeLength >= 0 ? rangeLength : contentLength;
        long exceptLength = mTotalContentLength;
        if (exceptLength > 0 && realLength >= 0 && exceptLength != realLength) {
            invalidSize = true;
            logi("isFileReplaceBySvr", "expect:" + exceptLength + " returned:" + realLength);
            setErrorInfo(610,
                    "repfile expec:" + exceptLength + " actu:" + realLength, false);
        }
        return invalidSize;
    }
    
    /**
     * With a Range header the returned start must equal the requested start; without one it must
     * be -1 or 0. Both cases need a known file size and an end not past it. Example: a request
     * from 500 passes with 500-999/1000 and fails with 609 on 0-999/1000.
     */
    private boolean checkContentRangeValid(HttpUtil.ContentRange range) {
        boolean valid = false;
        if (range.fileSize >= 0) {
            if (mSegment.useRangeHeader()) {
                if (range.start == mSegment.getRequestRangeStart() && range.end <= range.fileSize) {
                    valid = true;
                }
            } else {
                if (range.start == -1 || (range.start == 0 && range.end <= range.fileSize)) {
                    valid = true;
                }
            }
        }
        if (valid) {
            setErrorInfo(0, "", false);
        } else {
            setErrorInfo(609,
                    "range exp:" + range, false);
        }
        return valid;
    }

    /**
     * Any received data clears the retry count, so isRetryReachedMaxTimes limits consecutive
     * attempts that bring no data.
     */
    @Override
    public void onConnectionReceiveData(Buffer buffer) {
        // reset retry count, by default
        mRetryTimes = 0;
        // deliver to listener
        mListener.onWorkerReceiveData(this, buffer.length, buffer);
    }

    public IFileWriter getWriter() {
        return mWriter;
    }

    @Override
    public void onConnectionError(int errCode, String errMsg) {
        logi("onConnectionErr", "code:" + errCode + " msg:" + errMsg + " isCanceled:" + mIsCanceled);
        setErrorInfo(errCode, errMsg, false);
        notifyConnectionError();
    }

    @Override
    public void onConnectionRedirect(String url) {
        logi("onConnectionRedirect", " url:" + url + " isCanceled:" + mIsCanceled);
        setRedirectUrl(url);
        mListener.onWorkerRedirect(this, url);
    }

    @Override
    public void onConnectionCanceled(IConnection conn) {
        logi("onConnectionCanceled", null);
    }
    
    @Override
    public void onConnectionReceiveFinished(IConnection conn) {
        logi("onConnectionRecvFinished", " isCanceled" + mIsCanceled);
        notifyFinished();
    }
    
    ////////////////////  IConnectionCallback end ////////////////////


    public boolean isRetryReachedMaxTimes() {
        // Example: with a max of 3, this is true after three retries with no data in between.
        return mRetryTimes >= mMaxRetryTimes;
    }

    // restarts the worker and counts the retry; always returns true.
    public  boolean retry() {
        logi("retry", "currentCount:" + mRetryTimes
                + " max:" + mMaxRetryTimes
                + " mIsCanceled:" + mIsCanceled);
        start();
        // The count goes up after start() returns, whether or not the start succeeded.
        mRetryTimes++;
        return true;
    }

    public boolean isCanceled() {
        return mIsCanceled;
    }

    private void notifyConnectionError() {
         mListener.onWorkerConnectionError(this, mErrorCode, mErrorMessage);
    }

    private void notifyIoError() {
         mListener.onWorkerFileIOError(this, mErrorCode, mErrorMessage);
    }
    
    private void notifyFinished() {
        mListener.onWorkerFinished(this);
    }
    
    /**
     * Writes [Worker][method][file name][segment] followed by the message if it is non-empty; a
     * null task info gives an empty name.
     */
    public void logi(String sMethod, String message) {
        String contentName = mTaskInfo != null ? mTaskInfo.fileName : "";
        StringBuilder logInfo = new StringBuilder();
        logInfo.append("[").append(TAG).append("]");
        logInfo.append("[").append(sMethod).append("]");
        logInfo.append("[").append(contentName).append("]");
        logInfo.append("[").append(mSegment).append("]");
        if (!TextUtils.isEmpty(message)) {
            logInfo.append(message);
        }
        DownloadLog.i(logInfo.toString());
    }
    
    @Override
    public String toString() {
        // The segment's text stands for the worker in log lines.
        return "" + mSegment;
    }

    ////////////////////  IFileWriterCallback begin ////////////////////
    @Override
    public void onFileIoError(int error, String errorMessage) {
        // Passing true lets a file error replace any stored connection error, so the IO-error
        // callback carries the IO cause.
        logi("onFileIoError", "code:" + error + " msg:" + errorMessage);
        setErrorInfo(error, errorMessage, true);
        notifyIoError();
    }

    @Override
    public void onBufferWrote(int curWriteDataLen) {
        mListener.onWorkerDataWrote(this, curWriteDataLen);
    }

    @Override
    public void onFileIoComplete() {
        // start() also sends this for a canceled worker, so the listener sees completion in both
        // paths.
        mListener.onWorkerFileIOComplete(this);
    }
    ////////////////////  IFileWriterCallback end ////////////////////

}
