/*
 * Carries out and describes an ad click. handleClick takes the first action that applies: open the
 * evoke link if it is a deep link and opens; otherwise, for type-one actions, open the jump URL in
 * a browser, and for type-two actions, launch the installed app or start a download. Every action
 * taken reports event 2 through trackClick, a successful deep link also reports event 9, and the
 * return value is the link acted on or null. getClickUrl makes the same choice without side
 * effects, but it takes the deep link even when opening it would fail.
 */
package com.norveza.controller.ad.common.view;

import android.app.Activity;
import android.text.TextUtils;

import com.norveza.controller.ad.common.api.AdRequest;
import com.norveza.controller.ad.common.constant.AdStyleChecker;
import com.norveza.controller.ad.common.report.AdEventData;
import com.norveza.controller.ad.common.report.EventReporter2;
import com.norveza.controller.ad.common.model.AdInfo2;
import com.norveza.controller.ad.common.model.AppDownload;
import com.norveza.controller.ad.common.utils.AdDownloadHelper;
import com.norveza.controller.ad.common.utils.BrowserLauncher;
import com.norveza.controller.ad.common.utils.DeepLinkUtils;
import com.norveza.controller.ad.common.view.rewardvideo.DownloadListener2;
import com.belnotec.adversdk.util.ApkInstallHelper;

public class AdClickHandler {
    
    /**
     * Returns null when nothing is done: null activity or adInfo, empty links, an unrecognized
     * action type, or a type-two ad without AppDownload.
     */
    public static String handleClick(Activity activity, AdRequest adRequest, AdInfo2 adInfo, DownloadListener2 downloadListener) {
        if (activity == null || adInfo == null) {
            return null;
        }
        String clickUrl = null;
        
        String evokeLink = adInfo.getEvokeLink();
        // Short-circuiting means openDeepLink runs only after both checks pass; if the open fails,
        // control falls through to the action-type branches as a fallback.
        if (!TextUtils.isEmpty(evokeLink) && DeepLinkUtils.isDeepLink(evokeLink) && DeepLinkUtils.openDeepLink(activity, evokeLink)) {
            // The generic click event is reported before the deep-link event 9, both for the same
            // ad and request.
            trackClick(adRequest, adInfo);
            EventReporter2.report(new AdEventData.Builder()
                    .setAdInfo(adInfo)
                    .setAdSlot(adRequest)
                    .setEventId(9)
                    .build());
            clickUrl = evokeLink;
        } else {
            
            int adType = adInfo.getActionType();
            String title = adInfo.getTitle();
            
            if (AdStyleChecker.isTypeOne(adType)) {
                String url = adInfo.getJumpUrl();
                if (!TextUtils.isEmpty(url)) {
                    // A click is reported only when there is a URL to open, so an empty jump URL
                    // reports nothing and returns null.
                    trackClick(adRequest, adInfo);
                    BrowserLauncher.startBrowser(activity, title, url);
                    clickUrl = url;
                }
            } else if (AdStyleChecker.isTypeTwo(adType)) {
                AppDownload appDownload = adInfo.getAppDownload();
                if (appDownload == null) {
                    return null;
                }
                String downloadUrl = appDownload.getDownloadUrl();
                if (!TextUtils.isEmpty(downloadUrl)) {
                    trackClick(adRequest, adInfo);
                    String pkg = appDownload.getPackageName();
                    // An installed app is launched instead of downloaded again; either way the
                    // returned value is the download URL.
                    if (!TextUtils.isEmpty(pkg) && ApkInstallHelper.isPackageInstalled(activity, pkg)) {
                        ApkInstallHelper.launchApp(activity, pkg);
                    } else {
                        String appName = appDownload.getAppName();
                        AdDownloadHelper.startDownload(activity, downloadUrl, appName, downloadListener);
                    }
                    clickUrl = downloadUrl;
                }
            }
        }
        
        return clickUrl;
    }
    
    public static String getClickUrl(AdInfo2 adInfo) {
        if (adInfo == null) {
            return null;
        }
        String clickUrl = null;
        
        String evokeLink = adInfo.getEvokeLink();
        // Unlike handleClick, this does not try to open the link, so a deep link that would fail
        // to open is still returned here, while handleClick would fall back.
        if (!TextUtils.isEmpty(evokeLink) && DeepLinkUtils.isDeepLink(evokeLink)) {
            clickUrl = evokeLink;
        } else {
            int adType = adInfo.getActionType();
            
            if (AdStyleChecker.isTypeOne(adType)) {
                String url = adInfo.getJumpUrl();
                if (!TextUtils.isEmpty(url)) {
                    clickUrl = url;
                }
            } else if (AdStyleChecker.isTypeTwo(adType)) {
                AppDownload appDownload = adInfo.getAppDownload();
                if (appDownload == null) {
                    return null;
                }
                // Returned without an emptiness check, so this may be null or empty where
                // handleClick would return null.
                clickUrl = appDownload.getDownloadUrl();
            }
        }
        
        return clickUrl;
    }
    
    /**
     * Event 2 is the click event shared by the deep-link, browser and download paths.
     */
    private static void trackClick(AdRequest adRequest, AdInfo2 adInfo) {
        EventReporter2.report(new AdEventData.Builder()
                .setAdInfo(adInfo)
                .setAdSlot(adRequest)
                .setEventId(2)
                .build());
    }
    
}
