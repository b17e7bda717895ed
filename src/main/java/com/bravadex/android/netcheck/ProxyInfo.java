/*
 * Host and port of an HTTP proxy read from system properties. It counts as set only with a
 * non-empty host and a port other than -1.
 */
package com.bravadex.android.netcheck;

import android.text.TextUtils;

import java.util.Locale;

class ProxyInfo {

    String host = "";
    int port = -1;

    ProxyInfo(String host, int port) {
        this.host = host;
        this.port = port;
    }

    boolean isProxySet() {
        return !TextUtils.isEmpty(host) && port != -1;
    }

    @Override
    public String toString() {
        return String.format(Locale.getDefault(), "Proxy: host: %s, port: %d", host, port);
    }
}
