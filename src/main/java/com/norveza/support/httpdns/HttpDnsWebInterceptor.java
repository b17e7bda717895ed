/*
 * Routes WebView resource loads through the HttpDns helpers whenever HttpDnsHelper reports it
 * open. For the UC WebView it resolves the host to an IP, reports the mapping to the UC core and
 * returns null, so that WebView still performs the load itself. For the platform WebView it opens
 * its own connection for GET requests over http or https, and returns a WebResponse only for a 200
 * reply with MIME type, charset and headers, otherwise null so the caller loads normally.
 * RequestInfo and ResponseInfo carry the fields these checks read.
 */
package com.norveza.support.httpdns;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.norveza.browser.model.WebRequest;
import com.norveza.browser.model.WebResponse;
import com.uc.webview.export.WebView;
import com.uc.webview.export.extension.UCCore;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HttpDnsWebInterceptor {

    /**
     * Fields parsed from a connection's Content-Type, status line and headers; charset is null
     * when Content-Type has no parameter.
     */
    static class ResponseInfo {
        private String mimeType;
        private String charset;
        private int statusCode;
        private String reasonPhrase;
        private Map<String, List<String>> headers;

        public String getMimeType() {return mimeType;}

        public void setMimeType(String mimeType) {this.mimeType = mimeType;}

        public String getCharset() {return charset;}

        public void setCharset(String charset) {this.charset = charset;}

        public int getStatusCode() {return statusCode;}

        public void setStatusCode(int statusCode) {this.statusCode = statusCode;}

        public String getReasonPhrase() {return reasonPhrase;}

        public void setReasonPhrase(String reasonPhrase) {this.reasonPhrase = reasonPhrase;}

        public Map<String, List<String>> getHeaders() {return headers;}

        public void setHeaders(Map<String, List<String>> headers) {this.headers = headers;}
    }

    /**
     * Fields start empty rather than null, so a request without a URI fails isRequestValid instead
     * of throwing.
     */
    public static class RequestInfo {
        private String scheme = "";
        private String method = "";
        private String url = "";
        private Map<String, String> headerFields = new HashMap<>();

        public String getScheme() {return scheme;}

        public void setScheme(String scheme) {this.scheme = scheme;}

        public String getMethod() {return method;}

        public void setMethod(String method) {this.method = method;}

        public String getUrl() {return url;}

        public void setUrl(String url) {this.url = url;}

        public Map<String, String> getHeaderFields() {return headerFields;}

        public void setHeaderFields(Map<String, String> headerFields) {this.headerFields = headerFields;}
    }

    public static WebResponse shouldInterceptRequest(View webview, String url, WebRequest request) {
        if (HttpDnsHelper.isOpen()) {
            // Either a URL or a request suffices at this point; each branch then checks the input
            // it actually uses.
            if (!TextUtils.isEmpty(url) || request != null) {
                if (webview instanceof WebView) {
                    return reportResolvedHost(url);
                } else if (webview instanceof android.webkit.WebView) {
                    return interceptWebView(request);
                }
            }
        }
        return null;
    }

    private static WebResponse interceptWebView(WebRequest request) {
        if (HttpDnsHelper.isOpen()) {
            if (request != null) {
                RequestInfo requestInfo = buildRequestInfo(request);
                // Only GET requests with at least one header and an http or https URL are taken
                // over.
                if (!isRequestValid(requestInfo)) {
                    return null;
                }

                Log.d("HttpDnsWebInterceptor", "webView请求");
                // HttpDnsConnectionManager opens the connection from the request info; null means
                // no connection was set up, and the request is left to the caller.
                URLConnection connection = HttpDnsConnectionManager.openConnection(requestInfo);
                if (connection == null) {
                    Log.d("HttpDnsWebInterceptor", "connection null");
                    return null;
                }
                // buildResponseInfo reads the status line, so by now the request has been sent and
                // answered.
                ResponseInfo responseInfo = buildResponseInfo(connection);
                // A reply that is not a complete 200 is dropped and its connection closed before
                // returning null.
                if (!isResponseValid(responseInfo)) {
                    ((HttpURLConnection) connection).disconnect();
                    return null;
                }
                String mimeType = responseInfo.getMimeType();
                if (TextUtils.isEmpty(mimeType)) {
                    Log.d("HttpDnsWebInterceptor", "no MIME");
                    return null;
                }
                // A text resource needs a charset before it is handed over; image, audio and video
                // types pass without one.
                if (TextUtils.isEmpty(responseInfo.getCharset()) && !isBinaryMimeType(mimeType)) {
                    Log.d("HttpDnsWebInterceptor", "non binary resource for " + mimeType);
                    return null;
                }

                // The connection's input stream becomes the response body, so the connection is
                // left open for the reader.
                return buildWebResponse(responseInfo, connection);
            }
        }
        return null;
    }


    private static WebResponse reportResolvedHost(String url) {
        if (HttpDnsHelper.isOpen()) {
            if (!TextUtils.isEmpty(url)) {
                try {
                    URL inputURL = new URL(url);
                    // host receives the resolver's result, logged as the new domain; an empty
                    // value means nothing was resolved and nothing is reported.
                    String host = HttpDnsConnectionManager.resolveHostToIp(inputURL.getHost());
                    Log.d("HttpDnsWebInterceptor", "==================================");
                    if (!TextUtils.isEmpty(host)) {
                        Log.d("HttpDnsWebInterceptor", "原域名：" + inputURL.getHost());
                        Log.d("HttpDnsWebInterceptor", "新域名：" + host);

                        // 将解析结果通知 UC 内核
                        Map<String, String> map = new HashMap<>();
                        map.put("host", inputURL.getHost());
                        map.put("ip", host);
                        map.put("ttl", "2000");
                        UCCore.notifyCoreEvent(5, map, null);
                    } else {
                        Log.d("HttpDnsWebInterceptor", "未解析到，原域名：" + inputURL.getHost());
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }
        }
        // Always null, so the UC WebView performs the load itself.
        return null;
    }

    private static String getMimeType(String contentType) {
        if (contentType == null) {
            return null;
        }
        // Keeps the part before the first semicolon, so text/html; charset=utf-8 gives text/html
        // and a value without parameters is returned whole.
        return contentType.split(";")[0];
    }

    private static String getCharset(String contentType) {
        if (contentType == null) {
            return null;
        }
        try {
            // Only the first parameter is read, whatever its name: text/html; charset=utf-8 gives
            // utf-8, multipart/x; boundary=ab gives ab, and text/html or a parameter without =
            // gives null.
            String[] strArr = contentType.split(";");
            if (strArr.length <= 1) {
                return null;
            }
            String charset = strArr[1];
            if (!charset.contains("=")) {
                return null;
            }
            return charset.substring(charset.indexOf("=") + 1);
        } catch (NullPointerException e) {
            Log.w("HttpDnsWebInterceptor", e.getMessage());
            return null;
        }
    }

    private static boolean isBinaryMimeType(String mimeType) {
        // Prefix match on the top-level type, so image/png counts as binary and text/css does not.
        if (mimeType != null && (mimeType.startsWith("image") || mimeType.startsWith("audio") || mimeType.startsWith("video"))) {
            return true;
        } else {
            return false;
        }
    }

    private static WebResponse buildWebResponse(ResponseInfo info, URLConnection connection) {
        WebResponse webResponse = null;
        try {
            // If getInputStream throws, the catch leaves webResponse null, which the caller sees
            // as no interception.
            webResponse = new WebResponse(info.getMimeType(), info.getCharset(), connection.getInputStream());
            webResponse.setStatusCode(info.getStatusCode());
            webResponse.setReasonPhrase(info.getReasonPhrase());
            Map<String, String> headers = new HashMap<>();
            Map<String, List<String>> originHeaders = info.getHeaders();
            if (originHeaders != null && !originHeaders.isEmpty()) {
                // Header names come from getHeaderFields, but each value is read again with
                // getHeaderField, which gives only the last value of a header sent more than once.
                for (String headKey : originHeaders.keySet()) {
                    headers.put(headKey, connection.getHeaderField(headKey));
                }
                // Headers are set only when the connection reported any.
                webResponse.setResponseHeaders(headers);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return webResponse;
    }

    private static RequestInfo buildRequestInfo(WebRequest request) {
        RequestInfo requestInfo = new RequestInfo();
        if (request != null) {
            // A request without a URI keeps the empty url and scheme, which isRequestValid
            // rejects.
            Uri uri = request.getUrl();
            if (uri != null) {
                String scheme = uri.getScheme();
                requestInfo.setUrl(uri.toString());
                if (scheme != null) {
                    // Trimmed so that surrounding spaces do not break the case-insensitive
                    // http/https check.
                    requestInfo.setScheme(scheme.trim());
                }
            }
            requestInfo.setMethod(request.getMethod());
            // The WebView's request headers become the header map; a null or empty map fails
            // isRequestValid.
            requestInfo.setHeaderFields(request.getRequestHeaders());
        }
        return requestInfo;
    }

    private static ResponseInfo buildResponseInfo(URLConnection connection) {
        ResponseInfo info = new ResponseInfo();
        if (connection != null) {
            String contentType = connection.getContentType();
            info.setMimeType(getMimeType(contentType));
            info.setCharset(getCharset(contentType));
            // The cast relies on the connection being an HttpURLConnection; this path is only
            // reached for http or https URLs.
            HttpURLConnection httpURLConnection = (HttpURLConnection) connection;
            try {
                // getResponseCode sends the request if it is not yet sent; on IOException the
                // status stays 0, which isResponseValid rejects.
                int code = httpURLConnection.getResponseCode();
                String reasonPhrase = httpURLConnection.getResponseMessage();
                info.setStatusCode(code);
                info.setReasonPhrase(reasonPhrase);
            } catch (IOException e) {
                e.printStackTrace();
            }
            info.setHeaders(httpURLConnection.getHeaderFields());
            Log.d("HttpDnsWebInterceptor", "code:" + info.getStatusCode());
            Log.d("HttpDnsWebInterceptor", "mime:" + info.getMimeType() + "; charset:" + info.getCharset());
        }
        return info;
    }

    private static boolean isRequestValid(RequestInfo requestInfo) {
        if (requestInfo == null) {
            return false;
        }
        Map<String, String> headerFields = requestInfo.getHeaderFields();
        String scheme = requestInfo.getScheme();
        String method = requestInfo.getMethod();

        return TextUtils.isEmpty(requestInfo.getUrl()) == false
                && headerFields != null
                && headerFields.isEmpty() == false
                && ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                && "get".equalsIgnoreCase(method);
    }

    private static boolean isResponseValid(ResponseInfo responseInfo) {
        if (responseInfo == null) {
            return false;
        }
        // Accepts only a complete 200 reply; for example a 304 or a redirect is declined and left
        // to the WebView.
        return TextUtils.isEmpty(responseInfo.getMimeType()) == false
                && TextUtils.isEmpty(responseInfo.getCharset()) == false
                && responseInfo.getStatusCode() != 0
                && responseInfo.getHeaders() != null
                && responseInfo.getHeaders().isEmpty() == false
                && responseInfo.getStatusCode() == 200;
    }
}
