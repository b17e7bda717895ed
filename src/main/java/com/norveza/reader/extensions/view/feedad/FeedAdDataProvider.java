/*
 * Keeps at most one prefetched feed ad ready and lets only one load run at a time. requestNextAd
 * loads under a fresh synthetic MarkInfo built from two decreasing counters and sets requesting.
 * OperationAdListener accepts only the result for that MarkInfo, stores it in pendingAd, preloads
 * its images and schedules an expiry message on a main-looper handler. consumePendingAd hands the
 * pending ad out once and immediately requests the next one, while handleMessage drops it at
 * expiry.
 */
package com.norveza.reader.extensions.view.feedad;

import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.bravadex.android.ad.data.NativeAdData;
import com.bravadex.android.core.imageloader.api.ImageLoader;
import com.bravadex.android.core.imageloader.api.OnLoadImageListener;
import com.bravadex.android.core.imageloader.model.ImageLoadResult;
import com.bravadex.android.readsdk.controller.MarkInfo;
import com.bravadex.android.utils.NetworkUtils;
import com.bravadex.android.utils.WeakProxyFactory;
import com.norveza.android.reader.bean.BookAppendExtInfo;
import com.norveza.android.reader.image.ImageRequest;
import com.norveza.reader.ad.NativeAdDataWrapper;
import com.norveza.reader.extensions.view.ad.layout.AdVideoView;
import com.norveza.reader.extensions.view.ad.layout.FeedAdLayout;
import com.norveza.support.global.app.AppConfig;
import com.norveza.support.global.app.SafeHandler;
import com.norveza.support.global.AppLog;
import com.norveza.y4.operation.OperationCallback;
import com.norveza.y4.operation.ReadOperation;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 广告数据获取管理类，负责广告数据的中转，控制广告请求的频率
 */
public class FeedAdDataProvider implements SafeHandler.MessageListener {

    private static final boolean DEBUG = AppConfig.DEBUG;

    /**
     * True from loadAd until a result for the current synthetic location arrives; while true,
     * requestNextAd does nothing.
     */
    private final AtomicBoolean requesting = new AtomicBoolean(false);

    /**
     * Both counters start at -100 and are decremented before each request. The first request
     * therefore uses chapter -101, page -101, the next -102, -102, so each request gets a location
     * different from all earlier ones.
     */
    private final AtomicInteger chapterIndexCounter = new AtomicInteger(
            -100
    );
    private final AtomicInteger pageIndexCounter = new AtomicInteger(
            -100
    );
    private final ReadOperation readerOperation;
    private SafeHandler mHandler;
    private NativeAdDataWrapper pendingAd;
    private final int expireMessageId = 1002;
    private OperationAdListener operationListener;
    private MarkInfo pendingMarkInfo;

    /**
     * The handler runs on the main looper, so expiry in handleMessage is delivered on the main
     * thread.
     */
    public FeedAdDataProvider(ReadOperation readerOperation) {
        this.readerOperation = readerOperation;
        mHandler = new SafeHandler(Looper.getMainLooper(), this);
    }

    /**
     * 获取信息流数据，组装成pageAppendInfo，只返回一次。
     * 该方法与requestNextAd配合，取出数据时触发下一次请求。
     *
     * @param flowDataBean 信息流数据
     */
    public NativeAdDataWrapper consumePendingAd(BookAppendExtInfo flowDataBean) {

        if (DEBUG) {
            AppLog.d(
                    "FeedAdDataProvider",
                    "getPageReadAppendShowInfo=" + flowDataBean + "," + pendingAd
            );
        }
        // A null flow data bean returns null without taking the pending ad.
        if (flowDataBean == null) {
            return null;
        }
        if (pendingAd != null) {
            NativeAdDataWrapper nativeAdDataWrapper = pendingAd;
            pendingAd = null;
            // pendingAd is cleared first because requestNextAd returns early while an ad is
            // pending.
            requestNextAd(flowDataBean);
            return nativeAdDataWrapper;
        }
        return null;
    }

    /**
     * Returns without loading when an ad is pending, the network is down, or a load is already
     * running. Pending expiry messages are removed before the running check.
     */
    public void requestNextAd(BookAppendExtInfo bookAppendExtInfo) {
        //页面暂存了广告数据
        if (pendingAd != null) {
            return;
        }
        //网络未打开
        if (!NetworkUtils.isNetworkConnected()) {
            return;
        }
        //清除待处理的过期消息
        mHandler.removeCallbacksAndMessages(null);
        if (requesting.get()) {
            return;
        }
        mHandler.removeCallbacksAndMessages(null);
        if (operationListener == null) {
            operationListener = new OperationAdListener();
        }
        if (DEBUG) {
            AppLog.d("FeedAdDataProvider", "cacheRequestNextFeedAd=bookAppendExtInfo=" + bookAppendExtInfo);
        }
        pendingMarkInfo = MarkInfo.forPage(
                this.chapterIndexCounter.decrementAndGet(),
                this.pageIndexCounter.decrementAndGet(), 0
        );
        // Cleared only in onResult for a matching location.
        requesting.set(true);
        readerOperation.loadAd(
                pendingMarkInfo,
                bookAppendExtInfo,
                WeakProxyFactory.createWeakProxy(operationListener)
        );
    }

    /**
     * Expiry only drops the pending ad; refilling waits for the next requestNextAd call.
     */
    @Override
    public void handleMessage(Message msg) {
        int msgId = msg.what;
        if(msgId == expireMessageId) {
            pendingAd = null;
        }
    }

    private class OperationAdListener implements OperationCallback {

        @Override
        public void onResult(
                MarkInfo markInfo,
                BookAppendExtInfo bookAppendExtInfo,
                NativeAdDataWrapper operationShowInfo
        ) {
            if (DEBUG) {
                AppLog.d(
                        "FeedAdDataProvider",
                        "onGotOperationInfo=markInfo:" + markInfo + ",operationShowInfo=" + operationShowInfo
                );
            }
            // Null locations and results for earlier synthetic locations are ignored and leave
            // requesting set.
            if (markInfo == null || !markInfo.isSameLocation(pendingMarkInfo)) {
                return;
            }
            // A null result is stored too, leaving pendingAd empty so requestNextAd can run again.
            pendingAd = operationShowInfo;
            if (pendingAd != null) {
                preloadImages(pendingAd);
            }
            requesting.set(
                    false
            );
            if (operationShowInfo != null) {
                // The expiry value is used as an absolute time on the Handler's uptime clock; a
                // time already past delivers the message at once.
                mHandler.sendEmptyMessageAtTime(expireMessageId, operationShowInfo.getExpiredTime());
            }
        }

    }

    /**
     * 通过 ImageLoader 预加载广告图片
     */
    private void preloadImages(NativeAdDataWrapper adDataWrapper) {
        if (adDataWrapper == null) {
            return;
        }
        List<NativeAdData.ImageInfo> imageInfoList = adDataWrapper.getImageInfoList();

        if (imageInfoList != null && !imageInfoList.isEmpty()) {

            int adMode = adDataWrapper.getMode();

            if (imageInfoList.size() == 1) {
                NativeAdData.ImageInfo imageInfo = imageInfoList.get(0);
                int imageWidth = 0;
                int imageHeight = 0;
                // A null size from computeViewSize leaves 0 x 0, which the positive-size check
                // below turns into no preload.
                if (adMode == 6 || adMode == 7) {
                    int videoRealWidth = imageInfo.getWidth();
                    int videoRealHeight = imageInfo.getHeight();
                    int[] viewSize = AdVideoView.computeViewSize(readerOperation.getReaderPresenter(), videoRealWidth, videoRealHeight);
                    if (viewSize != null) {
                        imageWidth = viewSize[0];
                        imageHeight = viewSize[1];
                    }
                } else {
                    imageWidth = FeedAdLayout.getFeedWidth();
                    imageHeight = FeedAdLayout.computeMainViewHeight(adMode, imageWidth, imageInfo.getWidth(), imageInfo.getHeight(), false);
                }

                if (imageWidth > 0 && imageHeight > 0) {
                    String url = imageInfo.getImageUrl();
                    if (!TextUtils.isEmpty(url)) {
                        preloadImage(url, imageWidth, imageHeight);
                    }
                }
            } else if (imageInfoList.size() == 3) {
                // Float division then truncation: a feed width of 1000 gives 333.
                int parentWidth = (int) (FeedAdLayout.getFeedWidth() / 3f);
                for (NativeAdData.ImageInfo imageInfo : imageInfoList) {
                    int parentHeight = FeedAdLayout.computeMainViewHeight(adMode, parentWidth, imageInfo.getWidth(), imageInfo.getHeight(), false);
                    String url = imageInfo.getImageUrl();
                    if (!TextUtils.isEmpty(url)) {
                        preloadImage(url, parentWidth, parentHeight);
                    }
                }
            }
        }
    }

    /**
     * 预加载图片
     */
    private static void preloadImage(String imageUrl, int imageViewWidth, int imageViewHeight) {
        ImageRequest imageRequest = new ImageRequest(imageUrl, imageViewWidth, imageViewHeight);
        // The result is ignored; the load is made only for its effect inside ImageLoader.
        ImageLoader.getInstance().load(imageRequest, new OnLoadImageListener() {
            @Override
            public void onLoadImage(Object tag, ImageLoadResult imageResult) {
                // 这里不处理图片加载成功或失败
            }
        });
    }

    /**
     * Removes a pending expiry message; pendingAd and requesting keep their values.
     */
    public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
    }
}
