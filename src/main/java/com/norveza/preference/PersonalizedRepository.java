/*
 * Holds the personalized content and ad recommendation switches, keeping both in shared prefs and
 * syncing the content switch with the server. Content state is per account (its pref key ends with
 * the user id) and is read and written through the three requests of RequestFactory. After a
 * server-confirmed change, it posts events that refresh the bookstore and the bookshelf. Ad state
 * is local only: closing it stores a restore time three months ahead, restoreAdRecomIfDue clears
 * both ad prefs once that time has passed, and each ad change clears the splash ad caches.
 */
package com.norveza.preference;

import android.text.TextUtils;
import android.util.Log;

import com.bravadex.android.utils.DateFormatUtils;
import com.bravadex.android.utils.SharedPrefsUtils;
import com.bravadex.android.utils.StringUtils2;
import com.bravadex.android.utils.NetworkUtils;
import com.bravadex.android.utils.event.bus.EventBus;
import com.norveza.account2.AccountManagerProvider;
import com.norveza.ad.splash.SplashAdCache;
import com.norveza.analytics.TrackerIds;
import com.norveza.analytics.TrackerManager;
import com.norveza.bookshelf.bookmark.model.BookshelfEvent;
import com.norveza.bookstore.home.BookStoreDataUpdateEvent;
import com.norveza.controller.main.R;
import com.norveza.controller.network.NetFacade;
import com.norveza.controller.network.builder.PostRequest;
import com.norveza.controller.network.data.HttpResult;
import com.norveza.controller.network.response.HttpException;
import com.norveza.controller.network.typedcallback.TypedCallback;
import com.norveza.support.appconfig.AppConfigManager;
import com.norveza.support.global.app.AppContextHolder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PersonalizedRepository {

    /**
     * Single-result callback: success says whether the load or the change went through, and value
     * carries the data or null.
     */
    interface Callback2<T> {
        void onResult(boolean success, T value);
    }

    /**
     * Each request method of the factory builds a fresh PostRequest per call, while LocalConfig
     * only reads and writes prefs, so one instance of each serves the whole repository.
     */
    private RequestFactory requests = new RequestFactory();
    private LocalConfig localConfig = new LocalConfig();

    public static PersonalizedRepository create() {
        return new PersonalizedRepository();
    }

    /**
     * Pulls the server's content state into the local pref without reporting back;
     * refreshImmediately also posts the refresh events. A null payload or a failure leaves the
     * cache unchanged, and a failure is only logged.
     */
    public void syncRecommandState(final boolean refreshImmediately) {
        requests.queryRecommandRequest().dispatch(new TypedCallback<PersonalizedContentState>() {
            @Override
            public void onSuccess(HttpResult<PersonalizedContentState> result) {
                final PersonalizedContentState value = result.getData();
                if (value != null) {
                    final boolean isContentOpened = value.isStartRecommand();

                    // 更新本地缓存状态
                    localConfig.setContentRecomEnabled(isContentOpened);

                    // 下面刷新书城数据
                    if (refreshImmediately) {
                        postDataChangedEvents();
                    }
                }
            }

            @Override
            public void onFailure(HttpException e) {
                Log.e("PersonalizedRepository", "updatePersonalizedData >>>> onFailure: httpException.code " + e.getCode() + ", httpException.message " + e.getMessage());
            }
        });
    }

    /**
     * 按照先缓存后网络的方式加载 个性化推荐项。
     */
    public void loadPersonalizedList(final Callback2<List<Personalized>> callback) {
        // The content item comes first and the ad item second. Both states come from local prefs,
        // which default to on when never stored.
        final List<Personalized> items = new ArrayList<>();

        final Personalized contentRecom = new Personalized(
          Personalized.OPEN_PERSONALIZED_CONTENT_RECOM,
          AppContextHolder.getApplication().getString(R.string.personalized_content_recom_title),
          AppContextHolder.getApplication().getString(R.string.personalized_content_recom_summary),
          localConfig.isContentRecomEnabled());
        items.add(contentRecom);

        items.add(new Personalized(
          Personalized.OPEN_PERSONALIZED_AD_RECOM,
          AppContextHolder.getApplication().getString(R.string.personalized_ad_recom_title),
          getAdRecomSummary(localConfig.isAdRecomEnabled()),
          localConfig.isAdRecomEnabled())
        );

        // 先返回缓存数据
        if (callback != null) {
            // Delivered synchronously, before the request is dispatched, so the caller can render
            // cached values at once.
            callback.onResult(true, items);
        }

        requests.queryRecommandRequest().dispatch(new TypedCallback<PersonalizedContentState>() {
            @Override
            public void onSuccess(HttpResult<PersonalizedContentState> result) {
                final PersonalizedContentState value = result.getData();
                if (value != null) {
                    final boolean isContentOpened = value.isStartRecommand();
                    // The callback runs a second time only when the server disagrees with the
                    // cache. For example, with the cache on and the server returning 0, the pref
                    // and the item are set to off, and the same list instance, with only
                    // contentRecom changed, is delivered again. Agreement, a null payload or a
                    // failure produce no second call.
                    if (isContentOpened != contentRecom.isOpen()) {

                        // 更新个性化推荐本地缓存
                        localConfig.setContentRecomEnabled(isContentOpened);

                        contentRecom.setOpen(isContentOpened);

                        // 更新UI
                        if (callback != null) {
                            callback.onResult(true, items);
                        }
                    }
                }
            }

            @Override
            public void onFailure(HttpException e) {
                Log.e("PersonalizedRepository", "getPersonalizedData >>>> onFailure: httpException.code " + e.getCode() + ", httpException.message " + e.getMessage());
            }
        });
    }

    /**
     * A callback is required: with null, nothing is sent. Without a network it reports false
     * synchronously; otherwise it dispatches the start request or the close request, one of the
     * two.
     */
    public void switchContentState(final boolean isToOpen, final Callback2<Object> callback) {
        if (callback == null) {
            return;
        }

        if (!NetworkUtils.isNetworkConnected()) {
            callback.onResult(false, null);
            return;
        }

        final PostRequest request = isToOpen ? requests.startRecommandRequest() : requests.closeRecommandRequest();
        request.dispatch(new TypedCallback<Object>() {
            @Override
            public void onSuccess(HttpResult<Object> result) {
                // Only a success status stores the new state and posts the refresh events.
                if (result.isSuccessStatus()) {
                    // 更新内容个性化开关缓存
                    localConfig.setContentRecomEnabled(isToOpen);

                    // 刷新首页数据
                    postDataChangedEvents();

                    callback.onResult(true, null);
                    return;
                }

                // 失败情况：特定状态码仍视为成功
                final String status = result.getStatus();
                // Two specific status codes are reported to the caller as success, yet, unlike the
                // success status, they leave the cached content state unchanged and post no
                // events; any other status reports false.
                callback.onResult(TextUtils.equals(status, "2079001") || TextUtils.equals(status, "2079002"), null);
            }

            @Override
            public void onFailure(HttpException e) {
                Log.e("PersonalizedRepository", "switchContentState >>>> onFailure: isToOpen " + isToOpen + "httpException.code " + e.getCode() + ", httpException.message " + e.getMessage());
                callback.onResult(false, null);
            }
        });
    }

    /**
     * Both events go on the EventBus: the bookstore event names a tab and asks for a refresh, and
     * the bookshelf event flags an edit-state change.
     */
    private void postDataChangedEvents() {
        // 个性化推荐内容开关状态变化后，发送事件刷新书城和书架数据
        BookStoreDataUpdateEvent updateEvent = new BookStoreDataUpdateEvent("LiteNewBookstoreTab");
        updateEvent.needRefresh = true;
        EventBus.post(updateEvent);

        BookshelfEvent bookshelfEvent = new BookshelfEvent();
        bookshelfEvent.editStateChanged = true;
        EventBus.post(bookshelfEvent);
    }

    /**
     * 设置个性化广告推荐开关
     */
    public void setAdRecomEnabled(boolean isOpen) {
        // 更新开关状态
        localConfig.setAdRecomEnabled(isOpen);

        // Only closing schedules a restore. Opening leaves any stored restore time in place, where
        // getAdRecomSummary(true) and restoreAdRecomIfDue both ignore it because the switch is on.
        if (!isOpen) {
            // 关闭广告个性化开关后，三个月后自动恢复开启
            localConfig.postponeAdRestore();
        }

        // 切换开关后，相关广告配置信息需要刷新
        refreshAdConfig();
    }

    /**
     * Open returns the open text. Closed with a stored restore time, it formats that time into the
     * close text. Closed with no restore time (pref missing, read as 0), it returns an empty
     * string.
     */
    public String getAdRecomSummary(boolean isAdRecomOpen) {
        if (isAdRecomOpen) {
            return AppContextHolder.getApplication().getString(R.string.personalized_ad_recom_summary_open);
        }
        long closeTime = localConfig.getAdRestoreTime();
        if (closeTime > 0) {
            return AppContextHolder.getApplication().getString(R.string.personalized_ad_recom_summary_close, formatTime(closeTime));
        }
        return "";
    }

    /**
     * Does nothing while ads are enabled or no restore time is stored. Once the current time
     * reaches the restore time, it removes both ad prefs, so isAdRecomEnabled falls back to its
     * default of true and the restore time to 0. It then tracks the automatic opening and clears
     * the splash caches.
     */
    public void restoreAdRecomIfDue() {
        if (localConfig.isAdRecomEnabled()) {
            return;
        }
        long closeTime = localConfig.getAdRestoreTime();
        if (closeTime <= 0) {
            return;
        }
        if (System.currentTimeMillis() >= closeTime) {
            localConfig.clearAdRecomConfig();

            statAdAutoOpen();
            refreshAdConfig();
        }
    }

    public boolean isAdRecomOpen() {
        return localConfig.isAdRecomEnabled();
    }

    public boolean isContentRecomOpen() {
        return localConfig.isContentRecomEnabled();
    }

    private void statAdAutoOpen() {
        TrackerManager.OtherEvent event = new TrackerManager.OtherEvent();
        event.setPageId("page_main")
                .setSpmCnt(TrackerIds.MAIN_PAGE)
                .setActionId("page_main_person_ad_reco_open_auto");
        TrackerManager.getInstance().track(event);
    }

    /**
     * Called after each ad-state change, whether the user made it or the automatic restore did.
     */
    private void refreshAdConfig() {
        SplashAdCache.clearAdCache(1);
        SplashAdCache.clearAdCache(2);
        SplashAdCache.clearAdCache(3);
    }


    /**
     * DateFormatUtils takes the millisecond timestamp as a string.
     */
    private String formatTime(long time) {
        return DateFormatUtils.formatTimestampMillis(String.valueOf(time), DateFormatUtils.DateFormatType.FORMAT_13);
    }

    /**
     * Each method returns a new request, built from the server URLs configured for "aggregate"
     * plus a path, with one retry allowed.
     */
    public static class RequestFactory {
        public PostRequest queryRecommandRequest() {
            return NetFacade.createTaskFromUrls(AppConfigManager.getServerUrls("aggregate", "/jsan/wxaccount/user/queryRecommand"))
                    .setRetryable(true)
                    .setRetryCount(1);
        }

        public PostRequest startRecommandRequest() {
            return NetFacade.createTaskFromUrls(AppConfigManager.getServerUrls("aggregate", "/jsan/wxaccount/user/startRecommand"))
                    .setRetryable(true)
                    .setRetryCount(1);

        }

        public PostRequest closeRecommandRequest() {
            return NetFacade.createTaskFromUrls(AppConfigManager.getServerUrls("aggregate", "/jsan/wxaccount/user/closeRecommand"))
                    .setRetryable(true)
                    .setRetryCount(1);
        }
    }

    /**
     * Thin layer over the "config" shared prefs. The ad keys are shared by all accounts; the
     * content key is suffixed with the current account's user id, so each account keeps its own
     * content switch.
     */
    public static class LocalConfig {

        public long getAdRestoreTime() {
            return SharedPrefsUtils.getLong2("config", "personalized_ad_restore_time", 0L);
        }

        /**
         * Calendar.add moves three calendar months and keeps the time of day, clamping the day of
         * the month to the end of a shorter month.
         */
        public void postponeAdRestore() {
            final Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.MONTH, 3);
            SharedPrefsUtils.putLong("config", "personalized_ad_restore_time", calendar.getTimeInMillis());
        }

        public void clearAdRecomConfig() {
            SharedPrefsUtils.remove("config", "personalized_ad_recom");
            SharedPrefsUtils.remove("config", "personalized_ad_restore_time");
        }

        /**
         * Defaults to true, so a never-set or cleared pref means ads are personalized.
         */
        public boolean isAdRecomEnabled() {
            return SharedPrefsUtils.getBoolean2("config", "personalized_ad_recom", true);
        }

        public void setAdRecomEnabled(boolean isEnabled) {
            SharedPrefsUtils.putBoolean("config", "personalized_ad_recom", isEnabled);
        }

        public boolean isContentRecomEnabled() {
            return SharedPrefsUtils.getBoolean2("config", "personalized_content_recom" + AccountManagerProvider.getInstance().getCurrentAccount().getUserId(), true);
        }

        public void setContentRecomEnabled(boolean isEnabled) {
            SharedPrefsUtils.putBoolean("config", "personalized_content_recom" + AccountManagerProvider.getInstance().getCurrentAccount().getUserId(), isEnabled);
        }
    }

    /**
     * One switch row's data. isOpen is mutable because loadPersonalizedList updates the content
     * item in place after the server replies.
     */
    public static class Personalized {
        public static final String OPEN_PERSONALIZED_CONTENT_RECOM = "open_personalized_content_recom";
        public static final String OPEN_PERSONALIZED_AD_RECOM = "open_personalized_ad_recom";

        private String key;
        private String title;
        private String desc;
        private boolean isOpen;

        public Personalized() {
        }

        public Personalized(String key, String title, String desc, boolean isOpen) {
            this.key = key;
            this.title = title;
            this.desc = desc;
            this.isOpen = isOpen;
        }

        public String getKey() {
            return StringUtils2.notNull(key);
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getTitle() {
            return StringUtils2.notNull(title);
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDesc() {
            return StringUtils2.notNull(desc);
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public boolean isOpen() {
            return isOpen;
        }

        public void setOpen(boolean open) {
            isOpen = open;
        }

        @Override
        public String toString() {
            return "Personalized{" +
                    "key='" + key + '\'' +
                    ", title='" + title + '\'' +
                    ", desc='" + desc + '\'' +
                    ", isOpen=" + isOpen +
                    '}';
        }
    }

    /**
     * Server payload for the content state. Only the integer 1 means open, so 0, a missing field
     * (which defaults to 0) or any other value reads as closed.
     */
    public static class PersonalizedContentState {
        private int isStartRecommand;

        public boolean isStartRecommand() {
            return 1 == isStartRecommand;
        }

        public void setIsStartRecommand(int isStartRecommand) {
            this.isStartRecommand = isStartRecommand;
        }

        @Override
        public String toString() {
            return "PersonalizedContentState{" +
                    "isStartRecommand=" + isStartRecommand +
                    '}';
        }
    }
}
