/*
 * Holds process-wide static state for the TT ad library: the config, the source key, a debug flag
 * and an init flag. A config can be stored through setAdConfig and applied lazily by the
 * package-private init(Context), which controllers call on each request. It can also be applied at
 * once through init(Context, AdConfig). Both routes end in dealInit, which does nothing once sInit
 * is set. get() hands out the TTAdManager only after that flag is set.
 */
package com.bravadex.android.ad.tt;

import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;

import com.bravadex.android.ad.AdSDKInterface;
import com.bravadex.android.ad.controller.IAdController;
import com.bravadex.android.ad.data.AdConfig;
import com.uc.util.base.reflect.ReflectionHelper;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.bytedance.sdk.openadsdk.TTLocation;

import java.util.concurrent.atomic.AtomicBoolean;

public class AdTTSDK implements AdSDKInterface {

    /**
     * Set through setAdSourceKey. It is copied into each FeedAd and splash wrapper built by
     * AdTTController and returned by its getSourceKey.
     */
    public static int sAdSourceKey;

    /**
     * Copied from AdConfig.DEBUG. When it is true, controller paths throw where they would
     * otherwise return silently.
     */
    public static boolean DEBUG;

    private static AtomicBoolean sInit = new AtomicBoolean();

    private static AdConfig sAdConfig;

    @Override
    public void setAdConfig(AdConfig adConfig) {
        // A null config is ignored, leaving any earlier config and DEBUG value in place.
        if (adConfig == null) {
            return;
        }
        DEBUG = AdConfig.DEBUG;
        sAdConfig = adConfig;
    }

    /**
     * Does nothing until a config has been stored. Controllers can therefore call it on every
     * request, and only the first call after a config arrives does the work.
     */
    static void init(Context context) {
        if (sAdConfig != null) {
            dealInit(context, sAdConfig);
        }
    }

    @Override
    public void init(Context context, AdConfig adConfig) {
        dealInit(context, adConfig);
    }

    /**
     * Sets sInit only after TTAdSdk.init returns. An empty appId or appName throws before the SDK
     * is touched but after sAdConfig is stored, so each later init(Context) tries again and throws
     * again.
     */
    public static void dealInit(Context context, final AdConfig adConfig) {
        if (sInit.get()) {
            return;
        }
        if (adConfig == null) {
            return;
        }
        DEBUG = AdConfig.DEBUG;
        sAdConfig = adConfig;
        TTAdConfig.Builder builder = new TTAdConfig.Builder();
        if (TextUtils.isEmpty(adConfig.getAppId()) ||
                TextUtils.isEmpty(adConfig.getAppName())) {
            throw new RuntimeException("appId or appName is null");
        }
        builder.appId(adConfig.getAppId());
        builder.appName(adConfig.getAppName());
        builder.debug(DEBUG);
        if (!TextUtils.isEmpty(adConfig.getData())) {
            builder.data(adConfig.getData());
        }
        // Only the location permission is taken from AdConfig. Every other override returns the
        // superclass default.
        builder.customController(new TTCustomController() {
            @Override
            public boolean isCanUseLocation() {
                return adConfig.isCanUseLocation();
            }

            @Override
            public TTLocation getTTLocation() {
                return super.getTTLocation();
            }

            @Override
            public boolean alist() {
                return super.alist();
            }

            @Override
            public boolean isCanUsePhoneState() {
                return super.isCanUsePhoneState();
            }

            @Override
            public String getDevImei() {
                return super.getDevImei();
            }

            @Override
            public boolean isCanUseWifiState() {
                return super.isCanUseWifiState();
            }

            @Override
            public boolean isCanUseWriteExternal() {
                return super.isCanUseWriteExternal();
            }

            @Override
            public String getDevOaid() {
                return super.getDevOaid();
            }
        });
        builder.useTextureView(true) //使用TextureView控件播放视频
                .titleBarTheme(1)
                .directDownloadNetworkType();
        builder.supportMultiProcess(false);
        // The application context is passed, not the caller's Context, which may be an Activity.
        TTAdSdk.init(context.getApplicationContext(), builder.build());
        sInit.set(true);
    }

    @Override
    public Class<? extends IAdController> getAdControllerClass() {
        return AdTTController.class;
    }

    @Override
    public void setAdSourceKey(int adSourceKey) {
        AdTTSDK.sAdSourceKey = adSourceKey;
    }

    @Override
    public void requestPermissionIfNecessary(Context context) {
        get().requestPermissionIfNecessary(context);
    }

    /**
     * Throws until dealInit has completed. A controller's init(context) call does nothing when no
     * config was stored, so get() still throws in that case.
     */
    public static TTAdManager get() {
        if (!sInit.get()) {
            throw new RuntimeException("TTAdSdk is not init, please check.");
        }
        return TTAdSdk.getAdManager();
    }

    public static void fixShowProblem() {
        // 动画时长缩放被关闭时恢复为 1
        try {
            // Any reflection failure, including a failed cast or a missing field or method, is
            // swallowed and leaves the scale unchanged.
            final float sDurationScale = (float) ReflectionHelper.getStaticFieldValue(ValueAnimator.class, "sDurationScale");
            if (sDurationScale < 0.001) {
                ReflectionHelper.invokeStaticMethod(ValueAnimator.class,
                        "setDurationScale", new Class[]{float.class}, new Object[]{1.0f});
            }
        } catch (Throwable e) {
            //ignore
        }
    }
}
