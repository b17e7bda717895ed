/*
 * Turns a tab configuration payload into a status, an optional time window and a list of tabs.
 * parse checks each entry through TabData.create and adds text colors, module id and tip styling
 * to each entry that passes. It keeps the list only when at least TAB_SIZE entries survive.
 * isValid combines that tab count with the time window. hasIcons also needs a drawable on every
 * tab, and parse never sets one, so callers must call setIconDrawable on each tab before hasIcons
 * can return true.
 */
package com.norveza.operation.beans;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TabOperateData {

    /**
     * This is a minimum, not an exact size. A list with fewer valid tabs is discarded, and longer
     * lists are kept whole.
     */
    public static final int TAB_SIZE = 3;
    /**
     * These come from the "resourceStatus" string. "delete" and "noUpdate" are recognised, and
     * anything else, including a missing key, becomes STATUS_UPDATE.
     */
    public static final int STATUS_UPDATE = 0;
    public static final int STATUS_DELETE = 1;
    public static final int STATUS_NO_UPDATE = 2;

    /**
     * When beginTime and endTime are both 0, there is no time window and the tabs are always in
     * time.
     */
    private long beginTime = 0;
    private long endTime = 0;

    private long timeStamp = 0L;

    private int status = STATUS_UPDATE;
    /**
     * This stays null unless parse found at least TAB_SIZE valid entries.
     */
    private List<TabData> tabDatas;

    public int getStatus() {
        return status;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public List<TabData> getTabDatas() {
        return tabDatas;
    }

    public boolean hasIcons() {
        // Every tab must have a drawable, including any beyond the third.
        if (tabDatas == null || tabDatas.size() < TAB_SIZE) {
            return false;
        }
        for (TabData data : tabDatas) {
            if (data.getIconDrawable() == null) {
                return false;
            }
        }
        return true;
    }

    public boolean isValid() {
        return isTabValid() && isTimeValid();
    }

    private boolean isTabValid() {
        return tabDatas != null && tabDatas.size() >= TAB_SIZE;
    }

    private boolean isTimeValid() {
        // Only the case where both are zero skips the window. For example, beginTime 1000 with
        // endTime 0 gives curTime < 0, so the data is never valid.
        if (beginTime == 0 && endTime == 0) {
            return true;
        }
        long curTime = System.currentTimeMillis();
        // Both bounds are exclusive, so the exact begin and end milliseconds count as out of the
        // window.
        return curTime > beginTime && curTime < endTime;
    }

    public static TabOperateData parse(JSONObject data) {
        long beginTime = data.optLong("beginTime", 0);
        long endTime = data.optLong("endTime", 0);
        // The key here is lowercase "timestamp". It is read whatever the tab count is.
        long timeStamp = data.optLong("timestamp", 0);

        String status = data.optString("resourceStatus");
        int statusType = STATUS_UPDATE;
        if (TextUtils.equals(status, "delete")) {
            statusType = STATUS_DELETE;
        } else if (TextUtils.equals(status, "noUpdate")) {
            statusType = STATUS_NO_UPDATE;
        }

        List<TabData> list = new ArrayList<>();
        JSONArray array = data.optJSONArray("list");
        if (array != null) {
            int size = array.length();
            for (int i = 0; i < size; i++) {
                // Entries that are not JSON objects are skipped without error.
                JSONObject object = array.optJSONObject(i);
                if (object != null) {
                    // optInt returns 0 for a missing or non-numeric "preAction", so login is
                    // forced only by a positive number.
                    TabData tabData = TabData.create(object.optString("icon"),
                            object.optString("iconSel"),
                            object.optString("text"),
                            object.optString("type"),
                            object.optString("routeUrl"),
                            object.optInt("preAction") > 0);
                    // create returns null for entries with a missing icon or an unsupported type.
                    // Those entries are dropped, and only the survivors count toward TAB_SIZE.
                    if (tabData != null) {
                        tabData.setTextColor(object.optString("textColor"),
                                object.optString("textColorSel"));
                        tabData.setModuleId(object.optString("moduleId"));
                        tabData.setTips(object.optString("tips"));
                        tabData.setTipBgColor(object.optString("tipsColor"));
                        tabData.setTipBgNightColor(object.optString("tipsNightColor"));
                        tabData.setTipTextColor(object.optString("tipTextColor"));
                        tabData.setTipTextNightColor(object.optString("tipTextNightColor"));
                        list.add(tabData);
                    }
                }
            }
        }

        TabOperateData operateData = new TabOperateData();
        operateData.status = statusType;
        operateData.timeStamp = timeStamp;
        // Status and timeStamp are set even when too few tabs survive, so a "delete" status still
        // reaches the caller. With two valid tabs, tabDatas stays null, the window stays 0/0, and
        // isValid returns false.
        if (list.size() >= TAB_SIZE) {
            operateData.beginTime = beginTime;
            operateData.endTime = endTime;
            operateData.tabDatas = list;
        }
        return operateData;
    }

    public static class TabData {

        /**
         * create accepts only these type strings. Any other value makes it return null.
         */
        public static final String TYPE_BOOKSHELF = "bookshelf";
        public static final String TYPE_BOOKSTORE = "bookstore";
        public static final String TYPE_VIP = "vip";
        public static final String TYPE_MINE = "mine"; // 我的
        public static final String TYPE_ACTIVITY = "activity"; // 活动
        public static final String TYPE_WELFARE = "welfare"; // 福利
        public static final String TYPE_YOUTH = "teen"; // 青少年
        public static final String TYPE_LETO = "leto";
        public static final String TYPE_CATEGORY = "category"; // 分类

        /**
         * This is never filled from JSON. Its only source is setIconDrawable.
         */
        private Drawable iconDrawable;
        private String icon;
        private String iconSel;
        private String text;
        private ColorStateList textColor;
        private String type;
        private String moduleId;

        private String tips; // tips显示
        private String tipBgColor; // tips 背景 日间
        private String tipBgNightColor; // tips 背景 夜间

        private String tipTextColor;
        private String tipTextNightColor;

        /**
         * create requires this for activity, welfare and category tabs only.
         */
        private String routeUrl; // 类型为跳转，需要给出跳转地址
        private boolean mForceLogin; // 是否需要登录

        /**
         * The private constructor makes create the only way to build a TabData, which keeps its
         * validation in force. The public setters can later change fields without being checked
         * again.
         */
        private TabData() {

        }

        public static TabData create(String icon, String iconSel, String text,
                String type, String routeUrl, boolean forceLogin) {
            // icon and iconSel must be non-empty for every type, but text is not checked. For
            // example, type "activity" with an empty routeUrl returns null, while "leto" or
            // "bookshelf" with an empty routeUrl pass.
            if (TextUtils.isEmpty(icon) || TextUtils.isEmpty(iconSel) ||
                    TextUtils.isEmpty(type) || !(TextUtils.equals(type, TYPE_BOOKSHELF)
                    || TextUtils.equals(type, TYPE_BOOKSTORE)
                    || TextUtils.equals(type, TYPE_VIP)
                    || TextUtils.equals(type, TYPE_MINE)
                    || TextUtils.equals(type, TYPE_YOUTH)
                    || (TextUtils.equals(type, TYPE_ACTIVITY)
                    && !TextUtils.isEmpty(routeUrl))
                    || (TextUtils.equals(type, TYPE_LETO))
                    || (TextUtils.equals(type, TYPE_WELFARE)
                    && !TextUtils.isEmpty(routeUrl))
                    || (TextUtils.equals(type, TYPE_CATEGORY)
                    && !TextUtils.isEmpty(routeUrl)))) {
                return null;
            }

            TabData data = new TabData();
            data.icon = icon;
            data.iconSel = iconSel;
            data.text = text;
            data.type = type;
            data.routeUrl = routeUrl;
            data.mForceLogin = forceLogin;
            return data;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getIconSel() {
            return iconSel;
        }

        public void setIconSel(String iconSel) {
            this.iconSel = iconSel;
        }

        public String getTipBgColor() {
            return tipBgColor;
        }

        public void setTipBgColor(String tipBgColor) {
            this.tipBgColor = tipBgColor;
        }

        public String getTipBgNightColor() {
            return tipBgNightColor;
        }

        public void setTipBgNightColor(String tipBgNightColor) {
            this.tipBgNightColor = tipBgNightColor;
        }

        public String getTipTextColor() {
            return tipTextColor;
        }

        public void setTipTextColor(String tipTextColor) {
            this.tipTextColor = tipTextColor;
        }

        public String getTipTextNightColor() {
            return tipTextNightColor;
        }

        public void setTipTextNightColor(String tipTextNightColor) {
            this.tipTextNightColor = tipTextNightColor;
        }

        public void setTips(String tips) {
            this.tips = tips;
        }

        public String getTips() {
            return tips;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public Drawable getIconDrawable() {
            return iconDrawable;
        }

        public void setIconDrawable(Drawable iconDrawable) {
            this.iconDrawable = iconDrawable;
        }

        public ColorStateList getTextColor() {
            return textColor;
        }

        public String getModuleId() {
            return moduleId;
        }

        public void setModuleId(String moduleId) {
            this.moduleId = moduleId;
        }

        public void setTextColor(String textColor, String textColorSel) {
            // If either color string is empty, the call does nothing and any earlier textColor
            // stays in place.
            if (!TextUtils.isEmpty(textColor) && !TextUtils.isEmpty(textColorSel)) {
                try {
                    // Color.parseColor throws IllegalArgumentException for a format it cannot
                    // read. That exception is caught below, which also leaves textColor unchanged.
                    int normalCol = Color.parseColor(textColor);
                    int selCol = Color.parseColor(textColorSel);
                    int[] colors = new int[]{
                            selCol, selCol, normalCol, normalCol
                    };

                    // ColorStateList uses the first state set that matches, so the order matters.
                    // Pressed or selected plus enabled gives the selected color, and enabled alone
                    // gives the normal color. The empty set matches any state, such as disabled,
                    // and falls back to the normal color. If states[2] came first, a selected tab
                    // would show the normal color.
                    int[][] states = new int[4][];
                    states[0] = new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled};
                    states[1] = new int[]{android.R.attr.state_selected, android.R.attr.state_enabled};
                    states[2] = new int[]{android.R.attr.state_enabled};
                    states[3] = new int[]{};

                    this.textColor = new ColorStateList(states, colors);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        public void setRouteUrl(String routeUrl) {
            this.routeUrl = routeUrl;
        }

        public String getRouteUrl() {
            return routeUrl;
        }

        public boolean isForceLogin() {
            return mForceLogin;
        }

        public void setForceLogin(boolean forceLogin) {
            mForceLogin = forceLogin;
        }
    }
}
