/*
 * Downloads a URL over HttpURLConnection, following redirects, and passes the response stream to
 * the callback before load returns. The stream is usable only during onDataReady; afterwards the
 * finally block disconnects and closes it. fetchWithRedirects stores each connection in a shared
 * field that this block disconnects. Failures are printed and swallowed.
 */
package com.bravadex.android.core.imageloader.fetch;

import android.text.TextUtils;
import android.util.Log;

import com.bravadex.android.core.imageloader.Constants;
import com.bravadex.android.core.imageloader.utils.IoUtils;
import com.bravadex.android.core.imageloader.utils.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * 通过 {@link HttpURLConnection} 从服务器获取数据
 */
public class HttpUrlFetcher implements DataFetcher<InputStream> {

    private static final boolean DEBUG = Constants.DEBUG;

    /**
     * Holds the connection of the latest hop; each redirect replaces it after disconnecting the
     * previous one.
     */
    private HttpURLConnection connection;
    private final ConnectionFactory connectionFactory = new DefaultConnectionFactory();

    @Override
    public boolean load(String url, Map<String, String> headers, DataFetcherCallback<InputStream> callback) {
        // Returns false without fetching only for an empty URL or a null callback; every other
        // call returns true, whether or not data arrived.
        if (TextUtils.isEmpty(url) || callback == null) {
            return false;
        }
        long consumeTime = 0;

        if (DEBUG) {
            Log.i("HttpUrlFetcher", "Load data begin ============");

            consumeTime = System.currentTimeMillis();
        }

        InputStream inputStream = null;
        try {
            // Starts with a redirect count of 0 and no previous URL.
            inputStream = fetchWithRedirects(new URL(url), 0, null, headers);
            callback.onDataReady(inputStream);
        } catch (Exception e) {
            // Timeouts, bad URLs and non-2xx responses all end here, so the callback is simply not
            // called.
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }

            // Close the input stream.
            IoUtils.closeQuietly(inputStream);

            if (DEBUG) {
                Log.d("HttpUrlFetcher", "    url = " + url);
                Log.d("HttpUrlFetcher", "    time = " + (System.currentTimeMillis() - consumeTime) + " ms");
                Log.i("HttpUrlFetcher", "Load data end ==============");
            }
        }

        return true;
    }

    private InputStream fetchWithRedirects(
            URL url, int redirects,
            URL lastUrl, Map<String, String> headers) throws Exception {
        // Calls with counts 0 through 4 make requests, so there are at most five requests and four
        // followed redirects. A fifth redirect response makes the next call throw.
        if (redirects >= 5) {
            throw new Exception("Too many (> 5) redirects!");
        }

        try {
            // Only the immediately previous URL is compared, so longer cycles are stopped by the
            // count instead. URLs that cannot be turned into a URI skip this check.
            if (lastUrl != null && url.toURI().equals(lastUrl.toURI())) {
                throw new Exception("In re-direct loop");
            }
        } catch (URISyntaxException ignored) {

        }

        connection = connectionFactory.openConnection(url);

        // The caller's headers are added again on every hop, including hops to another host.
        if (headers != null) {
            Set<Entry<String, String>> entries = headers.entrySet();
            for (Entry<String, String> entry : entries) {
                connection.addRequestProperty(
                        entry.getKey(),
                        entry.getValue()
                );
            }
        }

        // 25-second connect and read timeouts; caching is disabled so each request reaches the
        // server.
        connection.setConnectTimeout(25 * 1000);
        connection.setReadTimeout(25 * 1000);
        connection.setUseCaches(false);
        connection.setDoInput(true);

        // Connect to the resource.
        connection.connect();

        // Get the response and perform the necessary jobs...
        int statusCode = connection.getResponseCode();
        // Integer division groups codes by hundreds, e.g. 302 / 100 = 3 and 204 / 100 = 2.
        int respCodeGroup = statusCode / 100;

        if (respCodeGroup == 2) {
            return openStream(connection);
        } else if (respCodeGroup == 3) {
            String redirectUrl = connection.getHeaderField("Location");
            if (TextUtils.isEmpty(redirectUrl)) {
                throw new Exception("Received empty or null redirect url");
            }
            // A relative Location value is resolved against the current URL.
            URL initialURL = new URL(url, redirectUrl);
            // Disconnected before recursing because the next hop overwrites the connection field.
            connection.disconnect();
            return fetchWithRedirects(initialURL, redirects + 1, url, headers);
        } else if (statusCode == -1) {
            throw new Exception(String.valueOf(statusCode));
        } else {
            // Other codes, such as 1xx, 4xx and 5xx, fail with the server's response message.
            throw new Exception(connection.getResponseMessage());
        }
    }

    private InputStream openStream(HttpURLConnection connection) throws IOException {
        InputStream is;
        // With a Content-Encoding the declared length counts encoded bytes, so the stream is
        // returned unwrapped. Without one, the stream is wrapped with the declared length, which
        // may be -1 when unknown.
        if (TextUtils.isEmpty(connection.getContentEncoding())) {
            int contentLength = connection.getContentLength();
            is = StreamUtils.wrapWithLength(connection.getInputStream(), contentLength);
        } else {
            is = connection.getInputStream();
        }
        return is;
    }

    private static class DefaultConnectionFactory implements ConnectionFactory {

        @Override
        public HttpURLConnection openConnection(URL url) throws IOException {
            return (HttpURLConnection) url.openConnection();
        }
    }

    /**
     * Defines how connections are created; this class always uses DefaultConnectionFactory.
     */
    interface ConnectionFactory {
        HttpURLConnection openConnection(URL url) throws IOException;
    }
}
