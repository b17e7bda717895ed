/*
 * Parses an in-reader activity item for display as an overlay or dialog: titles, button labels,
 * images, route link, daily show count, module id and timestamp. parse copies every key through
 * the opt getters, then keeps the result only if routeUrl is non-empty. Null input, an empty route
 * or any exception all yield null, so callers test for null instead of catching. resourceStatus is
 * stored as received and not checked here.
 */
package com.norveza.operation.beans;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 阅读器内活动运营数据，通过 浮层和Dialog展示
 */
public class ReaderActivityData {

    private String title;// 弹窗标题 例：充值领优惠券
    private String activityDesc;// 弹窗描述 例：赶紧来领取优惠券吧～
    private String positiveBtnTitle;// 弹窗确认按钮 例：立即体验
    private String negativeBtnTitle;// 弹窗取消按钮 例：取消
    private String jumpType;// 跳转类型（深度页/h5）
    /**
     * Stored as read; unlike ReadBackRecommendBookData, nothing here rejects a deleted status.
     */
    private String resourceStatus;// 资源状态（存在/删除）
    private String topImageUrl;// 弹窗顶部图片地址
    private String imageUrl;// 弹窗展示图片地址
    private String routeUrl;// 跳转链接
    /**
     * Read with optInt, so 0 when the key is absent.
     */
    private int showTimesPerDay;// 每天的弹出次数
    private String moduleId;// 模块标识，用于记录日志
    private long timestamp;// 资源时间戳


    /**
     * Missing string keys become empty strings and missing numbers become 0, so a non-null result
     * has no null string fields.
     */
    public static ReaderActivityData parse(JSONObject itemObject) {
        try {
            if (itemObject != null) {
                ReaderActivityData activityData = new ReaderActivityData();
                activityData.setTitle(itemObject.optString("title"));
                activityData.setActivityDesc(itemObject.optString("activityDesc"));
                activityData.setPositiveBtnTitle(itemObject.optString("positiveBtnTitle"));
                activityData.setNegativeBtnTitle(itemObject.optString("negativeBtnTitle"));
                activityData.setJumpType(itemObject.optString("jumpType"));
                activityData.setResourceStatus(itemObject.optString("resourceStatus"));
                activityData.setTopImageUrl(itemObject.optString("topImageUrl"));
                activityData.setImageUrl(itemObject.optString("imageUrl"));
                activityData.setRouteUrl(itemObject.optString("routeUrl"));
                activityData.setShowTimesPerDay(itemObject.optInt("showTimesPerDay"));
                // Kept as a string; optString also turns a numeric JSON value into its text form.
                activityData.setModuleId(itemObject.optString("moduleId"));
                activityData.setTimestamp(itemObject.optLong("timestamp"));// 资源时间戳
                // The route link is the one required field. An item with a title and images but
                // routeUrl "" is dropped.
                if (TextUtils.isEmpty(activityData.getRouteUrl())){
                    return null;
                }
                return activityData;
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getActivityDesc() {
        return activityDesc;
    }

    public void setActivityDesc(String activityDesc) {
        this.activityDesc = activityDesc;
    }

    public String getPositiveBtnTitle() {
        return positiveBtnTitle;
    }

    public void setPositiveBtnTitle(String positiveBtnTitle) {
        this.positiveBtnTitle = positiveBtnTitle;
    }

    public String getNegativeBtnTitle() {
        return negativeBtnTitle;
    }

    public void setNegativeBtnTitle(String negativeBtnTitle) {
        this.negativeBtnTitle = negativeBtnTitle;
    }

    public String getJumpType() {
        return jumpType;
    }

    public void setJumpType(String jumpType) {
        this.jumpType = jumpType;
    }

    public String getResourceStatus() {
        return resourceStatus;
    }

    public void setResourceStatus(String resourceStatus) {
        this.resourceStatus = resourceStatus;
    }

    public String getTopImageUrl() {
        return topImageUrl;
    }

    public void setTopImageUrl(String topImageUrl) {
        this.topImageUrl = topImageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getRouteUrl() {
        return routeUrl;
    }

    public void setRouteUrl(String routeUrl) {
        this.routeUrl = routeUrl;
    }

    public int getShowTimesPerDay() {
        return showTimesPerDay;
    }

    public void setShowTimesPerDay(int showTimesPerDay) {
        this.showTimesPerDay = showTimesPerDay;
    }

    public String getModuleId() {
        return moduleId;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
