/*
 * Holds three server request paths as public static fields that are not final, so any class can
 * read them and also reassign them.
 */
package com.norveza.ad.business.data;

public class AdApiPaths {
    public static String SQLITE_AD_INFO_PATH = "/jsan/ad/adserver/v1/api/sqLite/getAdInfo";
    public static String READ_PAGE_AD_PATH = "/jsan/sqliteapi/mix/readPage/ad";
    public static String USER_INFO_PATH = "/jsan/ad/adserver/v1/api/ad/sqLite/userInfo";
}
