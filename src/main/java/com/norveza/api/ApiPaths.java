/*
 * Supplies the fixed relative URL paths for the account info, chapter purchase and order bizInfo
 * endpoints, each through a static getter.
 */
package com.norveza.api;

public class ApiPaths {
    public static String getAccountApiPath() {
        return "/api/jspend/andapi/userinfo/account";
    }

    public static String getBuyIndexApiPath() {
        return "/api/jspend/andapi/buy/index";
    }
    
    /**
     * 获取 bizInfo 接口url路径
     */
    public static String getBizInfoApiPath() {
        return "/jsan/sqliteapi/bff/api/v1/trading/order/bizInfo";
    }
}
