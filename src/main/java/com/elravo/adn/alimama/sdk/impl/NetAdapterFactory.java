/*
 * Supplies an OkHttp-based INetAdapter that turns the SDK's AdNetworkOptions into one asynchronous
 * HTTP request and reports the result through INetCallback. asyncCall checks the URL, builds a
 * fresh client with the option timeouts and no connection retry, then buildRequest assembles the
 * URL, headers and body from the options. Parameters go into the query string for GET and, when a
 * JSON body string is given, for POST; other methods, and POST without a non-empty JSON body,
 * carry them as a form-encoded body. The response is read fully into memory and returned as an
 * AdNetResponse whose success flag follows the HTTP status.
 */
package com.elravo.adn.alimama.sdk.impl;

import android.text.TextUtils;

import com.alimm.xadsdk.base.net.AdNetResponse;
import com.alimm.xadsdk.base.net.AdNetworkOptions;
import com.alimm.xadsdk.base.net.INetAdapter;
import com.alimm.xadsdk.base.net.INetCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class NetAdapterFactory {
    private static final String TAG = "NetAdapterFactory";


    /**
     * Each call builds a new OkHttpClient, so no connection pool or settings are shared between
     * calls.
     */
    public static class OkHttpAdapter implements INetAdapter {

        @Override
        public void asyncCall(AdNetworkOptions options, final INetCallback netCallback) {
            // A null options or an invalid URL returns silently, and netCallback is not invoked in
            // either case.
            if (options == null) {
                return;
            }

            String url = options.getUrl();
            if (!isValidUrl(url)) {
                return;
            }
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // Retries are off, so a failed connect reaches onFailure once; both timeouts are taken
            // as milliseconds.
            builder.retryOnConnectionFailure(false);
            builder.connectTimeout(options.getConnectTimeout(), TimeUnit.MILLISECONDS);
            builder.readTimeout(options.getReadTimeout(), TimeUnit.MILLISECONDS);
            okhttp3.Callback callback = new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (netCallback != null) {
                        // Transport failures report the fixed code 999 with the exception message,
                        // which may be null.
                        netCallback.onFailed(999, e.getMessage());
                    }
                }

                @Override
                public void onResponse(Call call, Response response) {
                    if (netCallback == null) {
                        return;
                    }
                    if (response == null) {
                        netCallback.onFailed(-1, "No Data");
                        return;
                    }

                    ResponseBody responseBody = response.body();
                    // When the body is null, neither onSuccess nor onFailed is called.
                    if (responseBody != null) {
                        InputStream inputStream = null;
                        ByteArrayOutputStream baos = null;
                        try {
                            inputStream = responseBody.byteStream();
                            baos = new ByteArrayOutputStream();
                            // Copies the stream in 2048-byte chunks until read returns -1, so the
                            // whole body is held in memory.
                            byte[] buf = new byte[2048];
                            int num = 0;
                            while ((num = inputStream.read(buf)) != -1) {
                                baos.write(buf, 0, num);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            netCallback.onFailed(999, e.getMessage());
                            return;
                        } finally {
                            // Closing runs on both the success and the read-error path; close
                            // errors are only printed, so they cannot replace the result already
                            // chosen.
                            try {
                                if (inputStream != null) {
                                    inputStream.close();
                                }
                                responseBody.close();
                            } catch (Exception ignore) {
                                ignore.printStackTrace();
                            }
                        }
                        // A read error reports a failure through onFailed instead of delivering
                        // partial bytes.
                        AdNetResponse netResponse = new AdNetResponse(response.code(), response.message(), response.code(),
                                baos != null ? baos.toByteArray() : new byte[1]);
                        // isSuccessful is true only for status 200 through 299, so a 404 still
                        // arrives through onSuccess, with callSucceed false.
                        netResponse.setCallSucceed(response.isSuccessful());
                        netCallback.onSuccess(netResponse);
                    }
                }
            };

            Request request = buildRequest(options);
            // enqueue returns at once; the callback later runs on an OkHttp worker thread, not the
            // caller's.
            builder.build().newCall(request).enqueue(callback);
        }
    }

    /**
     * Lets a null parameter value encode as an empty value, e.g. "k=".
     */
    private static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }

    private static String buildUrlWithParams(String url, Map<String, String> params, String charset, String method, String bodyString) {
        // Returns url unchanged when it is empty, when params are null or empty, or when the
        // method is neither GET nor POST with a non-null body string.
        if (!TextUtils.isEmpty(url) && params != null && !params.isEmpty()) {
            String paramString = encodeParams(params, charset);
            if (!TextUtils.isEmpty(paramString) && ("GET".equalsIgnoreCase(method) || "POST".equalsIgnoreCase(method) && bodyString != null)) {
                StringBuilder builder = new StringBuilder(url);
                if (builder.indexOf("?") == -1) {
                    builder.append('?');
                } else if (url.charAt(url.length() - 1) != '&') {
                    builder.append('&');
                }
                url = builder.append(paramString).toString();
            }
        }
        return url;
    }

    private static String encodeParams(Map<String, String> extendedParams, String charset) {
        if (extendedParams != null && !extendedParams.isEmpty()) {
            StringBuilder stringBuilder = new StringBuilder(64);
            // An unsupported charset name stops encoding and returns whatever was appended before
            // it, possibly an empty string.
            try {
                for (Map.Entry<String, String> entry : extendedParams.entrySet()) {
                    // Entries with a null key are skipped entirely.
                    if (entry.getKey() == null) {
                        // Do nothing
                    } else {
                        // URLEncoder writes a space as +, which is swapped for %20 only in values:
                        // key "a b" and value "c d" give "a+b=c%20d".
                        stringBuilder.append(URLEncoder.encode(entry.getKey(), charset))
                                .append("=")
                                .append(URLEncoder.encode(nullToEmpty(entry.getValue()), charset).replace("+", "%20"))
                                .append("&");
                    }
                }
                stringBuilder.deleteCharAt(stringBuilder.length() - 1);  //删掉最后一个&
            } catch (UnsupportedEncodingException ignored) {
            }
            return stringBuilder.toString();
        }
        return "";
    }

    private static Headers buildHeaders(java.util.Map<java.lang.String, java.lang.String> headers) {
        // Returns null when there are no headers; buildRequest then leaves the request's default
        // headers in place.
        if (headers == null || headers.isEmpty()) {
            return null;
        }
        Headers.Builder builder = new Headers.Builder();
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            // Null entries and empty names are skipped, and values other than User-Agent are added
            // unchanged.
            if (entry == null || TextUtils.isEmpty(entry.getKey())) {
                continue;
            }
            String key = entry.getKey();
            String value = entry.getValue();
            if ("User-Agent".equalsIgnoreCase(key)) {
                // OkHttp's Headers.Builder rejects values containing control or non-ASCII
                // characters, so the User-Agent is rewritten before it is added.
                value = sanitizeUserAgent(value);
            }
            builder.add(key, value);
        }
        return builder.build();
    }

    // 对User-Agent中含控制字符或非ASCII字符的分段进行urlEncode转换
    private static String sanitizeUserAgent(String userAgent) {
        if (TextUtils.isEmpty(userAgent)) {
            return userAgent;
        }

        // Each ;-separated segment is checked on its own, so only segments with offending
        // characters change, e.g. " é" becomes "+%C3%A9" while ASCII segments stay as they are;
        // split also drops trailing empty segments, so "a;b;" comes back as "a;b".
        String[] tokens = userAgent.split(";");
        for (int i = 0; i != tokens.length; ++i) {
            tokens[i] = sanitizeHeaderValue(tokens[i]);
        }

        return TextUtils.join(";", tokens);
    }

    private static String sanitizeHeaderValue(String headerValue) {
        if (TextUtils.isEmpty(headerValue)) {
            return headerValue;
        }

        final int MIN_ASCII_VALUE = 0x1F; // 31, inclusive
        final int MAX_ASCII_VALUE = 0x7F; // 127, inclusive

        final int SIZE = headerValue.length();
        for (int i = 0; i != SIZE; ++i) {
            char c = headerValue.charAt(i);
            // A character passes only if it lies in 0x20 through 0x7E, space through tilde; 0x7F
            // and everything above, including all non-ASCII, triggers encoding.
            if (c <= MIN_ASCII_VALUE || c >= MAX_ASCII_VALUE) {
                // One bad character encodes the whole segment, not just that character, and the
                // scan stops there.
                headerValue = urlEncodeUtf8(headerValue);
                break;
            }
        }

        return headerValue;
    }

    private static String urlEncodeUtf8(String headerValue) {
        if (!TextUtils.isEmpty(headerValue)) {
            try {
                // Spaces become + here, unlike encodeParams, which turns them into %20 in values.
                headerValue = URLEncoder.encode(headerValue, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            headerValue = "";
        }
        return headerValue;
    }

    private static Request buildRequest(AdNetworkOptions options) {

        String method = options.getMethod();
        Map<String, String> params = options.getParams();
        String charset = options.getCharset();
        String contentString = options.getJsonBody();
        Headers headers = buildHeaders(options.getHeaders());

        // Only whether contentString is null matters for the query string, while the JSON body
        // below needs it to be non-empty.
        String url = buildUrlWithParams(options.getUrl(), params, charset, method, contentString);
        RequestBody requestBody = null;


        // For methods other than GET and POST, the form body below replaces this JSON body.
        if (!TextUtils.isEmpty(contentString)) {
            requestBody = RequestBody.create(MediaType.parse("application/json; charset=" + charset), contentString);
        }

        // PUT, or POST with no JSON body, gets the parameters as a form body, which is empty when
        // there are none; GET keeps requestBody as set above; POST therefore always ends up with a
        // non-null body, which OkHttp requires.
        if (!"GET".equalsIgnoreCase(method) && !("POST".equalsIgnoreCase(method) && requestBody != null)) {
            String bodyString = encodeParams(params, charset);
            requestBody = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded; charset=" + charset), bodyString);
        }

        Request.Builder builder = new Request.Builder()
                .url(url)
                .method(method, requestBody)
                .tag(UUID.randomUUID().toString());

        if (headers != null && headers.size() > 0) {
            // Replaces the builder's headers with the filtered set, including the rewritten
            // User-Agent.
            builder.headers(headers);
        }

        Request request = builder.build();

        return request;
    }

    private static boolean isValidUrl(String url) {
        boolean isValidUrl = !TextUtils.isEmpty(url);
        if (!isValidUrl) {
            return false;
        }
        try {
            // The parsed URI is discarded; only whether java.net.URI accepts the string's syntax
            // matters, with no check of scheme or host.
            URI uri = new URI(url);
        } catch (URISyntaxException e) {
            isValidUrl = false;
        }

        return isValidUrl;
    }
}
