/*
 * Engine-neutral response that an interception listener can return. It holds MIME type, encoding
 * and body stream, with status, reason phrase and headers as optional extras. The constructor sets
 * the first three and the setters add the rest; toUcResponse and toSystemResponse then build the
 * UC or Android platform response from it, and both map null to null.
 */
package com.norveza.browser.model;

import android.os.Build;
import android.text.TextUtils;

import com.uc.webview.export.WebResourceResponse;

import java.io.InputStream;
import java.util.Map;

public class WebResponse {
    /**
     * Stays 0 when setStatusCode is never called.
     */
    private int mStatusCode;
    private Map<String, String> responseHeaders;
    private String mimeType;
    private String encoding;
    private String reasonPhrase;
    /**
     * Handed by reference to the converted response; it is neither opened nor closed in this
     * class.
     */
    private InputStream mInputStream;

    public WebResponse(String mimeType, String encoding, InputStream data) {

        super();
        this.mimeType = mimeType;
        this.encoding = encoding;
        mInputStream = data;
    }

    public String getReasonPhrase() {
        return reasonPhrase;
    }

    public InputStream getData() {
        return mInputStream;
    }

    public void setStatusCode(int statusCode) {
        mStatusCode = statusCode;
    }

    public void setReasonPhrase(String reasonPhrase) {
        this.reasonPhrase = reasonPhrase;
    }


    public void setResponseHeaders(Map<String, String> responseHeaders) {
        this.responseHeaders = responseHeaders;
    }


    /**
     * Applies headers and status unconditionally; if either setter throws, the exception is
     * swallowed. With no setters called, for example, it passes status 0 and a null reason phrase.
     */
    public static WebResourceResponse toUcResponse(WebResponse response) {
        if (null == response) {
            return null;
        }
        WebResourceResponse res = new WebResourceResponse(response.mimeType, response.encoding, response.mInputStream);
        try {
            res.setResponseHeaders(response.responseHeaders);
            res.setStatusCodeAndReasonPhrase(response.mStatusCode, response.getReasonPhrase());
        } catch (Exception ignored) {
        }
        return res;
    }

    public static android.webkit.WebResourceResponse toSystemResponse(WebResponse response) {
        if (null == response) {
            return null;
        }
        android.webkit.WebResourceResponse res = new android.webkit.WebResourceResponse(response.mimeType, response.encoding, response.mInputStream);
        // The platform status and header setters exist only from API 21; below that, only MIME
        // type, encoding and body carry over.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The platform throws IllegalArgumentException for a status code outside its allowed
            // ranges; catching it keeps any headers already applied.
            try {
                if (response.responseHeaders != null) {
                    res.setResponseHeaders(response.responseHeaders);
                }
                // The platform setter requires a non-empty reason phrase, so a status is applied
                // only together with one; status 404 without setReasonPhrase is dropped.
                if (!TextUtils.isEmpty(response.reasonPhrase)) {
                    res.setStatusCodeAndReasonPhrase(response.mStatusCode, response.reasonPhrase);
                }
            } catch (Exception ignored) {
            }
        }
        return res;
    }

}
