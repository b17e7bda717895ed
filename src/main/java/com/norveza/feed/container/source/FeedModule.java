/*
 * Wraps one module's bound data with its page key, module id and name, channel, extra object and
 * request params. The data type and data go to the TypedData base; page key, channel, extra data
 * and request params are set after construction.
 */
package com.norveza.feed.container.source;

import com.norveza.android.ui.adapter.TypedData;

import java.util.Map;

/**
 * 每个模块的summary数据信息
 */
public class FeedModule<T> extends TypedData<T> {

    // 页面的唯一标识
    private String pageKey;

    // 模块id
    private String moduleId;

    // 模块名称
    private String moduleName;

    // 数据所属频道
    private String channel;

    // 额外数据
    private Object extraData;

    /**
     * Set on modules split from a feed by expandBookshopFeed.
     */
    private Map<String, String> requestParams;

    /**
     * Leaves moduleName null; used for modules built in code, such as converted carousels and
     * split rank lists.
     */
    public FeedModule(String moduleId, String dataType, T data) {
        super(dataType, data);
        this.moduleId = moduleId;
    }

    public FeedModule(String moduleId, String moduleName, String dataType, T data) {
        super(dataType, data);
        this.moduleId = moduleId;
        this.moduleName = moduleName;
    }

    public String getPageKey() {
        return pageKey;
    }

    public void setPageKey(String pageKey) {
        this.pageKey = pageKey;
    }

    public String getModuleId() {
        return moduleId;
    }

    public String getModuleName() {
        return moduleName;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public Object getExtraData() {
        return extraData;
    }

    public void setExtraData(Object extraData) {
        this.extraData = extraData;
    }

    public Map<String, String> getRequestParams() {
        return requestParams;
    }

    public void setRequestParams(Map<String, String> requestParams) {
        this.requestParams = requestParams;
    }
}
