/*
 * Collects what one request needs: ordered parameters, two separate header maps, timeouts and
 * behaviour flags. With common parameters enabled, the constructor first copies them from a static
 * CommonParamsProvider, so later addParam calls can overwrite them. Many setters return this for
 * chaining, and the getters return the live maps.
 */
package com.norveza.controller.network.data;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {

    //自定义的统一公共参数提供器
    private static CommonParamsProvider commonParamsProvider;

    //请求参数
    private LinkedHashMap<String, String> mReqParams = new LinkedHashMap<>();

    //头信息
    private Map<String,String> mHeaders = new HashMap<>();

    //请求头部参数
    private Map<String, String> mReqHeadParams = new HashMap<>();

    //连接时间
    private int mConnectTimeout = 20 * 1000;

    //读取时间
    private int mReadTimeout = 20 * 1000;

    //写入时间
    private int mWriteTimeout = 20 * 1000;


    //自定义超时时间
    private int mCustomTimeout = 0;

    //参数是否已编码
    private boolean alreadyEncoded = false;

    /**
     * 是否增加公共参数
     */
    private boolean isAddCommonParams = true;

    /**
     * 是否提供统计
     */
    private boolean isStatisticsAvailable = true;

    /**
     * 是否添加Req Id
     */
    private boolean forceAddReqId = false;

    /**
     * 是否允许重试
     */
    private boolean isRetryReq = true;

    private boolean mDisableCustomParams = false;

    /**
     * 是否需要原始数据
     */
    private boolean mNeedOriginData;

    private boolean mRetainFlag;


    /**
     * 是否应该有字节的返回
     */
    private boolean mIsResponseBytes;

    /**
     * 返回是否编码
     */
    private boolean responseEncode;

    /**
     * return false 表示不编码
     * true表示编码
     */
    private boolean mEncodeEnabled = true;

    /**
     * Common parameters are fetched once, here. A provider registered afterwards, or a later
     * setAddCommonParams call, does not change this object's parameters.
     */
    public RequestParams(boolean addCommonParams) {

        if (addCommonParams) {
            addCommonParams();
        }
    }

    public RequestParams() {
        this(true);
    }
    
    /**
     * Static, so one provider serves all instances; it must be set before a RequestParams is built
     * to have any effect on it.
     */
    public static void setCommonParamsProvider(CommonParamsProvider provider){
        commonParamsProvider = provider;
    }

    public int getConnectTimeout() {
        return mConnectTimeout;
    }


    public void setForceAddReqId(boolean forceAddReqId) {
        this.forceAddReqId = forceAddReqId;
    }

    /**
     * Returns nothing, unlike setWriteTimeout, so it cannot sit inside a chain of calls.
     */
    public void setConnectTimeout(int mConnectTimeout) {
        this.mConnectTimeout = mConnectTimeout;
    }

    public int getReadTimeout() {
        return mReadTimeout;
    }

    public void setReadTimeout(int mReadTimeout) {
        this.mReadTimeout = mReadTimeout;
    }

    public void disableStatistics() {
        isStatisticsAvailable = false;
    }

    public int getWriteTimeout() {
        return mWriteTimeout;
    }

    public RequestParams setWriteTimeout(int mWriteTimeout) {
        this.mWriteTimeout = mWriteTimeout;
        return  this;
    }

    public int getCustomTimeout() {
        return mCustomTimeout;
    }

    public RequestParams setCustomTimeout(int mCustomTimeout) {
        this.mCustomTimeout = mCustomTimeout;
        return this;
    }

    public RequestParams setNeedOriginData(boolean needOriginData) {
        this.mNeedOriginData = needOriginData;
        return this;
    }

    public boolean isRetainFlag() {
        return mRetainFlag;
    }

    public boolean isNeedOriginData() {
        return mNeedOriginData;
    }

    public boolean isAlreadyEncoded() {
        return alreadyEncoded;
    }

    public RequestParams setAlreadyEncoded(boolean alreadyEncoded) {
        this.alreadyEncoded = alreadyEncoded;
        return this;
    }


    /**
     * 添加公共参数
     */
    private RequestParams addCommonParams() {

        Map<String, String> commonParams = null;

        if (commonParamsProvider != null) {
            commonParams = commonParamsProvider.getCommonParams();
        }

         // A missing provider, a null result or an empty map all leave the parameters untouched.
         if (commonParams != null && commonParams.size() > 0) {
            addParams(commonParams);
         }

        return this;
    }

    /**
     * 添加请求参数
     * @param key key
     * @param value value
     */
    public RequestParams addParam(String key, String value) {
        // LinkedHashMap keeps first-insertion order. If common params put a then b, addParam("a",
        // "x") replaces a's value but the order stays a, b.
        mReqParams.put(key, value);
        return this;
    }

    /**
     * 添加一个集合
     */
    public RequestParams addParams(Map<String, String> params) {
        // A null map is ignored; on duplicate keys the incoming values replace the existing ones.
        if (params != null) {
            mReqParams.putAll(params);
        }
        return this;
    }

    public RequestParams addHeader(String key,String value)
    {
        // Kept apart from mReqHeadParams, which addReqHeader fills; getHeaders and getReqHeaders
        // return the two maps separately.
        mHeaders.put(key,value);
        return this;
    }

    /**
     * 获取请求参数
     */
    public Map<String, String> getParams() {
        // Returns the field itself, so a caller's edits change this request's parameters.
        return mReqParams;
    }

    public Map<String,String> getHeaders(){
        return mHeaders;
    }

    public RequestParams addReqHeader(String key, String value) {
        mReqHeadParams.put(key, value);
        return this;
    }

    /**
     * 获取请求头部
     */
    public Map<String, String> getReqHeaders() {
        return mReqHeadParams;
    }

    /**
     * 使得允许重试
     */
    public RequestParams enableRetry() {
        // Retry is already on by default; this sets the same flag that isRetryReq() reports.
        isRetryReq = true;
        return this;
    }

    /**
     * 判断是否需要重试
     */
    public boolean isRetryReq() {
        return isRetryReq;
    }

    /**
     * Only records the flag; parameters the constructor already added stay in the map.
     */
    public RequestParams setAddCommonParams(boolean addCommonParams) {
        isAddCommonParams = addCommonParams;
        return this;
    }

    public boolean isDisableCustomParams() {
        return mDisableCustomParams;
    }

    public void setResponseEncode(boolean responseEncode) {
        this.responseEncode = responseEncode;
    }

    public boolean isResponseEncode() {
        return responseEncode;
    }

    public boolean isResponseBytes() {
        return mIsResponseBytes;
    }

    public boolean isEncodeEnabled() {
        return mEncodeEnabled;
    }

    /**
     * The output omits mHeaders, so headers from addHeader do not appear.
     */
    @Override
    public String toString() {
        return "RequestParams{" +
                "mReqParams=" + mReqParams +
                ", mConnectTimeout=" + mConnectTimeout +
                ", mReadTimeout=" + mReadTimeout +
                ", mWriteTimeout=" + mWriteTimeout +
                ", mCustomTimeout=" + mCustomTimeout +
                ", alreadyEncoded=" + alreadyEncoded +
                ", isAddCommonParams=" + isAddCommonParams +
                ", isStatisticsAvailable=" + isStatisticsAvailable +
                ", forceAddReqId=" + forceAddReqId +
                ", mReqHeadParams=" + mReqHeadParams +
                ", isRetryReq=" + isRetryReq +
                ", mDisableCustomParams=" + mDisableCustomParams +
                ", mNeedOriginData=" + mNeedOriginData +
                ", mIsResponseBytes" + mIsResponseBytes +
                ", responseEncode" + responseEncode +
                "}";
    }
}
