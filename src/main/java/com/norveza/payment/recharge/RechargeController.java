/*
 * Starts one recharge. pay asks the optional parser for extra request params, then hands the order
 * to a RechargePayer along with a RechargeResultListener wrapping the callback and that parser.
 * The callback gets onPayResult for a failed payment, or onResult after a successful payment's
 * order query ends. Set the parser before pay, since pay reads it.
 */
package com.norveza.payment.recharge;

import android.content.Context;

import com.norveza.controller.network.data.RequestParams;
import com.norveza.controller.network.data.Result;
import com.norveza.support.charge.PayServiceResult;

/**
 * desc: 发起充值支付，通过回调onPayResult返回支付结果，支付成功后通过onResult返回订单处理结果。
 */
public class RechargeController<T> {

    private RechargePayer payer;
    private Context mContext;
    private RechargeDataParser<T> parser;

    public RechargeController(Context context) {
        this.mContext = context;
        payer = new RechargePayer(context);
    }

    public void setParser(RechargeDataParser<T> parser) {
        this.parser = parser;
    }

    public void pay(RechargeOrder order, RechargeResultCallback callback) {
        RequestParams requestParams = null;
        if (parser != null) {
            requestParams = parser.getRequestParams();
        }
        payer.pay(order, requestParams, new RechargeResultListener<>(callback, parser));
    }

    public interface RechargeResultCallback<T> {
        void onResult(Result<T> result);

        void onPayResult(PayServiceResult result);
    }
}
