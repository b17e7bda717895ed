/*
 * Singleton that routes analytics events to UTAnalytics. Until init runs, track queues events in
 * pendingEvents, while page calls, setUserId, updateNextPageProperties and upload are dropped.
 * init turns tracking on, pushes the global properties and hooks login and status callbacks that
 * refresh them, then flushes the queue. Each TrackerEvent subclass keeps its parameters in a map
 * and picks its UtRecordApi call in send, while dispatch runs every event through the filter,
 * sends it and tells the listener. Page events also carry the spm chain: onPageDisappear stores
 * the leaving page's spm-cnt as the next page's spm-url.
 */
package com.norveza.analytics;

import android.text.TextUtils;

import com.bravadex.android.gaea.core.ServiceManager;
import com.bravadex.android.utils.SharedPrefsUtils;
import com.norveza.base.log.AppInfo;
import com.norveza.controller.account.NorvezaHost;
import com.norveza.controller.account.user.AccountService;
import com.norveza.controller.account.AppEnvironment;
import com.norveza.support.global.AppLog;
import com.norveza.support.global.app.AppConfig;
import com.norveza.support.global.app.AppUtils;
import com.norveza.support.global.app.StatusDispatcher;
import com.norveza.support.global.app.StatusListener;
import com.ut.mini.UTAnalytics;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * UT 数据上报的管理类
 */

public class TrackerManager {

    /**
     * Created eagerly when the class loads, so lastUploadTime starts then and the accept-all
     * filter is in place before any call.
     */
    private static TrackerManager INSTANCE = new TrackerManager();
    /**
     * Optional; when null, dispatch sends without notifying anyone.
     */
    private SendListener listener;
    /**
     * Events tracked before init wait here. track and flushPending lock this list, so an event is
     * either queued before the flush starts or sent directly after it.
     */
    private final List<TrackerEvent> pendingEvents = new CopyOnWriteArrayList<>();
    /**
     * Set only by init and never reset; read without a lock on fast paths and rechecked under the
     * pendingEvents lock in track.
     */
    private boolean enabled = false;
    /**
     * Starts as an accept-all filter; if set to null, dispatch drops every event.
     */
    private EventFilter filter;

    /**
     * Time of the last accepted upload, used by upload to skip calls less than 10 seconds apart.
     */
    private long lastUploadTime;

    /**
     * 用于存 spm 的链接
     */
    private String spm;
    /**
     * 记录当前的页面
     */
    private String currentPage;


    private String sceneCode;

    public static TrackerManager getInstance() {
        return INSTANCE;
    }

    public interface PropertyCallback {
        void onUtWithProperty(PageEvent event);
    }

    /**
     * 从 web 传来的 json 中读取 spm
     *
     * @param json json
     */
    public void parseSpmFromJson(JSONObject json) {
        // Needs a "params" object holding "spm"; for {"params":{"spm":"a.b"}} the stored spm
        // becomes "a.b", otherwise it is left unchanged.
        if (json != null && json.has("params")) {
            JSONObject jsonObject = json.optJSONObject("params");
            if (jsonObject != null && jsonObject.has("spm")) {
                String spm = jsonObject.optString("spm");
                TrackerManager.getInstance().setSpm(spm);
            }
        }
    }

    private static class DefaultFilter implements EventFilter {
        @Override
        public boolean accept(TrackerEvent event) {
            return true;
        }
    }

    private TrackerManager() {
        lastUploadTime = System.currentTimeMillis();
        filter = new DefaultFilter();
    }

    /**
     * 进入一个新的 page
     *
     * @param name pageName
     */
    public void onPageAppear(String name) {
        // Before init the page appearance is dropped, not queued as track does.
        if (!enabled) {
            return;
        }
        setCurrentPage(name);

        PageEvent event = new PageEvent();
        event.setEventType("page");
        event.stampTime();
        event.setSceneCode(sceneCode);
        // The map holds local_time_millis, event_type "page" and scene_code; it is attached to the
        // page name before pageAppear is called with the name as both arguments.
        Map<String, String> map = event.build();
        if (map != null) {
            UTAnalytics.getInstance().getDefaultTracker().updatePageProperties(name, map);
        }
        UTAnalytics.getInstance().getDefaultTracker().pageAppear(name, name);
    }


    /**
     * 离开一个 page，不用再次 send event
     *
     * @param event PageEvent 用来设置 pageName。 设置之后，
     *              内部会自动调用 stamp
     */
    public void onPageDisappear(TrackerEvent event) {
        if (!enabled) {
            return;
        }
        if (event != null) {
            event.setEventType("page");
            event.stampTime();
            event.setSceneCode(sceneCode);
            // spm-url is whatever spm was stored last, whether by setSpm, parseSpmFromJson or the
            // previous onPageDisappear.
            event.setSpmUrl(getSpm());
            Map<String, String> map = event.build();
            if (map != null) {
                UTAnalytics.getInstance().getDefaultTracker().updatePageProperties(event.getPageName(), map);
            }
            // The leaving page's spm-cnt becomes the stored spm, so the next disappearing page
            // reports it as spm-url. Leaving "x.page_main" makes the next spm-url "x.page_main",
            // and a missing spm-cnt stores null.
            setSpm(event.getSpmCnt());
            UTAnalytics.getInstance().getDefaultTracker().pageDisAppear(event.getPageName());
        }
    }

    /**
     * 记录 spm 链接
     *
     * @param spm 记录的 spm
     */
    public void setSpm(String spm) {
        this.spm = spm;
    }

    /**
     * 获取进入一个 page 前的 spm 链接
     *
     * @return 进入一个 page 前的 spm 链接
     */
    public String getSpm() {
        return spm;
    }

    /**
     * 设置当前页面
     *
     * @param spmCNT 当前页面
     */
    public void setCurrentPage(String spmCNT) {
        this.currentPage = spmCNT;
    }

    /**
     * 上报一条数据
     *
     * @param event TrackerEvent
     */
    public void track(TrackerEvent event) {
        // Double-checked: track and flushPending hold the same lock, so a caller that rechecks
        // here after the flush sees enabled as true and sends directly instead of queueing into a
        // list nobody drains. Null events are dropped while queueing.
        if (!enabled) {
            synchronized (pendingEvents) {
                if (!enabled) {
                    if (event != null) {
                        pendingEvents.add(event);
                    }
                    return;
                }
            }
        }
        // Queued events skip this step when flushed, so they keep the local_time_millis set at
        // construction and carry no scene_code; from here on the event must be non-null.
        event.stampTime();
        event.setSceneCode(sceneCode);
        dispatch(event);
    }

    /**
     * Rejected events are neither sent nor passed to the listener; the listener is called after
     * send, on the caller's thread.
     */
    private void dispatch(TrackerEvent event) {
        if (filter == null) {
            return;
        }
        if (filter.accept(event)) {
            event.send();
            if (listener != null) {
                listener.onEventSent(event);
            }
        }
    }

    public void init() {
        // Set before the flush, so an event tracked during registerListeners is dispatched at once
        // and can go out ahead of older queued events.
        enabled = true;

        // Global properties are set before the queued events are dispatched.
        registerListeners();

        flushPending();
    }

    private void flushPending() {
        // Holds the lock for the whole drain, so track callers that still see enabled as false
        // wait here. The loop walks a snapshot of the CopyOnWriteArrayList, and if a dispatch
        // throws, clear is skipped and the events stay queued.
        synchronized (pendingEvents) {
            if (!pendingEvents.isEmpty()) {
                for (TrackerEvent event : pendingEvents) {
                    if (event != null) {
                        dispatch(event);
                    }
                }
                pendingEvents.clear();
            }
        }
    }

    public void setListener(SendListener listener) {
        this.listener = listener;
    }

    public void setFilter(EventFilter filter) {
        this.filter = filter;
    }

    /**
     * Every setter writes into one HashMap, and build returns that map itself, so a setter called
     * later also changes a map already handed out. Each subclass decides in send how the event is
     * recorded.
     */
    public abstract static class TrackerEvent {
        private final Map<String, String> paramMap;

        public TrackerEvent() {
            paramMap = new HashMap<>();
            // Creation time, overwritten by stampTime when the event goes through track after
            // init.
            paramMap.put("local_time_millis", String.valueOf(System.currentTimeMillis()));
        }

        /**
         * 设置页面名称
         */
        public TrackerEvent setPageName(String name) {
            paramMap.put("page-name", name);
            return this;
        }

        /**
         * 获取页面名称
         */
        public String getPageName() {
            return paramMap.get("page-name");
        }

        /**
         * 获取 page_id
         */
        public String getPageId() {
            return paramMap.get("page_id");
        }

        /**
         * 设置 spm cnt "spm-cnt" 的 value
         */
        public TrackerEvent setSpmCnt(String spmCnt) {
            paramMap.put("spm-cnt", spmCnt);
            return this;
        }

        /**
         * 获取 spmCnt "spm-cnt" 的 value
         */
        public String getSpmCnt() {
            return paramMap.get("spm-cnt");
        }

        /**
         * 设置 spm url "spm-url" 的 value
         */
        public TrackerEvent setSpmUrl(String spmUrl) {
            paramMap.put("spm-url", spmUrl);
            return this;
        }

        /**
         * 设置 spm
         *
         * @param spm 要记录的spm
         */
        public TrackerEvent setSpm(String spm) {
            paramMap.put("spm", spm);
            return this;
        }

        /**
         * 设置打开这页面的来源标签， nullable
         *
         * @param fromTag 来源参数，不需要可不设
         */
        public TrackerEvent setFromTag(String fromTag) {
            paramMap.put("from_tag", fromTag);
            return this;
        }


        /**
         * 设置开关事件的传参
         *
         * @param isStart false 是 off， 反之 on
         */
        public TrackerEvent setSwitch(boolean isStart) {
            // true becomes "on", false becomes "off".
            paramMap.put("switch", isStart ? "on" : "off");
            return this;
        }


        /**
         * 设置书籍 ID 传参
         */
        public TrackerEvent setBookId(String bookId) {
            paramMap.put("book_id", bookId);
            return this;
        }

        /**
         * 设置 page_id
         */
        public TrackerEvent setPageId(String pageId) {
            paramMap.put("page_id", pageId);
            return this;
        }

        /**
         * 设置 action_id
         */
        public TrackerEvent setActionId(String actionId) {
            paramMap.put("action_id", actionId);
            return this;
        }

        /**
         * 设置其他参数
         *
         * @param key   参数的key
         * @param value 参数的值
         */
        public TrackerEvent putParam(String key, String value) {
            paramMap.put(key, value);
            return this;
        }

        /**
         * 添加全部 parameters
         */
        public TrackerEvent putAll(Map<String, String> params) {
            // Null or empty maps change nothing; keys already present are overwritten.
            if (params != null && !params.isEmpty()) {
                paramMap.putAll(params);
            }
            return this;
        }

        public Map<String, String> build() {
            return paramMap;
        }

        /**
         * 记录当前时间
         */
        protected void stampTime() {
            paramMap.put("local_time_millis", "" + System.currentTimeMillis());
        }

        protected void setEventType(String eventType) {
            paramMap.put("event_type", eventType);
        }

        protected void setSceneCode(String sceneCode) {
            paramMap.put("scene_code", sceneCode);
        }

        /**
         * Returns this and changes nothing; PageEvent and DebugTracker still call it.
         */
        @Deprecated
        public TrackerEvent prepare() {
            return this;
        }

        /**
         * 各种上报的实现类必须重写，并实际调对应的上报方法
         */
        protected abstract void send();
    }

    /**
     * PageEvent
     */
    public static class PageEvent extends TrackerEvent {

        public PageEvent() {
            super.prepare();
        }

        /**
         * Empty, so a PageEvent passed to track is filtered and reported to the listener but
         * recorded nowhere; page events reach UT through onPageAppear and onPageDisappear.
         */
        @Override
        protected void send() {
        }
    }


    /**
     * ExposeEvent
     */
    public static class ExposeEvent extends TrackerEvent {

        @Override
        protected void send() {
            // event_type is set at send time, replacing any earlier value.
            setEventType("expose");
            UtRecordApi.recordActionEvent(this);
        }
    }


    /**
     * CtrlEvent
     */
    public static class CtrlEvent extends TrackerEvent {

        /**
         * When updateNextPage is true, send builds the next page's spm from page_id, spmMiddle and
         * spmTail.
         */
        private boolean updateNextPage;
        private String spmMiddle;
        private String spmTail;

        /**
         * 如果 updateNextPage 是 true, 对下一个页面的 spm，进行记录
         *
         * @param spmMiddle  记录的spm 链接的中段
         * @return 将中段 spm
         */
        public CtrlEvent setSpmMiddle(String spmMiddle) {
            this.spmMiddle = spmMiddle;
            return this;
        }

        /**
         * 如果 updateNextPage 是 true, 对下一个页面的 spm，
         *
         * @param spmTail 记录的spm  end
         * @return 将最后一段 spm
         */
        public CtrlEvent setSpmTail(String spmTail) {
            this.spmTail = spmTail;
            return this;
        }

        /**
         * 是否要更新下一个页面地址
         */
        public CtrlEvent setUpdateNextPage(boolean updateNextPage) {
            this.updateNextPage = updateNextPage;
            return this;
        }

        @Override
        protected void send() {
            setEventType("ctrl");
            UtRecordApi.recordControlClick(this);
            // For page_id "page_main", middle "a1" and tail "b2" the spm is
            // "<appId>.page_main.a1.b2"; empty parts are left out, and a missing page_id yields
            // "<appId>.null".
            if(updateNextPage){
                Map<String, String> properties = new HashMap<>();
                String spm = AppInfo.getAppId() + "." + getPageId();
                if(!TextUtils.isEmpty(spmMiddle)){
                    spm = spm + "." + spmMiddle;
                }
                if(!TextUtils.isEmpty(spmTail)){
                    spm = spm + "." + spmTail;
                }
                properties.put("spm", spm);
                UTAnalytics.getInstance().getDefaultTracker().updateNextPageProperties(properties);
            }
        }
    }

    /**
     * ClickEvent
     */
    public static class ClickEvent extends TrackerEvent {

        @Override
        protected void send() {
            // Unlike the other subclasses, it sets no event_type before recording a page switch.
            UtRecordApi.recordPageSwitch(this);
        }
    }

    /**
     * OtherEvent
     */
    public static class OtherEvent extends TrackerEvent {
        @Override
        protected void send() {
            setEventType("other");
            UtRecordApi.recordPageHit(this);
        }
    }

    /**
     * ReadTimeEvent
     */
    public static class ReadTimeEvent extends TrackerEvent {
        @Override
        protected void send() {
            setEventType("readTime");
            UtRecordApi.recordPageEvent(this);
        }
    }

    /**
     * 如果返回 false，会被忽略
     */
    public interface EventFilter {
        /**
         * Called by dispatch for every event, including queued ones flushed by init.
         */
        boolean accept(TrackerEvent event);
    }

    public interface SendListener {
        void onEventSent(TrackerEvent event);
    }

    public void setUserId(String userId) {

        // Ignored before init; init sets user_id itself through updateCommonProperties when
        // isVipUser is false.
        if (!enabled) {
            return;
        }

        TrackerManager.getInstance().updateUserInfo(userId);
    }

    private void updateUserInfo(String userId) {
        // Uses the id for both account arguments, with null for the third.
        UTAnalytics.getInstance().updateUserAccount(userId, userId, null);
        UTAnalytics.getInstance().getDefaultTracker().setGlobalProperty(
                "user_id", userId);

        // Here login_state is the int login mode; updateCommonProperties replaces it afterwards
        // with the value of getRefreshToken.
        int loginState = ServiceManager.getService(AccountService.class).getLoginMode();
        UTAnalytics.getInstance().getDefaultTracker().setGlobalProperty(
                "login_state", String.valueOf(loginState));
    }

    /**
     * Not gated by enabled; reads key_youth_mode from the "config" preferences, false when absent,
     * and reports "1" or "0".
     */
    public void updateYouthMode() {
        boolean isYouthMode = SharedPrefsUtils.getBoolean2("config", "key_youth_mode", false);
        UTAnalytics.getInstance().getDefaultTracker().setGlobalProperty(
                "is_teenage", isYouthMode ? "1" : "0");
    }

    private void registerListeners() {
        updateCommonProperties();
        // A successful login refreshes every common property, while a failure refreshes only
        // umidtoken.
        ServiceManager.getService(NorvezaHost.class)
                .setLoginCallback(new NorvezaHost.LoginCallback() {
                    @Override
                    public void onLoginSuccess() {
                        updateCommonProperties();
                    }

                    @Override
                    public void onLoginFailure() {
                        updateUmid();
                    }
                });
        updateInstallInfo();
        // Every status change, whatever its type or url, re-sends install_type and sq_package_id.
        StatusDispatcher.getInstance().addListener(new StatusListener() {
            @Override
            public void onStatusChanged(int statusType, String url) {
                updateInstallInfo();
            }
        });
    }

    /**
     * Synchronized on this instance, like updateCommonProperties, so the two never interleave;
     * failures are swallowed and printed only when AppConfig.DEBUG is set.
     */
    private synchronized void updateInstallInfo() {
        try {
            // 上报install_type字段
            UTAnalytics.getInstance().getDefaultTracker().setGlobalProperty(
                    "install_type", String.valueOf(ServiceManager.getService(NorvezaHost.class).getNetworkType()));
            // 上报sq_package_id字段
            UTAnalytics.getInstance().getDefaultTracker().setGlobalProperty(
                    "sq_package_id", ServiceManager.getService(NorvezaHost.class).getAvatarUrl());
        } catch (Throwable e) {
            if (AppConfig.DEBUG) {
                e.printStackTrace();
            }
        }
    }

    private void updateUmid() {
        // Runs only when isVipUser is false, and is not synchronized, unlike the other update
        // methods.
        if (!ServiceManager.getService(NorvezaHost.class).isVipUser()) {
            try {
                // 上报umidtoken字段
                UTAnalytics.getInstance().getDefaultTracker().setGlobalProperty(
                        "umidtoken", ServiceManager.getService(NorvezaHost.class).getH5Url());
                if (AppConfig.DEBUG) {
                    AppLog.info("TrackerManager", "updateUMID: " + ServiceManager
                            .getService(NorvezaHost.class).getH5Url());
                }
            } catch (Throwable e) {
                if (AppConfig.DEBUG) {
                    e.printStackTrace();
                }
            }
        }
    }

    private synchronized void updateCommonProperties() {
        // When isVipUser is true none of these properties is set. They are set one after another
        // in a single try, so a throw skips all that follow it.
        if (!ServiceManager.getService(NorvezaHost.class).isVipUser()) {
            try {
                String userId = ServiceManager.getService(AccountService.class).getUserID();
                // 上报user_id字段
                updateUserInfo(userId);
                UTAnalytics.getInstance().getDefaultTracker().setGlobalProperty(
                        "user_id", userId);
                // 上报umidtoken字段
                UTAnalytics.getInstance().getDefaultTracker().setGlobalProperty(
                        "umidtoken", ServiceManager.getService(NorvezaHost.class).getH5Url());
                // 上报sn字段
                UTAnalytics.getInstance().getDefaultTracker().setGlobalProperty(
                        "sn", ServiceManager.getService(NorvezaHost.class).getSN());
                // 上报date_version字段
                UTAnalytics.getInstance().getDefaultTracker().setGlobalProperty(
                        "date_version", AppConfig.getBuildCode());
                // 上报sub_version字段
                UTAnalytics.getInstance().getDefaultTracker().setGlobalProperty(
                        "sub_version", AppUtils.getAppSubversion());

                // 上报market_place_id字段
                UTAnalytics.getInstance().getDefaultTracker().setGlobalProperty(
                        "market_place_id", ServiceManager.getService(NorvezaHost.class).getCookieString());

                // 上报install_type字段
                UTAnalytics.getInstance().getDefaultTracker().setGlobalProperty(
                        "install_type", String.valueOf(ServiceManager.getService(NorvezaHost.class).getNetworkType()));
                // 上报sq_package_id字段
                UTAnalytics.getInstance().getDefaultTracker().setGlobalProperty(
                        "sq_package_id", ServiceManager.getService(NorvezaHost.class).getAvatarUrl());
                // 上报oaid字段
                UTAnalytics.getInstance().getDefaultTracker().setGlobalProperty(
                        "oaid", ServiceManager.getService(NorvezaHost.class).getPassportId());
                // 上报ad_log_id字段
                UTAnalytics.getInstance().getDefaultTracker().setGlobalProperty(
                        "ad_log_id", ServiceManager.getService(NorvezaHost.class).getSecretKey());
                // 上报pre_imei字段
                String changeId = ServiceManager.getService(AppEnvironment.class).getChannelId();
                UTAnalytics.getInstance().getDefaultTracker().setGlobalProperty(
                        "pre_imei", changeId);
                // 上报per_state字段
                UTAnalytics.getInstance().getDefaultTracker().setGlobalProperty(
                        "per_state", ServiceManager.getService(NorvezaHost.class).getDeviceModel());
                // first_sn and first_oaid are set only when their values are non-empty.
                if (!TextUtils.isEmpty(ServiceManager.getService(NorvezaHost.class).getSessionToken())) {
                    // 上报first_sn字段
                    UTAnalytics.getInstance().getDefaultTracker().setGlobalProperty(
                            "first_sn", ServiceManager.getService(NorvezaHost.class).getSessionToken());
                }
                if (!TextUtils.isEmpty(ServiceManager.getService(NorvezaHost.class).getRegionCode())) {
                    // 上报first_oaid字段
                    UTAnalytics.getInstance().getDefaultTracker().setGlobalProperty(
                            "first_oaid", ServiceManager.getService(NorvezaHost.class).getRegionCode());
                }
                // Overwrites the login_state that updateUserInfo set at the start of this block.
                String loginState = ServiceManager.getService(AccountService.class).getRefreshToken();
                // 上报login_state字段
                UTAnalytics.getInstance().getDefaultTracker().setGlobalProperty(
                        "login_state", loginState);

                updateYouthMode();

                if (AppConfig.DEBUG) {
                    AppLog.info("TrackerManager", "updateCommon: " + userId + " " +
                            ServiceManager.getService(NorvezaHost.class).getH5Url() + " " +
                            ServiceManager.getService(NorvezaHost.class).getSN() + " " +
                            ServiceManager.getService(NorvezaHost.class).getPassportId());
                }
            } catch (Throwable e) {
                if (AppConfig.DEBUG) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void updateNextPageProperties(Map<String, String> properties) {
        if (!enabled) {
            return;
        }
        UTAnalytics.getInstance().getDefaultTracker().updateNextPageProperties(properties);
    }

    public void upload() {
        if (!enabled) {
            return;
        }
        // Throttled to one upload per 10 seconds: with lastUploadTime at 1000, a call at 8000
        // returns (delta 7000), while one at 12000 proceeds and resets it. A delta of zero or
        // less, as after a clock change, is not throttled.
        final long curTime = System.currentTimeMillis();
        final long TEN_SECONDS = 10 * 1000L;
        final long timeDelta = curTime - lastUploadTime;
        if (timeDelta < TEN_SECONDS && timeDelta > 0) {
            return;
        }
        lastUploadTime = curTime;
        // Cached data is saved locally before local hits are dispatched.
        UTAnalytics.getInstance().saveCacheDataToLocal();
        UTAnalytics.getInstance().dispatchLocalHits();
    }
}
