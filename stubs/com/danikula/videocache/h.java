// Stand-in for the video-cache library's HTTP source: opens a url at an offset over HttpURLConnection.
package com.danikula.videocache;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class h {

    private final String url;
    private HttpURLConnection connection;
    private InputStream input;
    private long length = -1;

    public h(String url) {
        this.url = url;
    }

    /** Opens the source from offset; length() is then the whole source's length, or -1. */
    public void aM(long offset) throws ProxyCacheException {
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (offset > 0) {
                connection.setRequestProperty("Range", "bytes=" + offset + "-");
            }
            int code = connection.getResponseCode();
            if (code >= 400) {
                throw new ProxyCacheException("http " + code + " for " + url);
            }
            long contentLength = connection.getContentLengthLong();
            length = contentLength < 0 ? -1 : (code == 206 ? offset + contentLength : contentLength);
            input = connection.getInputStream();
        } catch (IOException e) {
            throw new ProxyCacheException("cannot open " + url, e);
        }
    }

    public long length() {
        return length;
    }

    public int read(byte[] buffer) throws ProxyCacheException {
        try {
            return input.read(buffer);
        } catch (IOException e) {
            throw new ProxyCacheException("cannot read " + url, e);
        }
    }

    public void close() throws ProxyCacheException {
        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
    }
}
