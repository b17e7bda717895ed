package com.norveza.android.ui.error;

import com.bravadex.android.netcheck.CheckResult;

/**
 * 网络错误页上网络诊断的回调：诊断结果、点击诊断、点击刷新、点击上传日志。
 */
public interface NetcheckErrorCallback {
    void onCheckReturn(CheckResult result);

    void onClickCheck();

    void onClickRefresh();

    void onClickUploadLog(String message);
}
