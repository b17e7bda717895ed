/*
 * Stateless helpers for NetCheckTask: a timestamp and device summary for the log header, DNS
 * resolution, the JVM-wide HTTP proxy settings and an HTTP GET probe. The helpers that touch the
 * network, telephony or system properties catch their own exceptions and signal failure through
 * the return value (null, an unset ProxyInfo, false or default text). Because they never throw,
 * runCheck only has to inspect results.
 */
package com.bravadex.android.netcheck;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class NetCheckUtils {

    static String TAG = "com.norveza.netcheck";

    /**
     * Uses the default locale and time zone with a 24-hour clock.
     */
    static String getCurrentTime() {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return dateFormat.format(new Date());
    }

    /**
     * Each TelephonyManager call has its own catch-all, so a missing permission or a null service
     * leaves only that field at its default and the rest of the summary is still built.
     */
    static String getDeviceInfo(Context context) {
        String val = "";
        String deviceInfo = "";
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            deviceInfo = tm.getSubscriberId();
            // A null or empty return is logged as the text "null", while an exception leaves the
            // field empty.
            if (deviceInfo == null || deviceInfo.equals("")){
                deviceInfo = "null";
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        try {
            if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
                // gsm
                val = "GSM";
            } else if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
                // cdma
                val = "CDMA";
            } else {
                val = "OTHER";
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        String operator = "";
        try {
            operator = tm.getSimOperator();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Model, release, subscriber id, phone type and operator code go on one line, with the
        // build fingerprint on the next.
        return  "Mobile:" + android.os.Build.MODEL
                + ", " + "Android" + android.os.Build.VERSION.RELEASE
                + ", IMEI:" + deviceInfo + ", " + val
                + " MCC/MNC:" + operator
                + "\nfingerprint:" + android.os.Build.FINGERPRINT
                + "\n";
    }

    /**
     * Resolves only the URL's host part to one address string. A malformed URL, an unknown host or
     * any other failure returns null, which checkHost treats as a DNS failure.
     */
    static String resolveHost(String url) {
        try {
            return InetAddress.getByName(new URL(url).getHost()).getHostAddress();
        } catch (MalformedURLException e) {
            Log.d(TAG, "Url format error");
            e.printStackTrace();
        } catch (UnknownHostException e) {
            Log.d(TAG, "DNS host error");
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads the http.proxyHost and http.proxyPort properties. A missing or empty port becomes -1,
     * and a non-numeric port throws inside the try and yields ProxyInfo("", -1). A missing host
     * stays null, which isProxySet treats as unset.
     */
    static ProxyInfo getSystemProxy() {
        try {
            String host = System.getProperty("http.proxyHost");
            String port = System.getProperty("http.proxyPort");
            return new ProxyInfo(host, TextUtils.isEmpty(port) ? -1 : Integer.parseInt(port));
        } catch (Exception e) {
            e.printStackTrace();
            return new ProxyInfo("", -1);
        }
    }

    static boolean canConnect(String url) {
        return connect(url, null);
    }

    /**
     * Returns true only if connecting and reading one response byte both succeed. Any exception,
     * including the 10 s connect or 15 s read timeout, returns false. A
     * null proxy or empty proxy host connects directly.
     */
    static boolean connect(String url, ProxyInfo proxy) {
        HttpURLConnection conn = null;
        try {
            URL myURL = new URL(url);
            // With no usable host the connection goes direct. The port is not checked here;
            // checkHost passes a proxy only after isProxySet has accepted it.
            if (proxy == null || proxy.host == null || proxy.host.equals("")) {
                conn = (HttpURLConnection) myURL.openConnection();
            } else {
                conn = (HttpURLConnection) myURL.openConnection(
                        new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxy.host, proxy.port)));
            }
            conn.setConnectTimeout(10 * 1000);
            conn.setRequestMethod("GET");
            conn.setReadTimeout(15 * 1000);
            // No request body, so the request stays a GET
            conn.setDoOutput(false);
            // Allow Inputs
            conn.setDoInput(true);
            conn.addRequestProperty("Content-type",
                    "application/x-www-form-urlencoded;charset=utf-8");
            conn.connect();

            // HttpURLConnection throws from getInputStream on an error status such as 404, so only
            // a readable response counts as success.
            InputStream is = conn.getInputStream();
            is.read();
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        } finally {
            // The close is tried on its own, so an IOException there still lets the connection
            // disconnect.
            if (conn != null) {
                try {
                    conn.getInputStream().close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                conn.disconnect();
            }
        }
    }
}
