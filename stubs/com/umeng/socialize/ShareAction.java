package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

/**
 * Stand-in for the Umeng share SDK's share request. MORE opens the system share sheet with the text
 * and link and reports success; other platforms need their own SDKs, which are not here, and
 * report an error (see UMShareAPI).
 */
public class ShareAction {

    private final Activity mActivity;
    private String mTitle;
    private String mText;
    private String mTargetUrl;
    private SHARE_MEDIA mPlatform;
    private UMShareListener mCallback;

    public ShareAction(Activity activity) {
        mActivity = activity;
    }

    public ShareAction withTitle(String title) {
        mTitle = title;
        return this;
    }

    public ShareAction withText(String text) {
        mText = text;
        return this;
    }

    public ShareAction withTargetUrl(String url) {
        mTargetUrl = url;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        mPlatform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        mCallback = callback;
        return this;
    }

    public void share() {
        final SHARE_MEDIA platform = mPlatform;
        final Throwable error;
        if (platform == SHARE_MEDIA.MORE) {
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("text/plain");
            send.putExtra(Intent.EXTRA_SUBJECT, mTitle);
            String text = mText == null ? "" : mText;
            send.putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(mTargetUrl) || text.contains(mTargetUrl) ? text : text + mTargetUrl);
            mActivity.startActivity(Intent.createChooser(send, mTitle));
            error = null;
        } else {
            error = UMShareAPI.get(mActivity).unavailable(platform);
        }
        if (mCallback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    mCallback.onResult(platform);
                } else {
                    mCallback.onError(platform, error);
                }
            }
        });
    }
}
