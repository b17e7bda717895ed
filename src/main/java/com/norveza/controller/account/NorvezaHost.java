/*
 * Declares what a host must supply to this module. That covers request parameter and header maps,
 * cookie lookup, user profile and login state, device and region details, config values,
 * preferences, downloads, event reporting and a login callback hook. Nothing in the contract fixes
 * call order or threading, so both rest with each implementation.
 */
package com.norveza.controller.account;

import android.content.Context;
import android.graphics.Typeface;

import com.norveza.controller.network.data.RequestParams;

import java.util.HashMap;

public interface NorvezaHost {

    /**
     * Receives the outcome of a login as either success or failure; an instance is registered
     * through setLoginCallback.
     */
    public interface LoginCallback {
        void onLoginSuccess();

        void onLoginFailure();
    }

    HashMap<String, String> getCommonParams();

    HashMap<String, String> getAuthParams();

    HashMap<String, String> getExtraParams();

    String getLastSyncTime();

    String getH5Url();

    HashMap<String, String> getRequestHeaders();

    String getNickname();

    boolean isVipUser();

    String getAvatarUrl();

    String getLoginType();

    HashMap<String, String> getCookieMap(String url, boolean exc);

    String getCookieString();

    String getRegionCode();

    String getCacheDir();

    void setUserAgent(String userAgent);

    void putPreference(String key, String value);

    String getSessionToken();

    String getPassportId();

    String getDeviceModel();

    String getOsVersion();

    String getSN();

    void updateUserInfo(RequestParams request);

    String getConfigValue(String key);

    String getSecretKey();

    String getServerUrl();

    Typeface getDefaultTypeface();

    int getNetworkType();

    boolean isNightMode();

    boolean isFullScreen();

    void startDownload(Context context, String url, String uniqueId, String fileType, long size);

    void setLoginCallback(LoginCallback loginCallback);

    void reportEvent(String category, String action, String label);

    void applyUserInfo(RequestParams requestParams);

    boolean isLoggedIn();
}
