/*
 * Reads device identifiers and computes MD5 hex digests. When the privacy provider is initialised,
 * identifier lookups defer to it. Otherwise the IMEI is read from TelephonyManager and kept in a
 * static field, while the Android ID is read fresh on each call.
 */
package com.belnotec.adversdk.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.uc.platform.privacy.api.PrivacyApiHelper;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DeviceInfoUtils {
    private static String sIMEI;
    private static boolean sInitialized;
    private static String sEmptyString = "";

    public static String getImei(Context context) {
        if (PrivacyApiHelper.isProviderInitialized()) {
            return PrivacyApiHelper.getProvider().getIMEI();
        }

        // Only a non-empty cached IMEI short-circuits, so the empty string stored for a null
        // context does not stop a later call from querying again.
        if (!TextUtils.isEmpty(sIMEI)) {
            return sIMEI;
        }

        if (context == null) {
            sIMEI = sEmptyString;

            return sEmptyString;
        }

        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // getDeviceId can throw, for example a SecurityException without phone permission. The
            // exception is swallowed and the previous cached value, possibly null, is returned.
            sIMEI = manager.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sIMEI;
    }

    /**
     * Returns null for null or empty input; a 16-byte digest becomes 32 hex characters.
     */
    public static String getMd5Hex(String data, boolean toUpperCase) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }

        try {
            byte[] srcBytes = data.getBytes(Charset.forName("UTF-8"));
            MessageDigest msgDigest = MessageDigest.getInstance("MD5");
            msgDigest.reset();
            msgDigest.update(srcBytes);
            String md5Result = bytesToHex(msgDigest.digest(), "", toUpperCase);
            return md5Result;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static String getAndroidID(Context context) {
        if (PrivacyApiHelper.isProviderInitialized()) {
            return PrivacyApiHelper.getProvider().getAndroidId();
        }

        String result;
        try {
            result = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Throwable t) {
            result = null;
        }
        return result;
    }

    /**
     * Masking with 0xFF makes negative bytes positive, and single digits get a leading zero. For
     * example, byte -12 becomes "f4" and byte 10 becomes "0a", or "0A" in upper case.
     */
    private static String bytesToHex(byte[] buffer, String separator, boolean toUpperCase) {
        StringBuilder hexBuilder = new StringBuilder();
        for (byte binary : buffer) {
            final String rawHex = Integer.toHexString(binary & 0xFF);
            String hex;
            if (toUpperCase) {
                hex = rawHex.toUpperCase();
            } else {
                hex = rawHex;
            }
            if (hex.length() == 1) {
                hexBuilder.append("0");
            }
            hexBuilder.append(hex).append(separator);
        }

        return hexBuilder.toString();
    }
}
