/*
 * Models the JSON that MemberPayRequest parses with Gson after a membership payment. It holds a
 * status int, a message and a MemberResult with monthly info, a prompt message, auto-renew info
 * and the account's monthly info. MemberPayer.onPaySuccess reads the user and auto-renew parts to
 * update the current account.
 */
package com.norveza.member.bean;

import com.norveza.bean.AutoRenewInfo;
import com.norveza.payment.monthly.MonthlyPayPayBean.MonthlyInfo;
import com.norveza.model.bean.gson.AccountMonthlyInfo;

public class MemberResultInfo {

    /**
     * Gson fills fields by name, so this is read from the JSON key data, not from a key named
     * after the memberResult accessors.
     */
    private MemberResult data;
    public String message;
    public int state;

    public void setMemberResult(MemberResult memberResult) {
        this.data = memberResult;
    }

    public MemberResult getMemberResult() {
        return data;
    }

    /**
     * Any field may be null if the JSON lacks it. onPaySuccess passes getUserInfo and
     * getAutoRenewInfo on without checking them.
     */
    public static class MemberResult {
        private MonthlyInfo monthlyInfo;
        private String promptMsg;
        private AutoRenewInfo autoRenewInfo;
        private AccountMonthlyInfo userInfo;

        public MonthlyInfo getMonthlyInfo() {
            return monthlyInfo;
        }

        public String getPromptMsg() {
            return promptMsg;
        }

        public AutoRenewInfo getAutoRenewInfo() {
            return autoRenewInfo;
        }

        public void setAutoRenewInfo(AutoRenewInfo autoRenewInfo) {
            this.autoRenewInfo = autoRenewInfo;
        }

        public void setPromptMsg(String promptMsg) {
            this.promptMsg = promptMsg;
        }

        public void setMonthlyInfo(MonthlyInfo monthlyInfo) {
            this.monthlyInfo = monthlyInfo;
        }

        public void setUserInfo(AccountMonthlyInfo accountMonthlyInfo) {
            this.userInfo = accountMonthlyInfo;
        }

        public AccountMonthlyInfo getUserInfo() {
            return this.userInfo;
        }
    }
}
