package com.norveza.statistics;

import android.text.TextUtils;

import com.norveza.analytics.TrackerManager;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 统计入口：把页面、事件、spm 和参数组装成 TrackerManager 的事件发出。
 * 点击类用 StatBuilder，曝光用 ExposureEventBuilder，其他业务事件用 StatisticsEvent。
 */
public class StatisticsManager {

    private static final StatisticsManager INSTANCE = new StatisticsManager();

    public static StatisticsManager getInstance() {
        return INSTANCE;
    }

    public void track(StatBuilder builder) {
        if (builder != null) {
            TrackerManager.getInstance().track(builder.toEvent());
        }
    }

    public void send(StatBuilder builder) {
        track(builder);
    }

    public void report(StatBuilder builder) {
        track(builder);
    }

    public void record(StatBuilder builder) {
        track(builder);
    }

    public static class StatBuilder {

        private String page;
        private String event;
        private String spm;
        private String spmPrefix;
        private String pageSpm;
        private String elementSpm;
        private String bookId;
        private final Map<String, String> params = new LinkedHashMap<>();

        public StatBuilder setPage(String page) {
            this.page = page;
            return this;
        }

        public StatBuilder setPageName(String pageName) {
            return setPage(pageName);
        }

        public StatBuilder setEvent(String event) {
            this.event = event;
            return this;
        }

        public StatBuilder setEventName(String eventName) {
            return setEvent(eventName);
        }

        public StatBuilder setAction(String action) {
            return setEvent(action);
        }

        public StatBuilder setSpm(String spm) {
            this.spm = spm;
            return this;
        }

        public StatBuilder setSpmPrefix(String spmPrefix) {
            this.spmPrefix = spmPrefix;
            return this;
        }

        public StatBuilder setPageSpm(String pageSpm) {
            this.pageSpm = pageSpm;
            return this;
        }

        public StatBuilder setElementSpm(String elementSpm) {
            this.elementSpm = elementSpm;
            return this;
        }

        public StatBuilder setBookId(String bookId) {
            this.bookId = bookId;
            return this;
        }

        public StatBuilder addParam(String key, String value) {
            if (key != null) {
                params.put(key, value);
            }
            return this;
        }

        public StatBuilder putExtras(HashMap<String, String> extras) {
            if (extras != null) {
                params.putAll(extras);
            }
            return this;
        }

        /**
         * 参数表：页面、事件、spm 与业务参数
         */
        public Map<String, String> build() {
            Map<String, String> map = new LinkedHashMap<>(params);
            map.put("page_id", page);
            map.put("action_id", event);
            map.put("spm", getSpm());
            return map;
        }

        /**
         * spm 取值顺序：显式设置的 spm、元素 spm、前缀加页面名、页面 spm
         */
        String getSpm() {
            if (!TextUtils.isEmpty(spm)) {
                return spm;
            }
            if (!TextUtils.isEmpty(elementSpm)) {
                return elementSpm;
            }
            if (!TextUtils.isEmpty(spmPrefix) && !TextUtils.isEmpty(page)) {
                return spmPrefix + page;
            }
            return pageSpm;
        }

        protected TrackerManager.TrackerEvent createEvent() {
            return new TrackerManager.CtrlEvent();
        }

        TrackerManager.TrackerEvent toEvent() {
            TrackerManager.TrackerEvent trackerEvent = createEvent();
            trackerEvent.setPageId(page).setActionId(event).setSpmCnt(getSpm());
            if (!TextUtils.isEmpty(bookId)) {
                trackerEvent.setBookId(bookId);
            }
            trackerEvent.putAll(params);
            return trackerEvent;
        }
    }

    public static class ExposureEventBuilder extends StatBuilder {
        @Override
        protected TrackerManager.TrackerEvent createEvent() {
            return new TrackerManager.ExposeEvent();
        }
    }

    public static class StatisticsEvent extends StatBuilder {
        @Override
        protected TrackerManager.TrackerEvent createEvent() {
            return new TrackerManager.OtherEvent();
        }
    }
}
