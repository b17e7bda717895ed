/*
 * Compares the wallet snapshot in a BookPayInfo with the current account's stored user info and
 * reports whether balance, ticket count or either coupon count differs.
 */
package com.norveza.reader.update;

import android.text.TextUtils;

import com.norveza.account2.AccountManagerProvider;
import com.norveza.database.model.DbUserInfo;
import com.norveza.model.bean.gson.BookDiscountUserWalletInfo;
import com.norveza.y4.pay.BookPayInfo;

public class WalletChangeChecker {

    /**
     * 检测当前账户信息和支付信息中的钱包信息是否一致
     * 如果不一致，则返回 true
     *
     * @param payInfo 支付信息
     * @return true: 数据不一致，false: 数据一致或没有钱包信息
     */
    public static boolean isWalletInfoChanged(BookPayInfo payInfo) {
        BookDiscountUserWalletInfo walletInfo = payInfo.getWalletInfo();

        // Used only when wallet info exists, and expects a current user to be present then.
        DbUserInfo dbUserInfo = AccountManagerProvider.getInstance().getCurrentUserInfo();
        boolean changed = false;
        // Without wallet info the result is false and no fields are compared.
        if (walletInfo != null) {
            // Balance and tickets are compared as strings, so "10" and "10.0" count as different;
            // each later check can only turn changed to true, so one mismatch is enough.
            changed = !TextUtils.equals(dbUserInfo.getBalance(), walletInfo.getBalance());

            if (!TextUtils.equals(dbUserInfo.getDouTicketNum(), walletInfo.getTicketNum())) {
                changed = true;
            }

            if (dbUserInfo.getFullCouponNum() != walletInfo.getFullCouponNum()) {
                changed = true;
            }

            if (dbUserInfo.getChapterCouponNum() != walletInfo.getChapterCouponNum()) {
                changed = true;
            }
        }
        return changed;
    }
}
