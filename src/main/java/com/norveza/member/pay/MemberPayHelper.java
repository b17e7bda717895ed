/*
 * Wraps MemberPayer for callers that want a single MemberResultCallback.onResult(success, code,
 * message) instead of the two-method RechargeResultCallback. Each pay call builds a new
 * MemberPayer. Service-level failures are forwarded with codes translated by mapErrorCode. Order
 * results are reported as 200 on status 1, or as the server's code and message otherwise.
 */
package com.norveza.member.pay;

import android.content.Context;
import android.text.TextUtils;

import com.norveza.controller.main.R;
import com.norveza.controller.network.data.Result;
import com.norveza.member.MemberResultCallback;
import com.norveza.member.bean.MemberInfo;
import com.norveza.member.bean.MemberResultInfo;
import com.norveza.bean.BizOrderResult;
import com.norveza.payment.recharge.RechargeController;
import com.norveza.support.charge.PayServiceResult;

import org.json.JSONObject;

public class MemberPayHelper {

    private Context mContext;
    private JSONObject payParams;

    public MemberPayHelper(Context context, JSONObject params) {
        mContext = context;
        payParams = params;
    }

    public void pay(MemberInfo memberInfo, String payMode, final MemberResultCallback callback) {
        // A new MemberPayer per call means no payer state carries over between payments made
        // through this helper.
        MemberPayer payer = new MemberPayer(mContext, payParams);
        payer.pay(memberInfo, payMode, new RechargeController.RechargeResultCallback<BizOrderResult<MemberResultInfo>>() {
            @Override
            public void onPayResult(PayServiceResult payServiceResult) {
                String errorMsg = payServiceResult.getErrorMsg();
                // Service-level results always report success as false, whatever the raw code was.
                int errorCode = mapErrorCode(payServiceResult.getErrorCode());
                if (callback != null) {
                    callback.onResult(false, errorCode, errorMsg);
                }
            }

            @Override
            public void onResult(Result<BizOrderResult<MemberResultInfo>> result) {

                // A null result or payload ends here without calling back, so the caller gets no
                // answer in that case.
                if (result != null && result.getResult() != null) {
                    BizOrderResult<MemberResultInfo> response = result.getResult();
                    int status = response.getStatus();
                    if (callback != null) {
                        if (status == 1) {
                            callback.onResult(true, 200, "");
                        } else {
                            final int errorCode = response.getErrorCode();
                            final String errorMsg;
                            // An empty message, or the literal text null, falls back to the
                            // monthlypay_patch_info_fail string resource.
                            if (TextUtils.isEmpty(response.getErrorMsg()) || TextUtils.equals(response.getErrorMsg(), "null")) {
                                errorMsg = mContext.getString(R.string.monthlypay_patch_info_fail);
                            } else {
                                errorMsg = response.getErrorMsg();
                            }
                            callback.onResult(false, errorCode, errorMsg);
                        }
                    }
                }
            }
        });
    }

    /**
     * Folds raw service codes into this module's codes: -1 and 1 give 100, 2 gives 101 and 3 gives
     * 102. Anything else, for example 0 or 4, gives 10006.
     */
    private int mapErrorCode(int errorCode) {
        switch (errorCode) {
            case -1:
            case 1:
                errorCode = 100;
                break;
            case 2:
                errorCode = 101;
                break;
            case 3:
                errorCode = 102;
                break;
            default:
                errorCode = 10006;
                break;
        }

        return errorCode;
    }
}
