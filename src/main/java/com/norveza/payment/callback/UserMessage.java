/*
 * Holds no state: setters discard their arguments and getters return constants, meaning not
 * subscribed, auto-buy off, success code 200.
 */
package com.norveza.payment.callback;

public class UserMessage {

    public void setUserId(String userId) {
    }

    public void setAutoRenew(boolean isOpen) {
    }

    public boolean isSubscribed() {
        return false;
    }

    public int getSuccessCode() {
        return 200;
    }

    public boolean isAutoBuyEnabled() {
        return false;
    }

    public void setBookInfo(String bookId, String userId, int canAutoBuy1) {
    }

}
