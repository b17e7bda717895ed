/*
 * Adapts HttpURLConnection to the INetConnection interface used by the downloader. Callers must
 * call openConnection first, since every other method except disconnect uses the connection it
 * creates. Request headers and the body must be set before connect, getResponseCode or read,
 * because HttpURLConnection accepts request settings only before it connects. The response is read
 * lazily through a buffered stream that is created on the first read and kept in a field.
 * disconnect closes that stream and then the connection.
 */
package com.taobao.downloader.impl;

import android.text.TextUtils;

import com.taobao.downloader.engine.LoaderEngine;
import com.taobao.downloader.inner.INetConnection;
import com.taobao.downloader.util.LoaderUtil;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class DefaultHurlNetConnection implements INetConnection {
    private HttpURLConnection mHttpURLConnection;
    private InputStream mInputStream;

    @Override
    public void openConnection(String method, String url, int connTimeOut, int readTimeOut, boolean followRedirect) throws IOException {
        URL u = new URL(url);
        mHttpURLConnection = (HttpURLConnection) u.openConnection();
        mHttpURLConnection.setRequestMethod(method);
        mHttpURLConnection.setUseCaches(false);
        mHttpURLConnection.setDoInput(true);
        mHttpURLConnection.setConnectTimeout(connTimeOut);
        mHttpURLConnection.setReadTimeout(readTimeOut);
        mHttpURLConnection.setInstanceFollowRedirects(followRedirect);
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        if (mInputStream == null) {
            InputStream is = mHttpURLConnection.getInputStream();
            if (is == null) {
                throw new IOException("getInputStream is null");
            }
            mInputStream = new BufferedInputStream(is, LoaderEngine.DEFAULT_BUFFER_SIZE);
        }
        return mInputStream.read(buffer);
    }

    @Override
    public void setBody(String contentType, byte[] body) throws IOException {
        if (!TextUtils.isEmpty(contentType)){
            mHttpURLConnection.addRequestProperty("Content-Type", contentType);
        }
        if(body != null && body.length > 0){
            mHttpURLConnection.setDoOutput(true);
            DataOutputStream dos = new DataOutputStream(mHttpURLConnection.getOutputStream());
            dos.write(body);
            dos.flush();
            LoaderUtil.close(dos);
        }
    }

    @Override
    public void addRequestProperty(String key, String value) {
        mHttpURLConnection.addRequestProperty(key, value);
    }

    @Override
    public int getResponseCode() throws IOException {
        return mHttpURLConnection.getResponseCode();
    }

    @Override
    public String getHeaderField(String key) {
        return mHttpURLConnection.getHeaderField(key);
    }

    @Override
    public Map<String, List<String>> getHeaderFields() {
        return mHttpURLConnection.getHeaderFields();
    }

    @Override
    public void connect() throws IOException {
        mHttpURLConnection.connect();
    }

    @Override
    public void disconnect() {
        if (mInputStream != null) {
            try {
                mInputStream.close();
            } catch (Throwable throwable) {
                // ignore
            }
        }
        if (mHttpURLConnection != null) {
            mHttpURLConnection.disconnect();
        }
    }
}
