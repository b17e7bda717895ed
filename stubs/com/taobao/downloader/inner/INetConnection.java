/*
 * Stand-in for the maker's downloader's com.taobao.downloader.inner.INetConnection.
 */
package com.taobao.downloader.inner;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public interface INetConnection {
    void openConnection(String method, String url, int connTimeOut, int readTimeOut, boolean followRedirect)
            throws IOException;

    int read(byte[] buffer) throws IOException;

    void setBody(String contentType, byte[] body) throws IOException;

    void addRequestProperty(String key, String value);

    int getResponseCode() throws IOException;

    String getHeaderField(String key);

    Map<String, List<String>> getHeaderFields();

    void connect() throws IOException;

    void disconnect();
}
