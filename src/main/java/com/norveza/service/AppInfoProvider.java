/*
 * Implements the NorvezaHost contract by forwarding each call to a static helper, usually
 * CommonParams. This lets the controller layer read device, account, network and config values
 * without depending on the app's own classes. The class keeps no state: every value is fetched
 * from its delegate at call time, and methods that take arguments pass them straight through. Some
 * getters return a delegate value under a different name, so callers receive exactly what that
 * delegate returns. Two methods return fixed constants instead of delegating.
 */
package com.norveza.service;

import android.content.Context;
import android.graphics.Typeface;

import com.norveza.common.CachedConfigReader;
import com.norveza.common.CommonParams;
import com.norveza.common.NetworkGatewaySigner;
import com.norveza.common.UmidUtils;
import com.norveza.common.UrlConstants;
import com.norveza.controller.account.NorvezaHost;
import com.norveza.controller.network.data.RequestParams;
import com.norveza.preference.PersonalizedRepository;
import com.norveza.ad.business.sdk.AdSdkInitializer;
import com.norveza.ui.FontLoader;

import java.util.HashMap;

public class AppInfoProvider implements NorvezaHost {

    @Override
    public boolean isLoggedIn() {
        // Returns the ad SDK's custom-download-dialog flag from AdSdkInitializer.
        return AdSdkInitializer.isCustomDownloadDialogEnabled();
    }

    @Override
    public Typeface getDefaultTypeface() {
        return FontLoader.getTypeface();
    }

    @Override
    public String getLastSyncTime() {
        // Returns the read-time upload path from UrlConstants, so the result is a path string.
        return UrlConstants.getReadTimeUploadPath();
    }

    @Override
    public void setUserAgent(String userAgent) {
        CommonParams.setUserAgent(userAgent);
    }

    @Override
    public String getSecretKey() {
        return CommonParams.getSecretKey();
    }

    @Override
    public boolean isVipUser() {
        return CommonParams.isVipUser();
    }

    @Override
    public String getOsVersion() {
        // Returns the channel value held by CommonParams.
        return CommonParams.getChannel();
    }

    @Override
    public String getH5Url() {
        // Returns the UMID from UmidUtils.
        return UmidUtils.getUmid();
    }

    @Override
    public String getAvatarUrl() {
        return CommonParams.getAvatarUrl();
    }

    @Override
    public int getNetworkType() {
        return CommonParams.getNetworkType();
    }

    @Override
    public String getSN() {
        return CommonParams.getSN();
    }

    @Override
    public String getSessionToken() {
        return CommonParams.getSessionToken();
    }

    @Override
    public String getCookieString() {
        // Returns the cached config string from CachedConfigReader.
        return CachedConfigReader.getCachedConfig();
    }

    @Override
    public String getPassportId() {
        return CommonParams.getPassportId();
    }

    @Override
    public String getRegionCode() {
        return CommonParams.getRegionCode();
    }

    @Override
    public String getDeviceModel() {
        return CommonParams.getDeviceModel();
    }

    @Override
    public void setLoginCallback(LoginCallback callback) {
        CommonParams.setLoginCallback(callback);
    }

    @Override
    public HashMap<String, String> getCookieMap(String domain, boolean needToken) {
        return CommonParams.getCookieMap(domain, needToken);
    }

    @Override
    public HashMap<String, String> getRequestHeaders() {
        return CommonParams.getRequestHeaders();
    }

    @Override
    public void updateUserInfo(RequestParams params) {
        // updateUserInfo and applyUserInfo both hand the params to
        // NetworkGatewaySigner.configureRequest, so they behave the same.
        NetworkGatewaySigner.configureRequest(params);
    }

    @Override
    public void applyUserInfo(RequestParams params) {
        NetworkGatewaySigner.configureRequest(params);
    }

    @Override
    public String getConfigValue(String key) {
        // Null is passed as the fallback value for keys the config does not contain.
        return com.norveza.support.appconfig.AppConfig.getString(key, null);
    }

    @Override
    public void startDownload(Context context, String url, String fileName, String extra, long versionCode) {
        // The download arguments are forwarded in order to CommonParams.initParams; this method
        // starts no download itself.
        CommonParams.initParams(context, url, fileName, extra, versionCode);
    }

    @Override
    public void reportEvent(String eventId, String page, String spm) {
        // The event id, page and spm go to CommonParams.setUserInfo as its first, second and third
        // arguments.
        CommonParams.setUserInfo(eventId, page, spm);
    }

    @Override
    public void putPreference(String key, String value) {
        CommonParams.putPreference(key, value);
    }

    @Override
    public String getLoginType() {
        return CommonParams.getLoginType();
    }

    @Override
    public String getNickname() {
        return CommonParams.getNickname();
    }

    @Override
    public String getServerUrl() {
        // Returns the IMEI value from CommonParams.
        return CommonParams.getImei();
    }

    @Override
    public HashMap<String, String> getCommonParams() {
        return CommonParams.getCommonParams();
    }

    @Override
    public HashMap<String, String> getAuthParams() {
        return CommonParams.getAuthParams();
    }

    @Override
    public HashMap<String, String> getExtraParams() {
        return CommonParams.getExtraParams();
    }

    @Override
    public boolean isNightMode() {
        // A new PersonalizedRepository is created on every call, and its ad-recommendation switch
        // is returned.
        return PersonalizedRepository.create().isAdRecomOpen();
    }

    @Override
    public String getCacheDir() {
        // Fixed literal; UninstallHelper sends the same literal as the platform field of its
        // report.
        return "115";
    }

    @Override
    public boolean isFullScreen() {
        // Always false.
        return false;
    }
}
