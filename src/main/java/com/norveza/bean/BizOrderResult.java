package com.norveza.bean;

/**
 * 订单处理结果（bizInfo 接口）：bizOrderStatus 1 为成功，0 为处理中，其他为失败
 */
public class BizOrderResult<T> {

    public static final int STATUS_PENDING = 0;

    private int errorCode;
    private String errorMsg;
    private String bizOrderId;
    private int bizOrderStatus;
    private T bizOrderResult;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setBizOrderId(String bizOrderId) {
        this.bizOrderId = bizOrderId;
    }

    public int getStatus() {
        return bizOrderStatus;
    }

    public void setBizOrderStatus(int bizOrderStatus) {
        this.bizOrderStatus = bizOrderStatus;
    }

    public boolean isPending() {
        return bizOrderStatus == STATUS_PENDING;
    }

    public T getResultData() {
        return bizOrderResult;
    }

    public void setBizOrderResult(T bizOrderResult) {
        this.bizOrderResult = bizOrderResult;
    }
}
