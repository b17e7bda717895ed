package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Stand-in for the Umeng share SDK's entry point. The platforms' own SDKs are not here: a platform
 * whose client app is missing answers "not installed", as the SDK does, and one whose client is
 * present answers that its SDK is unavailable. Answers come on the main thread.
 */
public class UMShareAPI {

    private static UMShareAPI sInstance;
    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private UMShareAPI(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized UMShareAPI get(Context context) {
        if (sInstance == null) {
            sInstance = new UMShareAPI(context);
        }
        return sInstance;
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        if (platform.getClientPackage() == null) {
            return true;
        }
        try {
            mContext.getPackageManager().getPackageInfo(platform.getClientPackage(), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    Throwable unavailable(SHARE_MEDIA platform) {
        return new IllegalStateException(isInstall(null, platform)
                ? platform + " SDK is not available" : platform + " client is not installed");
    }

    public void doOauthVerify(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        answerError(platform, listener);
    }

    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        answerError(platform, listener);
    }

    private void answerError(final SHARE_MEDIA platform, final UMAuthListener listener) {
        if (listener == null) {
            return;
        }
        final Throwable error = unavailable(platform);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(platform, 0, error);
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void release() {
    }
}
