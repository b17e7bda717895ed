/*
 * Turns a reach configuration JSON string into a ReachConfig that holds up to three sections: rule
 * data, popup data and log-task data. It also defines the holder types for the rule and popup
 * sections. parseRule reads the top-level actionRuleType and actionType strings first, because
 * they decide which keys are read from actionRuleInfo and actionInfo. A section object is built
 * only when its JSON object is present, so getRuleInfo, getPopupInfo and getTaskInfo may return
 * null even for a config that parsed. Missing scalar keys take the org.json opt defaults: an empty
 * string, or 0 for numbers.
 */
package com.norveza.reach;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A plain mutable holder. The two type strings are kept raw and are resolved to
 * OperateReachRuleType and OperateReachPopType only inside parseRule.
 */
public class ReachConfig {
    /**
     * Looked up through OperateReachRuleType.getTypeByValue to choose which actionRuleInfo keys
     * are parsed. A missing key is stored as an empty string.
     */
    private String actionRuleType;//明确当前触达的规则类型
    /**
     * Looked up through OperateReachPopType.getTypeByValue to choose which actionInfo keys are
     * parsed into the popup info.
     */
    private String actionType;//明确当前触达的样式类型
    //触达的规则信息
    private ReachRuleInfo ruleInfo;
    //触达的样式信息
    private ReachPopupInfo popupInfo;
    //触达的日志信息
    private ReachLogJson.ReachTask taskInfo;

    public String getActionRuleType() {
        return actionRuleType;
    }

    public void setActionRuleType(String actionRuleType) {
        this.actionRuleType = actionRuleType;
    }

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public ReachRuleInfo getRuleInfo() {
        return ruleInfo;
    }

    public void setRuleInfo(ReachRuleInfo ruleInfo) {
        this.ruleInfo = ruleInfo;
    }

    public ReachPopupInfo getPopupInfo() {
        return popupInfo;
    }

    public void setPopupInfo(ReachPopupInfo popupInfo) {
        this.popupInfo = popupInfo;
    }

    public ReachLogJson.ReachTask getTaskInfo() {
        return taskInfo;
    }

    public void setTaskInfo(ReachLogJson.ReachTask taskInfo) {
        this.taskInfo = taskInfo;
    }


    /**
     * 解析触达配置，解析失败时返回 null
     */
    public static ReachConfig parseRule(String configJson) {
        // Null or empty input skips parsing and reaches the null return. Any exception thrown
        // inside the try, such as malformed JSON or a readTaskList entry that is not an object, is
        // swallowed and also yields null, so a caller sees the same result for a bad config as for
        // no config.
        if (!TextUtils.isEmpty(configJson)) {
            try {
                JSONObject jsonObject = new JSONObject(configJson);

                ReachConfig config = new ReachConfig();
                // optString gives an empty string for an absent key, and that empty string is
                // still stored and still passed to the type lookups below.
                String actionRuleType = jsonObject.optString("actionRuleType");
                config.setActionRuleType(actionRuleType);
                String actionType = jsonObject.optString("actionType");
                config.setActionType(actionType);


                // The rule section is optional; without it getRuleInfo stays null.
                JSONObject ruleInfoJson = jsonObject.optJSONObject("actionRuleInfo");
                if (ruleInfoJson != null) {
                    ReachRuleInfo ruleInfo = new ReachRuleInfo();
                    // resourcePosition is read for every rule type, before the switch. A missing
                    // or empty array leaves resourcePositions null rather than an empty list.
                    JSONArray jsonArray = ruleInfoJson.optJSONArray("resourcePosition");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        List<String> resourcePositions = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            resourcePositions.add(jsonArray.getString(i));
                        }

                        ruleInfo.setResourcePositions(resourcePositions);
                    }
                    // Only PROC fills timing, order, variant and reading fields; every other rule
                    // type keeps just the resource positions.
                    OperateReachRuleType type = OperateReachRuleType.getTypeByValue(actionRuleType);
                    switch (type) {
                        case PROC:
                            ruleInfo.setStartTime(ruleInfoJson.optLong("startTime"));
                            ruleInfo.setEndTime(ruleInfoJson.optLong("endTime"));
                            ruleInfo.setOrder(ruleInfoJson.optInt("order"));
                            // type selects the PROC variant: "1" carries a lost chapter id and "2"
                            // carries a list of read-time and coin steps. Any other value,
                            // including an empty one, stores neither, but setType below still
                            // saves it.
                            String value = ruleInfoJson.optString("type");
                            if (TextUtils.equals("1", value)) {
                                ruleInfo.setLossChapterId(ruleInfoJson.optString("lossChapterId"));
                            } else if (TextUtils.equals("2", value)) {
                                JSONArray array2 = ruleInfoJson.optJSONArray("readTaskList");
                                if (array2 != null && array2.length() > 0) {
                                    List<ReachRuleInfo.ReachReadTaskItem> readTaskList = new ArrayList<>();
                                    // For example, [{"readTime":10,"coin":5},{"readTime":30}]
                                    // gives two items, and the second has coin 0 because optInt
                                    // defaults missing keys to 0.
                                    for (int i = 0; i < array2.length(); i++) {
                                        // getJSONObject throws for an entry that is not an object,
                                        // which makes parseRule return null for the whole config.
                                        JSONObject itemObj = array2.getJSONObject(i);
                                        ReachRuleInfo.ReachReadTaskItem item = new ReachRuleInfo.ReachReadTaskItem();
                                        item.setReadTime(itemObj.optInt("readTime"));
                                        item.setCoin(itemObj.optInt("coin"));

                                        readTaskList.add(item);
                                    }
                                    ruleInfo.setReadTaskList(readTaskList);
                                }
                            }
                            ruleInfo.setType(value);

                            // Read for every PROC variant, whatever the type value is.
                            ruleInfo.setHaveReadTimeToday(ruleInfoJson.optInt("haveReadTimeToday"));

                            break;

                        default:

                            break;
                    }

                    // Attached even when nothing beyond the resource positions was set, so a
                    // non-PROC rule still gets a non-null ReachRuleInfo.
                    config.setRuleInfo(ruleInfo);
                }


                // The popup object is attached before it is filled. Because config keeps the same
                // reference, the setters below still show through getPopupInfo.
                JSONObject infoObj = jsonObject.optJSONObject("actionInfo");
                if (infoObj != null) {
                    ReachPopupInfo popupInfo = new ReachPopupInfo();
                    config.setPopupInfo(popupInfo);

                    // Each popup style reads its own subset of keys. A style not listed leaves an
                    // empty ReachPopupInfo, with every string null and stayTime 0.
                    OperateReachPopType type = OperateReachPopType.getTypeByValue(actionType);
                    switch (type) {
                        /**公用触达框*/
                        case COMMON_POPUP:
                            // The common popup reads no title, text or button text: only the
                            // image, route, stay time, and positive button type and extra info.
                            popupInfo.setImgUrl(infoObj.optString("img"));
                            popupInfo.setRouteUrl(infoObj.optString("url"));

                            // A missing stayTime parses as 0, which ReachPopupController.showPopup
                            // replaces with its 3-second default.
                            popupInfo.setStayTime(infoObj.optInt("stayTime"));

                            popupInfo.setPositiveBtnType(infoObj.optString("positiveBtnType"));
                            popupInfo.setPositiveBtnExtInfo(infoObj.optString("positiveBtnExtInfo"));
                            break;

                        /**上下Toast触达框*/
                        case BOTTOM_TOAST:
                        // Both toast styles share one key set. It adds title, text and positive
                        // button text, but no subtitle and no negative button.
                        case TOP_TOAST:
                            popupInfo.setImgUrl(infoObj.optString("img"));
                            popupInfo.setRouteUrl(infoObj.optString("url"));
                            popupInfo.setTitle(infoObj.optString("title"));
                            popupInfo.setText(infoObj.optString("text"));

                            popupInfo.setStayTime(infoObj.optInt("stayTime"));
                            popupInfo.setPositiveBtnType(infoObj.optString("positiveBtnType"));
                            popupInfo.setPositiveBtnText(infoObj.optString("positiveBtnText"));
                            popupInfo.setPositiveBtnExtInfo(infoObj.optString("positiveBtnExtInfo"));
                            break;
                        /**阅读页触达框*/
                        case READ_PAGE_POPUP:
                            // Only this style reads the subtitle and the three negative button
                            // fields.
                            popupInfo.setImgUrl(infoObj.optString("img"));
                            popupInfo.setRouteUrl(infoObj.optString("url"));
                            popupInfo.setTitle(infoObj.optString("title"));
                            popupInfo.setSubTitle(infoObj.optString("subTitle"));
                            popupInfo.setText(infoObj.optString("text"));

                            popupInfo.setStayTime(infoObj.optInt("stayTime"));
                            popupInfo.setNegativeBtnType(infoObj.optString("negativeBtnType"));
                            popupInfo.setNegativeBtnText(infoObj.optString("negativeBtnText"));
                            popupInfo.setNegativeBtnExtInfo(infoObj.optString("negativeBtnExtInfo"));

                            popupInfo.setPositiveBtnType(infoObj.optString("positiveBtnType"));
                            popupInfo.setPositiveBtnText(infoObj.optString("positiveBtnText"));
                            popupInfo.setPositiveBtnExtInfo(infoObj.optString("positiveBtnExtInfo"));

                            break;

                        default:
                            break;
                    }
                }

                // The log section is copied into a ReachLogJson.ReachTask so it can later be
                // echoed back by buildEventJson and buildTaskJson.
                JSONObject logObj = jsonObject.optJSONObject("logInfo");
                if (logObj != null) {

                    ReachLogJson.ReachTask logInfo = new ReachLogJson.ReachTask();
                    logInfo.setTaskId(logObj.optString("taskId"));
                    logInfo.setTaskName(logObj.optString("taskName"));

                    JSONObject actionExtInfo = logObj.optJSONObject("actionExtInfo");
                    if (actionExtInfo != null) {
                        ReachLogJson.ReachTask.ReachTaskAction action = new ReachLogJson.ReachTask.ReachTaskAction();

                        action.setActionId(actionExtInfo.optString("actionId"));
                        action.setResourceId(actionExtInfo.optString("resourceId"));
                        action.setExtInfo(actionExtInfo.optString("extInfo"));
                        // bookId is used by ReachPopupController when it saves a book source.
                        // ReachLogJson does not write it back out.
                        action.setBookId(actionExtInfo.optString("bookId"));

                        logInfo.setAction(action);
                    }
                    config.setTaskInfo(logInfo);
                }

                // Reached only when every step above succeeded; sections absent from the JSON
                // remain null.
                return config;

            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * Display and button data for one popup. Which fields are filled depends on the style chosen
     * in parseRule; the rest stay null.
     */
    public static class ReachPopupInfo {
        private String imgUrl;
        private String routeUrl;

        private String title;
        private String subTitle;
        private String text;
        private String negativeBtnType;
        private String negativeBtnText;
        private String negativeBtnExtInfo;
        private String positiveBtnType;
        private String positiveBtnText;
        /**
         * ReachPopupController opens positiveBtnExtInfo as the route URL on a click and reports it
         * as the click's extra info, alongside positiveBtnType as the click type.
         */
        private String positiveBtnExtInfo;
        /**
         * Seconds the popup stays visible. Zero or a negative value makes the controller use 3
         * seconds.
         */
        private int stayTime;

        public String getImgUrl() {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public void setRouteUrl(String routeUrl) {
            this.routeUrl = routeUrl;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getSubTitle() {
            return subTitle;
        }

        public void setSubTitle(String subTitle) {
            this.subTitle = subTitle;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getNegativeBtnType() {
            return negativeBtnType;
        }

        public void setNegativeBtnType(String negativeBtnType) {
            this.negativeBtnType = negativeBtnType;
        }

        public String getNegativeBtnText() {
            return negativeBtnText;
        }

        public void setNegativeBtnText(String negativeBtnText) {
            this.negativeBtnText = negativeBtnText;
        }

        public String getNegativeBtnExtInfo() {
            return negativeBtnExtInfo;
        }

        public void setNegativeBtnExtInfo(String negativeBtnExtInfo) {
            this.negativeBtnExtInfo = negativeBtnExtInfo;
        }

        public String getPositiveBtnType() {
            return positiveBtnType;
        }

        public void setPositiveBtnType(String positiveBtnType) {
            this.positiveBtnType = positiveBtnType;
        }

        public String getPositiveBtnText() {
            return positiveBtnText;
        }

        public void setPositiveBtnText(String positiveBtnText) {
            this.positiveBtnText = positiveBtnText;
        }

        public String getPositiveBtnExtInfo() {
            return positiveBtnExtInfo;
        }

        public void setPositiveBtnExtInfo(String positiveBtnExtInfo) {
            this.positiveBtnExtInfo = positiveBtnExtInfo;
        }

        public int getStayTime() {
            return stayTime;
        }

        public void setStayTime(int stayTime) {
            this.stayTime = stayTime;
        }

    }

    /**
     * Rule data. For non-PROC rules only resourcePositions can be set; the other fields stay at
     * their defaults.
     */
    public static class ReachRuleInfo {
        private List<String> resourcePositions;

        /**
         * Read with optLong, so a missing key gives 0.
         */
        private long startTime;
        private long endTime;
        private int order;

        private int haveReadTimeToday;

        /**
         * The raw PROC variant string. It is kept even when it is neither of the two values that
         * parseRule branches on.
         */
        private String type;
        private String lossChapterId;
        private List<ReachReadTaskItem> readTaskList;

        public List<String> getResourcePositions() {
            return resourcePositions;
        }

        public void setResourcePositions(List<String> resourcePositions) {
            this.resourcePositions = resourcePositions;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }

        public void setOrder(int order) {
            this.order = order;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setLossChapterId(String lossChapterId) {
            this.lossChapterId = lossChapterId;
        }


        public int getHaveReadTimeToday() {
            return haveReadTimeToday;
        }

        public void setHaveReadTimeToday(int haveReadTimeToday) {
            this.haveReadTimeToday = haveReadTimeToday;
        }

        public List<ReachReadTaskItem> getReadTaskList() {
            return readTaskList;
        }

        public void setReadTaskList(List<ReachReadTaskItem> readTaskList) {
            this.readTaskList = readTaskList;
        }

        /**
         * One step of a type "2" PROC rule; missing keys parse as 0.
         */
        public static class ReachReadTaskItem {
            private int readTime;
            private int coin;

            public int getReadTime() {
                return readTime;
            }

            public void setReadTime(int readTime) {
                this.readTime = readTime;
            }

            public int getCoin() {
                return coin;
            }

            public void setCoin(int coin) {
                this.coin = coin;
            }
        }

    }
}
