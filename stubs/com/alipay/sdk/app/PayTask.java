/*
 * Stand-in for the Alipay SDK's PayTask (com.alipay.sdk, a billing service that is not rebuilt here).
 * It answers every payment as unpaid ("resultStatus={6001}", cancelled); no start, setting or date
 * changes that. Only a test's own call to setNextResultForTest may give the next pay() another
 * result string, once.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    /** What Alipay answers when the user leaves the payment unpaid. */
    public static final String UNPAID_RESULT = "resultStatus={6001};memo={unpaid};result={}";

    private static String sNextResultForTest;

    public PayTask(Activity activity) {
    }

    /** For tests only: the result string the next pay() returns, once. */
    public static synchronized void setNextResultForTest(String result) {
        sNextResultForTest = result;
    }

    private static synchronized String takeResult() {
        String result = sNextResultForTest != null ? sNextResultForTest : UNPAID_RESULT;
        sNextResultForTest = null;
        return result;
    }

    public String pay(String orderInfo, boolean isShowPayLoading) {
        return takeResult();
    }
}
