package com.norveza.monthlypay;

import android.app.Activity;

import com.norveza.member.MemberHomeLauncher;
import com.norveza.member.MemberResultCallback;
import com.norveza.monthlypay.request.PrivilegeRequest;
import com.norveza.support.global.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 包月开通/续费：打开会员页（按请求的页面标识），由会员页完成支付并回传结果
 */
public class MonthlyPayPresenter {

    private static final String TAG = "MonthlyPayPresenter";

    private final Activity mActivity;

    public MonthlyPayPresenter(Activity activity) {
        mActivity = activity;
    }

    public void startPay(PrivilegeRequest request) {
        JSONObject bizData = new JSONObject();
        try {
            bizData.put("from", request.getFrom());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MemberHomeLauncher.launch(mActivity, request.getPageKey(), bizData, new MemberResultCallback() {
            @Override
            public void onResult(boolean success, int code, String msg) {
                AppLog.info(TAG, "monthly pay result: success=" + success + ", code=" + code + ", msg=" + msg);
            }
        });
    }
}
