package com.uc.browser.download.downloader.impl.connection;

/**
 * http 定义
 */
public class HttpDefine {
    public enum RequestMethod {
        GET,
        POST,
        HEAD
    }
}
