package com.norveza.browser.jsapi;

/**
 * Js与App之间的基础交互
 */
interface ICommonBaseInteract {

    /**
     * Opens a new App internal WebView with the specified URL.
     */
    int openAppWebPage(String jsonParams);

    /**
     * Opens the specified App activity.
     */
    String openAppActivity(String jsonParams);

    /**
     * Check if the specified App component is installed or not.
     */
    String isAppInstalled(String pkgName);

    /**
     * Opens the specified URL.
     */
    int openUrlByAppWebkit(String jsonParams);

    /**
     * Opens the specified URL in a defined page.
     */
    int openDefineByAppWebkit(String jsonParams);

    /**
     * Show the message on the screen as toast message.
     */
    int showAppMessage(String message);

    /**
     * 登陆界面.
     */
    int openAppLoginActivity(String jsonStr);

    /**
     * Like the documented methods above, these take the page's raw JSON string and return an int
     * to the page.
     */
    int openAppAuthor(String jsonStr);

    int openAppBindMobile(String jsonStr);

    int openAppBookCatalog(String jsonStr);

    int openAppBookCover(String jsonStr);

    int openAppFreeBookCatalog(String jsonStr);

    /**
     * All open* and JSON-string methods here receive the argument exactly as the page passed it.
     */
    int openAppMyFavouriteActivity(String jsonStr);

    /**
     * 获取App用户信息
     * 
     * @param args 请求String
     */
    String getAppUserInfo(String args);

    /**
     * 下载第三方应用
     */
    void downloadThirdPartApk(String jsonStr);

    /**
     * 阅读付费书籍
     */
    int readPayBook(String jsonArgs);

    /**
     * 控制App页面的活动状态
     */
    int controlAppPageActive(String jsonArgs);

    /** wa.entr统计appid 设置 */
    int setWaEntr(String jsonArgs);

    /** wa.entr统计appid 获取 */
    String getWaEntr(String jsonArgs);
}
