/*
 * Engine-neutral snapshot of a web resource request. It copies method, headers, gesture flag,
 * main-frame flag and URL from either the UC or the Android platform request type, so a
 * PageLoadListener sees one type whichever engine raised the request.
 */
package com.norveza.browser.model;

import android.net.Uri;

import com.uc.webview.export.WebResourceRequest;

import java.util.Map;

public class WebRequest {

    Uri url;
    String method;
    Map<String, String> header;
    /**
     * hasGesture and isMainFrame have no getters and can be read only from code in this package.
     */
    boolean hasGesture;
    boolean isMainFrame;

    /**
     * Private, so instances come only from the two factories, and each factory returns null for a
     * null request.
     */
    private WebRequest() {
    }

    /**
     * Takes the UC WebResourceRequest despite its name; fromAndroidRequest is the counterpart for
     * the platform type.
     */
    public static WebRequest fromSystemRequest(WebResourceRequest request) {
        if (null != request) {
            WebRequest webRequest = new WebRequest();
            webRequest.method = request.getMethod();
            webRequest.hasGesture = request.hasGesture();
            webRequest.header = request.getRequestHeaders();
            webRequest.isMainFrame = request.isForMainFrame();
            webRequest.url = request.getUrl();
            return webRequest;
        }
        return null;
    }

    public static WebRequest fromAndroidRequest(android.webkit.WebResourceRequest request) {
        if (null != request) {
            return copyFromSystemRequest(request);
        }
        return null;
    }

    /**
     * Copies the same fields as the UC path in fromSystemRequest; when a field is added, both must
     * be updated together.
     */
    private static WebRequest copyFromSystemRequest(android.webkit.WebResourceRequest request) {
        WebRequest webRequest = new WebRequest();
        webRequest.method = request.getMethod();
        webRequest.hasGesture = request.hasGesture();
        webRequest.header = request.getRequestHeaders();
        webRequest.isMainFrame = request.isForMainFrame();
        webRequest.url = request.getUrl();
        return webRequest;
    }


    public Uri getUrl() {
        return url;
    }

    public String getMethod() {
        return method;
    }

    public Map<String, String> getRequestHeaders() {
        return header;
    }
}
