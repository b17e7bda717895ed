/*
 * Builds the feedback page URL by appending device, app, user and network details as query
 * parameters to a base URL from UrlConstants. It also opens the help and feedback screen. The
 * version string and the user id are each encrypted with XorStreamCipher, Base64 encoded and then
 * URL-encoded. All other values are appended as returned. Every parameter, the first included, is
 * joined with "&", and no "?" is added here.
 */
package com.norveza.common.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import com.norveza.account2.AccountManagerProvider;
import com.norveza.account2.AccountUtil;
import com.norveza.app.NorvezaApplication;
import com.norveza.common.CommonParams;
import com.norveza.common.UrlConstants;
import com.norveza.database.model.DbUserInfo;
import com.norveza.feedback.FeedBackActivity;
import com.norveza.controller.network.utils.XorStreamCipher;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;

/**
 * 类描述：反馈的url相关工具类
 */

public class FeedbackUrlUtils {

    public static void openHelpFeedback(Activity activity) {
        FeedBackActivity.launch(activity, "帮助与反馈", false);
    }

    public static String buildFeedbackUrl(boolean useIndexUrl) {
        Charset UTF8_CHARSET = Charset.forName("UTF-8");

        String feedbackUrl = useIndexUrl ? UrlConstants.getFeedbackIndexUrl() : UrlConstants.getFeedBackUrl();
        String deviceString = CommonParams.getVersion();
        String encString = "";
        // If URL encoding throws, the exception is only printed and ei is sent as "".
        try {
            byte[] encSrc = deviceString.getBytes(UTF8_CHARSET);
            // Base64.DEFAULT adds line breaks and padding, which the URL encoding below then
            // escapes.
            byte[] encBase64 = Base64.encode(XorStreamCipher.encrypt(encSrc), Base64.DEFAULT);
            String encBase64_S = new String(encBase64, UTF8_CHARSET);
            encString = URLEncoder.encode(encBase64_S, UTF8_CHARSET.name());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String deviceId = CommonParams.getSN();
        String ve = CommonParams.getAppVersion();
        String mi = CommonParams.getModel();
        String ip = CommonParams.getLocalIp();
        String bi = CommonParams.getBrand();
        TelephonyManager tm = (TelephonyManager) NorvezaApplication.getContext().getSystemService(
                Context.TELEPHONY_SERVICE);
        String nw;
        // The phone radio type is sent as nw: cdma, gsm, sip, none, or other for any further type.
        switch (tm.getPhoneType()) {
            case TelephonyManager.PHONE_TYPE_CDMA:
                nw = "cdma";
                break;
            case TelephonyManager.PHONE_TYPE_GSM:
                nw = "gsm";
                break;
            case TelephonyManager.PHONE_TYPE_SIP:
                nw = "sip";
                break;
            case TelephonyManager.PHONE_TYPE_NONE:
                nw = "none";
                break;
            default:
                nw = "other";
                break;
        }

        String sq_sdk = CommonParams.getSdkVersion();
        String sq_ver = CommonParams.getAppVersion();

        String ni = "";
        DbUserInfo dbUserInfo = AccountManagerProvider.getInstance().getUserInfo();
        // Anonymous users send this fixed id string instead of their own before encryption.
        String userId = AccountUtil.isAnonymous(dbUserInfo) ? "8000000" : dbUserInfo.getUserId();
        String ni_1 = Base64.encodeToString(XorStreamCipher.encrypt(userId.getBytes(UTF8_CHARSET)),
                Base64.DEFAULT);
        try {
            // The round trip through bytes leaves the string unchanged; only the URL encoding on
            // the next line alters it.
            ni = new String(ni_1.getBytes(UTF8_CHARSET), UTF8_CHARSET);
            ni = URLEncoder.encode(ni, UTF8_CHARSET.name());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String dd = CommonParams.getImeiDigest();

        // 网络类型，1-陆地数据连接（4G或2G或3G），2-WIFI
        String nt = "其他";
        ConnectivityManager connectivityManager = (ConnectivityManager)
                NorvezaApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // nt stays "其他" when there is no available network or its type is neither WIFI nor MOBILE.
        // MOBILE gives "1", or "0" when the extra info is cmwap, 3gwap or uniwap, compared
        // case-insensitively.
        if (null != networkInfo && networkInfo.isAvailable()) {
            if ("WIFI".equalsIgnoreCase(networkInfo.getTypeName())) {
                nt = "2";
            } else if ("MOBILE".equalsIgnoreCase(networkInfo.getTypeName())) {
                String extra = networkInfo.getExtraInfo();
                nt = "1";
                if (extra != null) {
                    extra = extra.toLowerCase();
                    if (extra.equals("cmwap") || extra.equals("3gwap") || extra.equals("uniwap")) {
                        nt = "0";
                    } else {
                        nt = "1";
                    }
                }
            }
        }

        // Values other than ei and ni are joined without URL encoding. ve and sq_ver both come
        // from getAppVersion.
        String url = feedbackUrl + "&ei=" + encString +
                "&sq_sn=" + deviceId +
                "&ve=" + ve +
                "&mi=" + mi +
                "&ip=" + ip +
                "&bi=" + bi +
                "&nw=" + nw +
                "&sq_sdk=" + sq_sdk +
                "&sq_ver=" + sq_ver +
                "&ni=" + ni +
                "&nt=" + nt;
        // dd is added only when the IMEI digest is non-empty.
        if (!TextUtils.isEmpty(dd)) {
            url += "&dd=" + dd;
        }
        return url;
    }
}
