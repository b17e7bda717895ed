/*
 * Carries out ShareHandler requests with ShareHelper. It copies the content, title, target URL and
 * image URL from ShareParams, starts the share, and reports the result to the caller as a platform
 * name with an error code and message.
 */
package com.norveza.controller;

import android.content.Context;

import com.bravadex.android.share.PlatformConfig;
import com.bravadex.android.share.a.PlatformResultListener;
import com.norveza.controller.api.share.ShareCallback;
import com.norveza.controller.api.share.ShareHandler;
import com.norveza.controller.api.share.ShareParams;
import com.norveza.service.share.ShareHelper;

public class ShareServiceImpl implements ShareHandler {

    @Override
    public void share(final Context context,ShareParams shareParams, final ShareCallback shareCallback) {
        // With a null context or null params the method returns at once, and the callback is never
        // called, so a caller waiting on it hears nothing.
        if (shareParams == null || context == null) {
            return;
        }

        ShareHelper shareHelper = new ShareHelper(context);
        shareHelper.setText(shareParams.shareContent)
                .setTitle(shareParams.shareTitle)
                .setTargetUrl(shareParams.shareUrl)
                .setImageUrl(shareParams.shareImage)
                .setResultListener(new PlatformResultListener() {
                    // The start of a share is not reported to the caller.
                    @Override
                    public void onStart(PlatformConfig.PLATFORM platform) {

                    }

                    @Override
                    public void onResult(PlatformConfig.PLATFORM platform, int errorCode, String errorMsg) {
                        // The callback is optional; without one the result is dropped.
                        if (shareCallback != null) {
                            // The platform enum becomes a name string, so callers of ShareCallback
                            // do not need the share library's types.
                            shareCallback.onShareResult(ShareHelper.platformToName(platform),errorCode, errorMsg);
                        }
                    }
                }).share();
    }

}
