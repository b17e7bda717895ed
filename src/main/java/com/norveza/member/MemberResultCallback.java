package com.norveza.member;

/**
 * 开通会员，回调
 */
public interface MemberResultCallback {

    /***
     * 开通会员，结果回调
     *
     * @param success 成功或失败
     * @param code 错误码
     * @param msg 错误信息
     */
    void onResult(boolean success, int code, String msg);
}
