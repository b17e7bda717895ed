/*
 * Receives the Umeng SDK's share callbacks for one share, turns each into a message and a result
 * code for the registered PlatformResultListeners, then closes UMShareActivity. Success and
 * failure also show the message through the UrlCallback host; cancel only notifies listeners.
 * Listeners, host and activity are held weakly, so any that have been collected are skipped.
 */
package com.bravadex.android.share;

import android.content.Context;
import android.util.Log;

import com.bravadex.android.share.a.PlatformResultListener;
import com.bravadex.android.share.a.ShareBuilder;
import com.bravadex.android.share.a.UrlCallback;
import com.bravadex.android.share.utils.PlatformUtils;
import com.bravadex.android.share.utils.ShareUiUtils;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ShareResultListener implements UMShareListener {

    private static final boolean DEBUG = ShareBuilder.DEBUG;
    /**
     * Weak references, so this callback keeps neither the listeners nor the activity alive; a
     * cleared reference is simply passed over.
     */
    private final List<WeakReference<PlatformResultListener>> resultRefs = new ArrayList<WeakReference<PlatformResultListener>>();
    private final WeakReference<UrlCallback> shareViewRef;
    private WeakReference<UMShareActivity> activityRef;
    /**
     * Taken once at construction, so ShareContext.install must have run first, or getResources in
     * the callbacks throws a NullPointerException.
     */
    private Context mContext = ShareContext.getContext();

    public ShareResultListener(UMShareActivity activity, List<PlatformResultListener> listeners, UrlCallback host) {
        activityRef = new WeakReference<UMShareActivity>(activity);
        shareViewRef = new WeakReference<UrlCallback>(host);
        for (PlatformResultListener listener : listeners) {
            resultRefs.add(new WeakReference<PlatformResultListener>(listener));
        }
    }

    @Override
    public void onResult(SHARE_MEDIA platform) {
        if (DEBUG) {
            Log.i("ShareAgent", "onResult: " + platform);
        }
        // A MORE result only closes the activity: no message and no listener calls.
        if (platform == SHARE_MEDIA.MORE) {
            finish();
            return;
        }
        String msg = mContext.getResources().getString(R.string.umeng_socialize_share_suc);
        ShareUiUtils.showMessage(null == shareViewRef ? null : shareViewRef.get(), msg);
        for (WeakReference<PlatformResultListener> ref : resultRefs) {
            PlatformResultListener listener = null == ref ? null : ref.get();
            if (null != listener) {
                // Code 1 marks success; the SDK platform is mapped back to the module's PLATFORM
                // enum.
                listener.onResult(PlatformUtils.toPlatform(platform), 1, msg);
            }
        }
        finish();
    }

    @Override
    public void onError(SHARE_MEDIA platform, Throwable t) {
        if (DEBUG) {
            Log.e("ShareAgent", "onError: " + platform);
        }
        String msg = mContext.getResources().getString(R.string.umeng_socialize_share_fail);
        ShareUiUtils.showMessage(null == shareViewRef ? null : shareViewRef.get(), msg);
        for (WeakReference<PlatformResultListener> ref : resultRefs) {
            PlatformResultListener listener = null == ref ? null : ref.get();
            if (null != listener) {
                // Code 3 marks failure; the Throwable is not passed on.
                listener.onResult(PlatformUtils.toPlatform(platform), 3, msg);
            }
        }
        finish();
    }

    @Override
    public void onCancel(SHARE_MEDIA platform) {
        if (DEBUG) {
            Log.i("ShareAgent", "onCancel: " + platform);
        }
        // Cancel shows no message, unlike success and failure, and reports code 2.
        String msg = mContext.getResources().getString(R.string.umeng_socialize_share_cancel);
        for (WeakReference<PlatformResultListener> ref : resultRefs) {
            PlatformResultListener listener = null == ref ? null : ref.get();
            if (null != listener) {
                listener.onResult(PlatformUtils.toPlatform(platform), 2, msg);
            }
        }
        finish();
    }

    private void finish() {
        // The activity may already be collected, in which case nothing is closed.
        UMShareActivity activity = null == activityRef ? null : activityRef.get();
        if (null != activity) {
            activity.finish();
        }
    }

}
