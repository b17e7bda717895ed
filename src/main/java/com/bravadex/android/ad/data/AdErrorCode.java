package com.bravadex.android.ad.data;

/**
 * Codes are negative and run consecutively from -10001 to -10012; new codes should continue the
 * sequence so none collide.
 */
public class AdErrorCode {

    public static final int NO_SUPPORT = -10001;  // 不支持的操作
    public static final int TIME_OUT = -10002; // 超时
    public static final int EXCEPTION = -10003; // 程序出现异常
    public static final int NO_DATA_ERROR = -10004; // 无数据
    public static final int DATA_TYPE_ERROR = -10005; // 数据类型错误
    public static final int CONTAINER_NOT_READY = -10006; // 广告的容器未准备好
    public static final int RUNTIME_EXCEPTION = -10007;  // 业务层出现异常
    public static final int SDK_LOAD_TIME_OUT = -10008; // 第三方代码超时 包括点击等第三方请求
    // 特殊 此错误码用于告知业务放 内部处理的异常，此异常是个兜底逻辑 大概率不会执行
    // ，此异常的大于0x7FFF 属于无业务请求返回
    public static final int EXCEPTION_FINAL_ERROR = -10009;

    // 拆拆乐安装失败 第一次安装触发 或重启触发
    public static final int INSTALL_SPLIT_APK_FAIL = -10010;
    // 拆拆乐runtime 未安装 需要触发安装
    public static final int INSTALL_SPLIT_NOT_INIT = -10011;
    // 拆拆乐正在安装 无论是否runtime 都是此 并非错误概念
    public static final int INSTALL_SPLIT_INSTALLING = -10012;


}
