/*
 * Receives a login result and records on the given UserMessage whether auto-renew is on, which is
 * true only when the result code is 0.
 */
package com.norveza.bookcoverweb.model;

import com.norveza.account.ResultCallback;
import com.norveza.payment.callback.UserMessage;

class AutoRenewCallback implements ResultCallback {

    final BuyModelPaymentListener outer;
    final UserMessage userMessage;

    AutoRenewCallback(BuyModelPaymentListener outer, UserMessage userMessage) {
        this.outer = outer;
        this.userMessage = userMessage;
    }

    @Override
    public void onResult(int code) {
        userMessage.setAutoRenew(code == 0);
    }
}
