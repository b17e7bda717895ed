/*
 * Runs one membership purchase through RechargeController and then applies its outcome. pay stores
 * the plan, pay mode and callback in fields, builds a RechargeOrder and a MemberPayRequest parser,
 * and starts the payment. Service-level results go to handleServiceResult. Order results are
 * posted to the main thread for handleOrderResult and also passed straight to the caller. A
 * login-required result starts a login, and a successful login reruns pay with the stored fields.
 * Success updates the account, shows a dialog and posts events and stats; failure posts a failed
 * MonthlyPayResultEvent and error stats.
 */
package com.norveza.member.pay;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.norveza.account2.AccountManagerProvider;
import com.norveza.account2.AccountUtil;
import com.norveza.share.model.ShareParams;
import com.norveza.android.utils.event.EnableRefreshAccountEvent;
import com.norveza.bean.AutoRenewInfo;
import com.norveza.bean.BizOrderResult;
import com.norveza.base.toast.ToastHelper;
import com.norveza.controller.main.R;
import com.norveza.controller.network.data.RequestParams;
import com.norveza.controller.network.data.Result;
import com.norveza.database.model.DbUserInfo;
import com.norveza.member.MemberBuyStats;
import com.norveza.member.MemberSplashHelper;
import com.norveza.member.bean.MemberInfo;
import com.norveza.member.bean.MemberResultInfo;
import com.norveza.member.home.MemberOpenSuccessDialog;
import com.norveza.model.bean.gson.AccountMonthlyInfo;
import com.norveza.payment.monthly.MonthlyPayResultEvent;
import com.norveza.payment.recharge.NullRechargeParser;
import com.norveza.payment.recharge.RechargeController;
import com.norveza.payment.recharge.RechargeOrder;
import com.norveza.support.charge.PayServiceResult;
import com.norveza.support.global.app.AppUtils;
import com.norveza.support.global.scheduler.TaskScheduler;
import com.bravadex.android.utils.event.bus.EventBus;

import org.json.JSONObject;

public class MemberPayer {

    private Context mContext;
    private JSONObject payParams;
    private MemberInfo memberInfo;
    private RechargeController payService;
    private RechargeController.RechargeResultCallback payCallback;
    /**
     * Replaced on every pay call that passes the null check. The stored value is what a retry
     * after login reuses.
     */
    private String payMode = "1";

    public MemberPayer(Context context, JSONObject params) {
        mContext = context;
        payParams = params;
    }

    public void pay(MemberInfo memberInfo, String payMode, final RechargeController.RechargeResultCallback callback) {
        // A null plan returns without touching any state or calling the callback.
        if (memberInfo == null) {
            return;
        }
        this.memberInfo = memberInfo;
        this.payMode = payMode;
        this.payCallback = callback;

        // Pay modes "1" and "9" combined with isAutoRenew() == 1 require Alipay to be installed.
        // Without it a toast is shown and the method returns before any order is made, and the
        // callback is not called.
        if ((TextUtils.equals(payMode, "1") ||
                TextUtils.equals(payMode, "9"))
                && memberInfo.isAutoRenew() == 1 && !AppUtils.isAlipayInstalled(mContext)) {
            ToastHelper.showShortToast(mContext.getString(R.string.recharge_alipay_fail));
            return;
        }

        // Created once and reused, so a retry after login goes through the same controller with a
        // freshly set parser.
        if (payService == null) {
            payService = new RechargeController(mContext);
        }

        RechargeOrder order = new RechargeOrder();
        order.setBizCode(memberInfo.getBizCode());
        order.setPayMode(payMode);
        // The float price is turned into text here: 19.9f gives "19.9" and 30f gives "30.0".
        order.setPrice(String.valueOf(memberInfo.getMoney()));
        order.setProductId(memberInfo.getProductId());
        order.setUserId(AccountUtil.getCurrentUserId());
        // The parser supplies productId and playId as request parameters and turns the response
        // text into a MemberResultInfo.
        payService.setParser(new MemberPayRequest(memberInfo));
        payService.pay(order, new RechargeController.RechargeResultCallback<BizOrderResult<MemberResultInfo>>() {
            @Override
            public void onPayResult(PayServiceResult payServiceResult) {
                handleServiceResult(payServiceResult);
            }

            @Override
            public void onResult(final Result<BizOrderResult<MemberResultInfo>> result) {
                // handleOrderResult is queued on the main handler because it shows a dialog. The
                // caller's onResult runs right away on the current thread, so it can run before
                // the dialog, account update and events.
                TaskScheduler.getInstance().getMainHandler().post(() -> handleOrderResult(result));

                if (payCallback != null) {
                    payCallback.onResult(result);
                }
            }
        });
    }

    private void handleServiceResult(PayServiceResult payServiceResult) {

        if (payServiceResult == null) {
            return;
        }

        // When login is needed, the caller's onPayResult is not called; what happens next depends
        // on the login result.
        if (payServiceResult.isNeedLogin()) {
            ToastHelper.showShortToast(mContext.getString(R.string.account_need_login));
            // onLoginResult receives the login result code.
            AccountManagerProvider.getInstance().login(mContext, new ShareParams.Builder().setPlatform(201).build(), this::onLoginResult, -1);
        } else if (payCallback != null) {
            payCallback.onPayResult(payServiceResult);
        }
    }

    // Retries the payment once the login has succeeded
    private void onLoginResult(int resultCode) {

        // Only code 0 retries; any other code ends the purchase with no callback, event or stats.
        if (resultCode == 0) {
            pay(memberInfo, payMode, payCallback);
        }
    }

    private void handleOrderResult(Result<BizOrderResult<MemberResultInfo>> result) {
        // A null result or payload counts as a failure with code 999 and a fixed message.
        if (result != null && result.getResult() != null) {
            BizOrderResult<MemberResultInfo> response = result.getResult();
            int status = response.getStatus();
            MemberResultInfo resultInfo = response.getResultData();

            // Only status 1 counts as success; any other status reports the server's error code
            // and message.
            if (status == 1) {
                onPaySuccess(resultInfo);
            } else {
                onPayFailed(String.valueOf(response.getErrorCode()), response.getErrorMsg());
            }
        } else {
            onPayFailed(String.valueOf(999), "返回结果为空");
        }
    }

    public void onPaySuccess(MemberResultInfo response) {

        // A success with no parsed body returns early, so no dialog, account update, event or
        // stats happen.
        if (response == null) {
            return;
        }

        AccountMonthlyInfo accountMonthlyInfo = null;
        AutoRenewInfo autoRenewInfo = null;
        MemberResultInfo.MemberResult memberResult = response.getMemberResult();
        if (memberResult != null) {
            accountMonthlyInfo = memberResult.getUserInfo();

            autoRenewInfo = memberResult.getAutoRenewInfo();
        }

        // The dialog is shown even when memberResult is null.
        new MemberOpenSuccessDialog(mContext, memberResult).show();

        DbUserInfo user = AccountManagerProvider.getInstance().getCurrentUser();

        // The account is updated only when the result body was present, though its userInfo and
        // autoRenewInfo may still be null.
        if (memberResult != null) {
            AccountManagerProvider.getInstance().updateUserMonthlyInfo(user, accountMonthlyInfo, autoRenewInfo);
        }

        postPayResult(true);

        EventBus.post(new EnableRefreshAccountEvent());

        MemberSplashHelper.triggerSplash();

        // Uses the memberInfo stored by the last pay call, together with the params given to the
        // constructor.
        MemberBuyStats.trackBuySuccess(memberInfo, payParams);
    }

    /**
     * errorCode arrives as text; for example, the empty-result case in handleOrderResult passes
     * "999".
     */
    public void onPayFailed(String errorCode, String errorMsg) {
        postPayResult(false);
        MemberBuyStats.trackBuyError(memberInfo, errorCode, errorMsg);
    }

    public void postPayResult(boolean success) {
        EventBus.post(new MonthlyPayResultEvent(success));
    }

    /**
     * Supplies request parameters and response parsing to RechargeController by overriding two
     * methods of NullRechargeParser.
     */
    private static class MemberPayRequest extends NullRechargeParser {

        private MemberInfo memberInfo;

        private MemberPayRequest(MemberInfo memberInfo) {
            this.memberInfo = memberInfo;
        }

        @Override
        public RequestParams getRequestParams() {

            RequestParams params = new RequestParams(false);
            params.addParam("productId", memberInfo.getProductId());
            params.addParam("playId", memberInfo.getPlayId());

            return params;
        }

        @Override
        public Object parse(String s) {
            return parseResult(s);
        }

        public MemberResultInfo parseResult(String resultStr) {
            MemberResultInfo resultInfo = null;

            // A new Gson is used for each parse. Malformed JSON is caught and its stack trace
            // printed, and null is returned instead of a result.
            try {
                Gson gson = new Gson();
                resultInfo = gson.fromJson(resultStr, MemberResultInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return resultInfo;
        }
    }
}
