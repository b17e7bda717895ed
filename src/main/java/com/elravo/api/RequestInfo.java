package com.elravo.api;

import java.util.Map;

/**
 * 媒体传给一次广告请求的参数
 */
public class RequestInfo {

    /**
     * 业务信息（uid、章节等），随请求带给服务端
     */
    public Map<String, String> appBusinessInfo;

    public boolean forbidPersonalizedAd;

    public boolean useGDTECPMInterface;

    /**
     * 下载类广告先交给媒体确认
     */
    public boolean needDownloadConfirm;

    public boolean useCustomRenderSplashAd;

    public boolean supportSplashTopView;

    public boolean supportSplashInteraction;

    /**
     * 整个请求任务的超时（毫秒），0 表示用配置
     */
    public long sdkTaskTimeOut;

    public boolean isInteract;

    public String userId;

    public String sn;

    public String imei;

    /**
     * 媒体渠道，-1 为未知
     */
    public int channel = -1;

    public IAdTaskEventListener taskEventListener;

    /**
     * 调试时替换聚合配置的拉取地址
     */
    public String debugFetchConfigUrl;

    /**
     * 一次请求要的广告条数
     */
    public int requestCount = 1;

    public int getRequestCount() {
        return requestCount;
    }
}
