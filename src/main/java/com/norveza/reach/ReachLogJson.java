/*
 * Builds the JSON strings used to report reach events and log tasks. buildEventJson wraps an event
 * code with the current user id, a timestamp, the version string from CommonParams, a fixed
 * product name, an optional extraInfo object and an optional logInfo object. buildTaskJson emits
 * only the task part. ReachTask holds the log section that ReachConfig.parseRule produced, passed
 * back here as it is, while ReachExtraInfo carries per-event context such as the click type that
 * ReachPopupController.reportClick sets.
 */
package com.norveza.reach;

import android.text.TextUtils;

import com.norveza.account2.AccountUtil;
import com.norveza.common.CommonParams;

import org.json.JSONException;
import org.json.JSONObject;

public class ReachLogJson {

    /**
     * 拼装上报事件的 json
     *
     */
    public static String buildEventJson(String eventCode, ReachExtraInfo extraInfo, ReachTask logInfo) {

        // A null or empty event code returns an empty string rather than a JSON object, so the
        // caller has nothing to send.
        if (TextUtils.isEmpty(eventCode)) {
            return "";
        }

        JSONObject json = new JSONObject();
        try {
            json.put("userId", AccountUtil.getCurrentUserId());
            // 上报时间
            json.put("eventTime", System.currentTimeMillis());
            // 上报事件
            json.put("eventCode", eventCode);
            // 上报公共信息
            String publicInfo = CommonParams.getVersion();
            json.put("publicInfo", publicInfo);
            // The product name is a fixed literal and is not taken from CommonParams.
            json.put("product", "norvezaLite");

            // Each extra field is written only when it is non-empty, and readTime only when it is
            // positive. An extraInfo with nothing set still adds an empty extraInfo object. For
            // example, clickType "url" alone gives {"clickType":"url"}.
            if (extraInfo != null) {
                JSONObject extraInfoJson = new JSONObject();
                String bid = extraInfo.getBid();
                if (!TextUtils.isEmpty(bid)) {
                    extraInfoJson.put("bid", bid);
                }
                String chapterId = extraInfo.getChapterId();
                if (!TextUtils.isEmpty(chapterId)) {
                    extraInfoJson.put("chapterId", chapterId);
                }
                int readTime = extraInfo.getReadTime();
                if (readTime > 0) {
                    extraInfoJson.put("readTime", readTime);
                }
                String clickType = extraInfo.getClickType();
                if (!TextUtils.isEmpty(clickType)) {
                    extraInfoJson.put("clickType", clickType);
                }
                String clickExtInfo = extraInfo.getClickExtInfo();
                if (!TextUtils.isEmpty(clickExtInfo)) {
                    extraInfoJson.put("clickExtInfo", clickExtInfo);
                }
                String resourcePosition = extraInfo.getResourcePosition();
                if (!TextUtils.isEmpty(resourcePosition)) {
                    extraInfoJson.put("resourcePosition", resourcePosition);
                }
                json.put("extraInfo", extraInfoJson);
            }

            if (logInfo != null) {

                JSONObject logInfoJson = new JSONObject();
                // Same shape as buildTaskJson, but nested under the logInfo key.
                logInfoJson.put("taskId", logInfo.getTaskId());
                logInfoJson.put("taskName", logInfo.getTaskName());

                ReachTask.ReachTaskAction action = logInfo.getAction();
                if (action != null) {
                    JSONObject extInfo = new JSONObject();
                    // bookId is not included; only resourceId, actionId and extInfo are echoed
                    // back.
                    extInfo.put("resourceId", action.getResourceId());
                    extInfo.put("actionId", action.getActionId());
                    extInfo.put("extInfo", action.getExtInfo());
                    logInfoJson.put("actionExtInfo", extInfo);
                }
                json.put("logInfo", logInfoJson);
            }
        } catch (JSONException e) {
            // A JSONException stops filling partway through, but the partly built object is still
            // returned as a string.
            e.printStackTrace();
        }

        return json.toString();
    }

    /**
     * A null task returns an empty string. A JSONException does too, because the return inside the
     * try is then skipped.
     */
    public static String buildTaskJson(ReachTask logInfo) {
        if (logInfo != null) {
            JSONObject json = new JSONObject();

            try {
                json.put("taskId", logInfo.getTaskId());
                json.put("taskName", logInfo.getTaskName());

                ReachTask.ReachTaskAction action = logInfo.getAction();
                if (action != null) {
                    JSONObject extInfo = new JSONObject();
                    extInfo.put("resourceId", action.getResourceId());
                    extInfo.put("actionId", action.getActionId());
                    extInfo.put("extInfo", action.getExtInfo());
                    json.put("actionExtInfo", extInfo);
                }
                return json.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Task identity plus an optional action, copied from the logInfo section of a reach config.
     */
    public static class ReachTask {

        private String taskId;
        private String taskName;
        private ReachTaskAction action;

        public String getTaskId() {
            return taskId;
        }

        public void setTaskId(String taskId) {
            this.taskId = taskId;
        }

        public String getTaskName() {
            return taskName;
        }

        public void setTaskName(String taskName) {
            this.taskName = taskName;
        }

        public ReachTaskAction getAction() {
            return action;
        }

        public void setAction(ReachTaskAction action) {
            this.action = action;
        }

        public static class ReachTaskAction {
            private String resourceId;
            private String actionId;
            private String extInfo;
            private String bookId;

            public String getResourceId() {
                return resourceId;
            }

            public void setResourceId(String resourceId) {
                this.resourceId = resourceId;
            }

            public String getActionId() {
                return actionId;
            }

            public void setActionId(String actionId) {
                this.actionId = actionId;
            }

            public String getExtInfo() {
                return extInfo;
            }

            public void setExtInfo(String extInfo) {
                this.extInfo = extInfo;
            }

            public String getBookId() {
                return bookId;
            }

            public void setBookId(String bookId) {
                this.bookId = bookId;
            }
        }
    }

    /**
     * Optional per-event fields. Any that are left null or empty are left out of the event JSON.
     */
    public static class ReachExtraInfo {

        private String bid;

        private String chapterId;

        private int readTime;

        private String clickType;
        private String clickExtInfo;

        private String resourcePosition;


        public String getBid() {
            return bid;
        }

        public void setBid(String bid) {
            this.bid = bid;
        }

        public String getChapterId() {
            return chapterId;
        }

        public void setChapterId(String chapterId) {
            this.chapterId = chapterId;
        }

        public int getReadTime() {
            return readTime;
        }

        public String getClickType() {
            return clickType;
        }

        public void setClickType(String clickType) {
            this.clickType = clickType;
        }

        public String getClickExtInfo() {
            return clickExtInfo;
        }

        public void setClickExtInfo(String clickExtInfo) {
            this.clickExtInfo = clickExtInfo;
        }

        public String getResourcePosition() {
            return resourcePosition;
        }

        public void setResourcePosition(String resourcePosition) {
            this.resourcePosition = resourcePosition;
        }
    }
}
