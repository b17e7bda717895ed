/*
 * Generic payment-dialog listener; click, start, success, fail, cancel and visibility events are
 * empty defaults that subclasses override selectively.
 */
package com.norveza.payment.callback;

import android.view.KeyEvent;

/**
 * 支付弹框监听接口
 */
public class PaymentDialogCallback<T> {


    public void onClick(int method, KeyEvent extra) {

    }


    public void onSuccess(T data, Object extra) {

    }


    public void onFail(T data) {

    }

    public void onStart() {

    }

    public void onCancel() {

    }

    public void isDialogShowing(boolean isShowing) {

    }

}
