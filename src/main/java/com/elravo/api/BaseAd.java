package com.elravo.api;

import android.app.Activity;
import android.view.ViewGroup;

import com.elravo.sdk.business.ad.AdActionListener;
import com.elravo.sdk.business.ad.SdkAssets;
import com.elravo.sdk.business.adn.IAdn;
import com.elravo.sdk.business.adn.adapter.AdnAdapter;
import com.elravo.sdk.business.engine.AdRequestTask;
import com.elravo.sdk.business.engine.EngineContext;
import com.elravo.sdk.business.engine.AdLoader;
import com.elravo.sdk.util.ThreadUtil;

/**
 * 对外广告对象的基类：包装一个已加载的 AdnAdapter，把它的展示、点击、关闭等事件交给子类的监听。
 * 静态 load 为一次广告请求建任务，交给 AdLoader。
 */
public class BaseAd {

    protected AdnAdapter mAdapter;
    protected SdkAssets mSdkAssets;

    public BaseAd(AdnAdapter adnAdapter) {
        mAdapter = adnAdapter;
        mSdkAssets = new SdkAssets(adnAdapter.getAdnProduct());
        adnAdapter.setActionListener(new AdActionListener() {
            @Override
            public void onAdShown() {
                BaseAd.this.onAdShown();
            }

            @Override
            public void onAdClicked() {
                BaseAd.this.onAdClicked();
            }

            @Override
            public void onAdClosed() {
                BaseAd.this.onAdClosed();
            }

            @Override
            public void onDownloadStatusChanged(int status) {
                BaseAd.this.onDownloadStatusChanged(status);
            }

            @Override
            public void onAdEvent(int event, Object object) {
                BaseAd.this.onAdEvent(event, object);
            }
        });
    }

    protected void onAdShown() {
    }

    protected void onAdClicked() {
    }

    protected void onAdClosed() {
    }

    protected void onDownloadStatusChanged(int status) {
    }

    protected void onAdEvent(int event, Object object) {
    }

    public int getAdnId() {
        return mAdapter.getAdnProduct().getAdnId();
    }

    public String getAdnPlacementId() {
        return mAdapter.getAdnProduct().getAdnPlacementId();
    }

    public String getSlotKey() {
        return mAdapter.getAdnProduct().getSlotKey();
    }

    public String getSessionId() {
        return mAdapter.getSessionId();
    }

    public double getPrice() {
        return mAdapter.getPrice();
    }

    public boolean isReady() {
        return mAdapter.isReadyForShow() && !mAdapter.isAdExpire();
    }

    public int getApkDownloadStatus() {
        return mAdapter.getApkDownloadStatus();
    }

    public DownloadApkInfo getDownloadApkInfo() {
        IAdn adn = mAdapter.getAdnProduct().getAdnInfo();
        return adn == null ? null : adn.getDownloadApkInfo();
    }

    public void fetchDownloadApkInfo(IFetchDownloadApkInfoCallback callback) {
        mAdapter.fetchDownloadApkInfo(callback);
    }

    public void setDownloadConfirmListener(IDownloadConfirmListener listener) {
        mAdapter.setDownloadConfirmListener(listener);
    }

    public void destroy() {
        mAdapter.destroy();
    }

    /**
     * 一次请求：等 SDK 初始化完成后建任务并开始取广告，结果在主线程回到 listener。
     */
    protected static void load(final Activity activity, final ViewGroup container, final String slotKey,
                               final int adType, final RequestInfo requestInfo,
                               final AdRequestTask.AdTaskListener listener) {
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                final EngineContext engine = NoahAdContext.getAdContext();
                AdRequestTask task = new AdRequestTask.AdRequestTaskBuilder()
                        .withSlotKey(slotKey)
                        .withAdType(adType)
                        .withLoadType(1)
                        .withAdEngine(engine)
                        .withRequestInfo(requestInfo)
                        .withActivityRef(activity)
                        .withContainer(container)
                        .withListener(listener)
                        .build();
                if (!engine.waitForInitFinish()) {
                    task.notifyAdError(AdError.INTERNAL_ERROR);
                    return;
                }
                AdLoader.load(task);
            }
        });
    }
}
