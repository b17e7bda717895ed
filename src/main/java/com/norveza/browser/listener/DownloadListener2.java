/*
 * Callback for a download the page starts, receiving URL, user agent, content disposition, MIME
 * type and length.
 */
package com.norveza.browser.listener;

public interface DownloadListener2 {

    void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength);

}
