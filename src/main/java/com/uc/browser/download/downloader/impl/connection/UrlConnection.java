package com.uc.browser.download.downloader.impl.connection;

import android.text.TextUtils;

import com.uc.browser.download.downloader.DownloadLog;
import com.uc.browser.download.downloader.impl.data.Buffer;
import com.uc.browser.download.downloader.impl.data.BufferPool;
import com.uc.browser.download.downloader.impl.util.HttpUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 基于 HttpURLConnection 的连接，自己处理重定向，把响应体按 Buffer 交给回调
 */
public class UrlConnection implements IConnection {
    private static final int MAX_REDIRECT_TIMES = 5;
    private static final int ERROR_INVALID_URL = 601;
    private static final int ERROR_TOO_MANY_REDIRECTS = 612;
    private static final int ERROR_TIMEOUT = 604;
    private static final int ERROR_NETWORK = 605;

    private final IConnectionCallback mCallback;
    private final LinkedHashMap<String, String> mHeaders = new LinkedHashMap<>();
    private String mUrl;
    private HttpDefine.RequestMethod mMethod = HttpDefine.RequestMethod.GET;
    private byte[] mBody;
    private int mConnectTimeout;
    private int mReadTimeout;
    private String mProxy;
    private volatile long mExpectReceiveLength = -1;
    private volatile boolean mCanceled;
    private volatile HttpURLConnection mConnection;

    private int mResponseCode;
    private long mContentLength = -1;
    private long mContentRangeLength = -1;
    private HashMap<String, String> mResponseHeaders = new HashMap<>();

    public UrlConnection(IConnectionCallback callback) {
        mCallback = callback;
    }

    @Override
    public void setTimeout(int connectTimeout, int readTimeout) {
        mConnectTimeout = connectTimeout;
        mReadTimeout = readTimeout;
    }

    @Override
    public void setConnectionProxy(String proxy) {
        mProxy = proxy;
    }

    @Override
    public void addHeader(String name, String value) {
        mHeaders.put(name, value);
    }

    @Override
    public void setRequestMethod(HttpDefine.RequestMethod method) {
        mMethod = method;
    }

    @Override
    public void setBody(byte[] body) {
        mBody = body;
    }

    @Override
    public void setUrl(String url) {
        mUrl = url;
    }

    @Override
    public void setExpectReceiveLength(long length) {
        mExpectReceiveLength = length;
    }

    @Override
    public void execute() {
        try {
            if (!connect()) {
                return;
            }
            if (!mCallback.onConnectionResponse()) {
                return;
            }
            readBody();
        } catch (MalformedURLException e) {
            mCallback.onConnectionError(ERROR_INVALID_URL, "url:" + mUrl + " " + e.getMessage());
        } catch (IOException e) {
            if (mCanceled) {
                mCallback.onConnectionCanceled(this);
            } else {
                mCallback.onConnectionError(e instanceof SocketTimeoutException ? ERROR_TIMEOUT : ERROR_NETWORK,
                        e.getClass().getSimpleName() + ":" + e.getMessage());
            }
        } finally {
            HttpURLConnection conn = mConnection;
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * 发出请求并跟随重定向，拿到最终的响应头
     */
    private boolean connect() throws IOException {
        String url = mUrl;
        for (int i = 0; i <= MAX_REDIRECT_TIMES; i++) {
            if (mCanceled) {
                mCallback.onConnectionCanceled(this);
                return false;
            }
            HttpURLConnection conn = open(url);
            mConnection = conn;
            int code = conn.getResponseCode();
            String location = conn.getHeaderField("Location");
            if (code >= 300 && code < 400 && !TextUtils.isEmpty(location)) {
                url = new URL(new URL(url), location).toString();
                DownloadLog.i("UrlConnection redirect to:" + url);
                conn.disconnect();
                mCallback.onConnectionRedirect(url);
                continue;
            }
            mResponseCode = code;
            mResponseHeaders = new HashMap<>();
            for (Map.Entry<String, List<String>> entry : conn.getHeaderFields().entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null && !entry.getValue().isEmpty()) {
                    mResponseHeaders.put(entry.getKey(), entry.getValue().get(0));
                }
            }
            mContentLength = conn.getHeaderFieldLong("Content-Length", -1);
            mContentRangeLength = -1;
            try {
                HttpUtil.ContentRange range = HttpUtil.parseContentRange(
                        HttpUtil.getHeaderValue("Content-Range", mResponseHeaders));
                if (range != null) {
                    mContentRangeLength = range.fileSize;
                }
            } catch (Exception e) {
                DownloadLog.w("UrlConnection bad content-range:" + e);
            }
            return true;
        }
        mCallback.onConnectionError(ERROR_TOO_MANY_REDIRECTS, "too many redirects:" + mUrl);
        return false;
    }

    private HttpURLConnection open(String url) throws IOException {
        URL target = new URL(url);
        HttpURLConnection conn;
        if (!TextUtils.isEmpty(mProxy) && mProxy.lastIndexOf(':') > 0) {
            int index = mProxy.lastIndexOf(':');
            Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(mProxy.substring(0, index),
                    Integer.parseInt(mProxy.substring(index + 1))));
            conn = (HttpURLConnection) target.openConnection(proxy);
        } else {
            conn = (HttpURLConnection) target.openConnection();
        }
        conn.setInstanceFollowRedirects(false);
        if (mConnectTimeout > 0) {
            conn.setConnectTimeout(mConnectTimeout);
        }
        if (mReadTimeout > 0) {
            conn.setReadTimeout(mReadTimeout);
        }
        conn.setRequestMethod(mMethod.name());
        for (Map.Entry<String, String> header : mHeaders.entrySet()) {
            conn.setRequestProperty(header.getKey(), header.getValue());
        }
        if (mMethod == HttpDefine.RequestMethod.POST && mBody != null) {
            conn.setDoOutput(true);
            try {
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(mBody);
                } finally {
                    out.close();
                }
            } catch (IOException e) {
                conn.disconnect();
                throw e;
            }
        }
        return conn;
    }

    private void readBody() throws IOException {
        InputStream in = mResponseCode >= 400 ? mConnection.getErrorStream() : mConnection.getInputStream();
        long received = 0;
        if (in != null) {
            try {
                while (!mCanceled) {
                    long expect = mExpectReceiveLength;
                    if (expect > 0 && received >= expect) {
                        break;
                    }
                    Buffer buffer = BufferPool.obtain();
                    int max = buffer.data.length;
                    if (expect > 0 && expect - received < max) {
                        max = (int) (expect - received);
                    }
                    int len = in.read(buffer.data, 0, max);
                    if (len < 0) {
                        BufferPool.recycle(buffer);
                        break;
                    }
                    buffer.length = len;
                    received += len;
                    mCallback.onConnectionReceiveData(buffer);
                }
            } finally {
                in.close();
            }
        }
        if (mCanceled) {
            mCallback.onConnectionCanceled(this);
        } else {
            mCallback.onConnectionReceiveFinished(this);
        }
    }

    @Override
    public void cancel() {
        mCanceled = true;
        HttpURLConnection conn = mConnection;
        if (conn != null) {
            conn.disconnect();
        }
    }

    @Override
    public int getResponseCode() {
        return mResponseCode;
    }

    @Override
    public long getContentLength() {
        return mContentLength;
    }

    @Override
    public long getLengthFromContentRangeField() {
        return mContentRangeLength;
    }

    @Override
    public HashMap<String, String> getResponseHeaders() {
        return mResponseHeaders;
    }
}
