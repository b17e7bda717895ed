/*
 * Parses an in-reader operation item shown either as a dialog or as a toast bubble, chosen by the
 * numeric type. parse copies every field and turns the optional list array into non-empty strings.
 * It then accepts the item if it is a toast with content, or if it has a route link or a non-empty
 * list. Otherwise, and on any exception, it returns null after printing the stack trace, so
 * callers check for null.
 */
package com.norveza.operation.beans;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 阅读器内运营数据，通过 浮层和Toast展示
 */
public class ReaderOperateData {

    /**
     * Values of type. isToastStyle compares against TYPE_TOAST, while parse tests the same value
     * as the literal 2.
     */
    public static final int TYPE_DIALOG = 1;// 弹窗样式
    public static final int TYPE_TOAST = 2;// Toast样式


    /**
     * Stays 0, which matches neither constant, when the JSON has no type key.
     */
    private int type;// 样式类型：1表示弹窗，2表示气泡
    private String jumpType;// 跳转类型
    private String resourceStatus;// 资源状态（存在/删除）
    private String moduleId;// 模块标识，用于记录日志
    private String imageUrl;// 弹窗展示图片地址
    private int showInterval;// 同一天展示间隔分钟数
    private int showAtBeginningNo;// 每日展示前面章节数
    private String content;// 气泡样式的 内容描述
    private String btnTitle;// 气泡样式的 按钮标题
    private String title;// 弹窗的标题
    private String routeUrl;// 跳转链接
    private long timestamp;// 资源时间戳
    private String downloadTitle;// 弹框的下载提示标题
    /**
     * The true default holds only for objects not built by parse. parse overwrites it with
     * optBoolean, which gives false when the key is absent.
     */
    private boolean isShowRechargeAndBuy = true;// 是否显示充值和购买
    /**
     * Null until parse finds a list key.
     */
    private List<String> list;// 列表数据

    public static ReaderOperateData parse(JSONObject itemObject) {
        try {
            if (itemObject != null) {
                ReaderOperateData operateData = new ReaderOperateData();
                // Remembered so the toast acceptance rule below applies only when a type was
                // actually sent.
                boolean hasType = itemObject.has("type");
                if(hasType){
                    operateData.setType(itemObject.optInt("type"));
                }
                operateData.setTimestamp(itemObject.optLong("timestamp"));
                operateData.setJumpType(itemObject.optString("jumpType"));
                operateData.setModuleId(itemObject.optString("moduleId"));
                operateData.setResourceStatus(itemObject.optString("resourceStatus"));
                operateData.setImageUrl(itemObject.optString("imageUrl"));
                operateData.setShowInterval(itemObject.optInt("showInterval"));
                operateData.setShowAtBeginningNo(itemObject.optInt("showAtBeginningNo"));
                operateData.setBtnTitle(itemObject.optString("btnTitle"));
                operateData.setTitle(itemObject.optString("title"));
                operateData.setDownloadTitle(itemObject.optString("downloadTitle"));
                String content = itemObject.optString("content");
                operateData.setContent(content);
                String routeUrl = itemObject.optString("routeUrl");
                operateData.setRouteUrl(routeUrl);
                operateData.setShowRechargeAndBuy(itemObject.optBoolean("isShowRechargeAndBuy"));
                if(itemObject.has("list")){
                    JSONArray jsonArray = itemObject.optJSONArray("list");
                    List<String> list = new ArrayList<>();
                    // Each element goes through String.valueOf, so the number 12 becomes "12".
                    // Empty strings are skipped, so the list can be shorter than the array.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String bookInfo = String.valueOf(jsonArray.get(i));
                        if(!TextUtils.isEmpty(bookInfo)){
                            list.add(bookInfo);
                        }
                    }
                    operateData.setList(list);
                }
                // Acceptance checks run in order: toast with content, then route link, then list.
                // With type 2, content "Read more" and routeUrl "", the item returns here; with
                // type 1 and the same values it falls through to the route check.
                if(hasType){
                    if(operateData.getType() == 2){
                        if(!TextUtils.isEmpty(content)){
                            return operateData;
                        }
                    }
                }
                // Any type, including a toast with empty content, is accepted when it has a route
                // link.
                if (!TextUtils.isEmpty(routeUrl)){
                    return operateData;
                }
                // Last check: an item with only list entries, no route and no toast content, is
                // still returned.
                int listSize = operateData.getList().size();
                if(listSize > 0){
                    return operateData;
                }
            }
        } catch (Exception e) {
            // The failure is printed, and control reaches the null return below.
            e.printStackTrace();
        }
        return null;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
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

    public String getModuleId() {
        return moduleId;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getShowInterval() {
        return showInterval;
    }

    public void setShowInterval(int showInterval) {
        this.showInterval = showInterval;
    }

    public int getShowAtBeginningNo() {
        return showAtBeginningNo;
    }

    public void setShowAtBeginningNo(int showAtBeginningNo) {
        this.showAtBeginningNo = showAtBeginningNo;
    }

    public String getBtnTitle() {
        return btnTitle;
    }

    public void setBtnTitle(String btnTitle) {
        this.btnTitle = btnTitle;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getRouteUrl() {
        return routeUrl;
    }

    public void setRouteUrl(String routeUrl) {
        this.routeUrl = routeUrl;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setShowRechargeAndBuy(boolean showRechargeAndBuy) {
        isShowRechargeAndBuy = showRechargeAndBuy;
    }

    public boolean isShowRechargeAndBuy() {
        return isShowRechargeAndBuy;
    }

    /**
     * True only for type 2; an item parsed without a type key reads as 0 and is not toast style.
     */
    public boolean isToastStyle(){
        return type == TYPE_TOAST;
    }

    public String getDownloadTitle() {
        return downloadTitle;
    }

    public void setDownloadTitle(String downloadTitle) {
        this.downloadTitle = downloadTitle;
    }

    public List<String> getList() {
        return list;
    }

    public void setList(List<String> list) {
        this.list = list;
    }

}
