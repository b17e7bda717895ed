/*
 * Holds one ad request's inputs and the state that builds up while it is fetched. A task is built
 * through the builder, and each build draws fresh random task and session ids and records the
 * uptime at which it started. Fetch code reads the engine config through it, adds errors, stores
 * the bidding result and price fetcher, and finally calls notifyAdLoaded or notifyAdError. Only
 * the first of those notifications reaches the listener, because the listener is cleared once it
 * has been told. Task events go to the RequestInfo's event listener, tagged with the session id.
 */
package com.elravo.sdk.business.engine;

import android.app.Activity;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.ViewGroup;

import com.elravo.api.AdError;
import com.elravo.api.IAdTaskEventListener;
import com.elravo.api.ISdkDrivePolicy;
import com.elravo.api.RequestInfo;
import com.elravo.api.TaskEvent;
import com.elravo.sdk.business.adn.adapter.AdnAdapter;
import com.elravo.sdk.business.bidding.BiddingRequestTask;
import com.elravo.sdk.business.bidding.BiddingResult;
import com.elravo.sdk.util.ThreadUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AdRequestTask {

    /**
     * Fields left unset keep Java defaults (0, false, null), so a task built without
     * withActivityRef has a null activityRef rather than an empty reference.
     */
    public static final class AdRequestTaskBuilder {
        private int loadType;
        private EngineContext adEngine;
        private RequestInfo requestInfo;
        private String slotKey;
        private AdTaskListener listener;
        private int adType;
        private boolean cacheable;
        private WeakReference<Activity> activityRef;
        private ISdkDrivePolicy drivePolicy;
        private ViewGroup container;
        private Point size;

        public AdRequestTaskBuilder() {
        }

        public AdRequestTaskBuilder withSlotKey(String slotKey) {
            this.slotKey = slotKey;
            return this;
        }

        public AdRequestTaskBuilder withLoadType(int loadType) {
            this.loadType = loadType;
            return this;
        }

        public AdRequestTaskBuilder withAdType(int adType) {
            this.adType = adType;
            return this;
        }

        public AdRequestTaskBuilder withAdEngine(EngineContext adEngine) {
            this.adEngine = adEngine;
            return this;
        }

        public AdRequestTaskBuilder withCacheable(boolean cacheable) {
            this.cacheable = cacheable;
            return this;
        }

        public AdRequestTaskBuilder withRequestInfo(RequestInfo requestInfo) {
            this.requestInfo = requestInfo;
            return this;
        }

        public AdRequestTaskBuilder withListener(AdTaskListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * A null Activity still yields a non-null WeakReference whose get() returns null. The task
         * itself never keeps the Activity alive.
         */
        public AdRequestTaskBuilder withActivityRef(Activity activityRef) {
            this.activityRef = new WeakReference<>(activityRef);
            return this;
        }

        public AdRequestTaskBuilder withContainer(ViewGroup container) {
            this.container = container;
            return this;
        }

        public AdRequestTaskBuilder withDrivePolicy(ISdkDrivePolicy sdkDrivePolicy) {
            this.drivePolicy = sdkDrivePolicy;
            return this;
        }

        /**
         * Stored as Point(x = w, y = h); without this call getSize returns null.
         */
        public AdRequestTaskBuilder withSize(int w, int h) {
            this.size = new Point(w, h);
            return this;
        }

        /**
         * Every call makes a new task with new ids, so one builder can produce several independent
         * tasks.
         */
        public final AdRequestTask build() {
            return new AdRequestTask(this);
        }
    }

    private EngineContext adEngine;
    private WeakReference<Activity> activityRef;
    private String slotKey;
    private int loadType;
    private int adType;
    private String taskId;
    protected AdTaskListener listener;
    private RequestInfo requestInfo;
    private boolean cacheable;

    /**
     * Stays -1 until setTaskStatus is called; nothing in this class changes it.
     */
    private int taskStatus = -1;
    private BiddingResult biddingResult;
    private List<AdError> errors;
    private String sessionId;
    private long startTime;
    private ViewGroup container;
    private ISdkDrivePolicy drivePolicy;
    private Point size;
    private BiddingRequestTask priceFetcher;

    private AdRequestTask(AdRequestTaskBuilder builder) {
        this.slotKey = builder.slotKey;
        this.loadType = builder.loadType;
        this.adEngine = builder.adEngine;
        this.activityRef = builder.activityRef;
        this.listener = builder.listener;
        this.requestInfo = builder.requestInfo;
        this.adType = builder.adType;
        // taskId is fixed for the task's life, while sessionId can be replaced through
        // setSessionId. Logs and TaskEvents use sessionId.
        this.taskId = UUID.randomUUID().toString();
        this.cacheable = builder.cacheable;
        // Uptime, not wall-clock time. AbsFetchAdExecutor subtracts this from the current uptime
        // to see how much of the request's timeout is already spent.
        this.startTime = SystemClock.uptimeMillis();
        this.container = builder.container;
        this.drivePolicy = builder.drivePolicy;
        this.size = builder.size;
        this.sessionId = UUID.randomUUID().toString();
        // Starts empty so addError and getMergedError work without a null check.
        this.errors = new ArrayList<>();
    }

    public EngineContext getAdEngine() {
        return adEngine;
    }

    public WeakReference<Activity> getActivityRef() {
        return activityRef;
    }

    public String getTaskId() {
        return taskId;
    }

    public int getLoadType() {
        return loadType;
    }

    public int getAdType() {
        return adType;
    }

    /**
     * 配置 bidding_server 为1时返回0，否则返回1
     */
    public int getBiddingServerFlag() {
        // Example: with no "bidding_server" entry getInt returns 0, 0 != 1, so the result is 1.
        // Only an explicit 1 gives 0. The two results have the same numbers as BiddingMode.CLIENT
        // and BiddingMode.SERVER.
        return adEngine.getConfig().getInt(slotKey, "bidding_server", 0) != 1 ? 1 : 0;
    }

    public String getTestDevice(int adnType) {
        return adEngine.getSdkConfig().getTestDevice(adnType);
    }

    public String getSlotKey() {
        return slotKey;
    }

    public boolean isLoadTypeOne() {
        return getLoadType() == 1;
    }

    public boolean isLoadTypeTwo() {
        return getLoadType() == 2;
    }

    public boolean isLoadTypeThree() {
        return getLoadType() == 3;
    }

    public boolean isCacheable() {
        return cacheable;
    }

    /**
     * Delivery goes through runOnUiThread, so for load types other than 3 the listener is called
     * later, not inside this call.
     */
    public void notifyAdLoaded(final List<AdnAdapter> adnList) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdLoaded(adnList);
                }

                // Cleared whichever way the runnable ran, so a notifyAdError or notifyAdLoaded
                // that runs afterwards finds null and does nothing.
                listener = null;
            }
        });
    }

    public void notifyAdError(final AdError adError) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdError(adError);
                }

                listener = null;
            }
        });
    }

    /**
     * 加载类型为3时直接执行，否则交给线程工具投递执行
     */
    private void runOnUiThread(Runnable runnable) {
        // Load type 3 calls the listener synchronously on the caller's thread; every other type is
        // handed to ThreadUtil.post with id 2.
        if (isLoadTypeThree()) {
            runnable.run();
        } else {
            ThreadUtil.post(2, runnable);
        }
    }

    public RequestInfo getRequestInfo() {
        // Created lazily, so callers such as getTimeout and dispatchEvent never get null, and
        // later calls share this same object.
        if (requestInfo == null) {
            requestInfo = new RequestInfo();
        }
        return requestInfo;
    }

    @Deprecated
    public void setSlotKey(String slotKey) {
        this.slotKey = slotKey;
    }

    public boolean hasCachedAd() {
        // Only load type 1 asks the engine's cache strategy; types 2 and 3 always report no cached
        // ad.
        if (isLoadTypeOne()) {
            return adEngine.getAdCacheStrategy().hasCache(slotKey);
        }
        return false;
    }

    public BiddingResult getBiddingResult() {
        return biddingResult;
    }

    public void setBiddingResult(BiddingResult biddingResult) {
        this.biddingResult = biddingResult;
    }

    public void setTaskStatus(int taskStatus) {
        this.taskStatus = taskStatus;
    }

    public int getTaskStatus() {
        return taskStatus;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }

    /**
     * 保存当前任务执行过程中发生的所有错误信息
     */
    public void addError(AdError adError) {
        errors.add(adError);
    }

    /**
     * 获取当前任务执行过程中的错误信息
     */
    public AdError getMergedError() {
        // Each error becomes one line "code/subCode/message". Example: errors (3, 0, "timeout")
        // and (5, 1, "no fill") give "3/0/timeout\n5/1/no fill\n". The list is not cleared, so
        // repeated calls include every error added so far.
        StringBuilder errorMsg = new StringBuilder();
        for(AdError error : errors){
            errorMsg.append(error.getErrorCode());
            errorMsg.append("/").append(error.getErrorSubCode());
            errorMsg.append("/").append(error.getErrorMessage());
            errorMsg.append("\n");
        }
        return new AdError(errorMsg.toString());
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * The request's own timeout (sdkTaskTimeOut), 0 when the media gives none.
     */
    public int getTimeout() {
        // Narrows the long field to int.
        return (int) getRequestInfo().sdkTaskTimeOut;
    }

    /**
     * The request this preload (load type 2) fills the cache for; null for a request that shows.
     */
    public AdRequestTask getPreloadRequest() {
        return isLoadTypeTwo() ? this : null;
    }

    /**
     * The bidding round that prices this task's server-priced sources; null before one runs.
     */
    public BiddingRequestTask getPriceFetcher() {
        return priceFetcher;
    }

    public void setPriceFetcher(BiddingRequestTask priceFetcher) {
        this.priceFetcher = priceFetcher;
    }

    public ISdkDrivePolicy getDrivePolicy() {
        return drivePolicy;
    }

    public ViewGroup getContainer() {
        return container;
    }

    public Point getSize() {
        return size;
    }

    /**
     * Only holds the two constants; nothing here applies it as an annotation.
     */
    public @interface BiddingMode {
        int CLIENT = 1;
        int SERVER = 0;
    }

    public interface AdTaskListener {
        /**
         * 广告加载完成回调
         */
        void onAdLoaded(List<AdnAdapter> nodeList);

        void onAdError(AdError adError);
    }

    /**
     * 上报TaskEvent事件
     */
    public void dispatchEvent(String id, Map<String, String> map) {
        // When the request has no event listener, the event is dropped without being built.
        IAdTaskEventListener taskEventListener = getRequestInfo().taskEventListener;
        if (taskEventListener != null) {
            TaskEvent taskEvent = new TaskEvent();
            taskEvent.id = id;
            // The event's taskId field carries the session id, not getTaskId().
            taskEvent.taskId = getSessionId();
            taskEvent.slotKey = getSlotKey();
            // Wall-clock milliseconds, unlike startTime, which is uptime.
            taskEvent.time = System.currentTimeMillis();
            taskEvent.extraInfo = map;
            taskEventListener.onEvent(taskEvent);
        }
    }
}
