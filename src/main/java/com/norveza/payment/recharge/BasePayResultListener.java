/*
 * Base payment-result listener that logs and records each outcome before subclasses act on it.
 * onPayResult hands everything to reportResult. reportResult logs the error code, order id and
 * order error message, then maps the service type to a mode id. On success it saves that mode and
 * the price id as the user's defaults in RechargeCache; on most failures it sends a tracking event
 * through reportErrorClick. Subclasses overriding onPayResult call super to keep this reporting.
 */
package com.norveza.payment.recharge;

import com.norveza.analytics.DebugTracker;
import com.norveza.recharge.RechargeCache;
import com.norveza.support.charge.IPayResultListener;
import com.norveza.support.charge.PayServiceParams;
import com.norveza.support.charge.PayServiceResult;
import com.norveza.support.charge.PayServiceType;
import com.norveza.support.global.AppLog;

public abstract class BasePayResultListener implements IPayResultListener {

    @Override
    public void onPayResult(PayServiceResult result,
                             PayServiceType serviceType,
                             PayServiceParams serviceParams) {
        reportResult(result, serviceType, serviceParams);
    }

    private void reportResult(PayServiceResult result,
                              PayServiceType serviceType,
                              PayServiceParams serviceParams) {
        int errorCode = result.getErrorCode();
        final String orderId = result.getOrderId();
        final String orderErrorMsg = result.getOrderErrorMsg();
        AppLog.info("PayResultListener", serviceType + " ErrorCode=" + errorCode
                + ",OrderId=" + orderId
                + ",ErrorMsg=" + orderErrorMsg);

        String modeId = "";

        // WXPAY maps to "4", ALIPAY to "1" and HUABEI to "9", the same ids RechargePayer and
        // PayModeNames use; other types leave an empty id, and a null serviceType throws when
        // switched on.
        switch (serviceType) {
            case WXPAY:
                modeId = "4";
                break;
            case ALIPAY:
                modeId = "1";
                break;
            case HUABEI:
                modeId = "9";
                break;
            default:
                break;
        }

        // Code 0 stores defaults, code 2 does nothing more, and every other code is reported; the
        // price id is stored under the same user and mode id, which is empty for an unmapped type.
        if (errorCode == 0) {
            RechargeCache.saveDefaultMode(serviceParams.getUserId(), modeId);
            RechargeCache.saveDefaultPriceId(serviceParams.getUserId(), modeId,
                    serviceParams.getPriceId());
        } else if (errorCode != 2) {
            // 错误处理
            reportErrorClick(serviceParams, result);
        }

    }

    private void reportErrorClick(PayServiceParams serviceParams, PayServiceResult result) {
        if (serviceParams == null || result == null) {
            return;
        }
        new DebugTracker()
                .setActionId("page_recharge_confirm_click_error")
                .putParam("pageResource", serviceParams.getPageSource())
                .putParam("mode", serviceParams.getRechargeModeId())
                .putParam("price", serviceParams.getPriceId())
                .putParam("transmitKey", serviceParams.getTransmitKey())
                .putParam("errorCode", String.valueOf(result.getErrorCode()))
                .putParam("errorMsg", result.getErrorMsg())
                .flush();
    }

}
