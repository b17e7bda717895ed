/*
 * Read-only account snapshot: an int user state, user ID, session, contact fields and per-service
 * keys.
 */
package com.norveza.controller.account.user;

public interface AccountInfo {
    int getUserState();

    String getUserId();

    String getSession();

    String getMobile();

    String getEmail();

    String getWechatKey();

    String getAlipayKey();

    String getTaobaoKey();

    String getSinaKey();

    String getQqKey();
}
