package com.uc.browser.download.downloader.impl.connection;

import com.uc.browser.download.downloader.impl.data.Buffer;

import java.util.HashMap;

/**
 * 一次 http 请求
 */
public interface IConnection {

    void setTimeout(int connectTimeout, int readTimeout);

    void setConnectionProxy(String proxy);

    void addHeader(String name, String value);

    void setRequestMethod(HttpDefine.RequestMethod method);

    void setBody(byte[] body);

    void setUrl(String url);

    /**
     * 收到这么多数据后结束本次请求，<= 0 表示收完为止
     */
    void setExpectReceiveLength(long length);

    /**
     * 在调用线程中发出请求并读完响应
     */
    void execute();

    void cancel();

    int getResponseCode();

    long getContentLength();

    /**
     * Content-Range 中的文件总长度，没有时为 -1
     */
    long getLengthFromContentRangeField();

    HashMap<String, String> getResponseHeaders();

    interface IConnectionCallback {
        /**
         * @return false 时不再读取响应体
         */
        boolean onConnectionResponse();

        void onConnectionReceiveData(Buffer buffer);

        void onConnectionError(int errCode, String errMsg);

        void onConnectionRedirect(String url);

        void onConnectionCanceled(IConnection conn);

        void onConnectionReceiveFinished(IConnection conn);
    }
}
