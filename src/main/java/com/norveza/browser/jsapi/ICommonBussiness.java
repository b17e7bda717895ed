package com.norveza.browser.jsapi;

/**
 * 针对书籍设计的扩展-接口定义
 */
interface ICommonBussiness {
    /**
     * 打开主App页面， 分享
     * @param jsonParams
     */
    int openAppSendShareData(String jsonParams);

    /**
     * 用于打开App评论界面
     * @param jsonParams
     */
    int openCommentPage(String jsonParams);

    /**
     * 添加App中的书签
     * @param jsonParams
     */
    int addAppBookMark(String jsonParams);

    /**
     * 读取App中的书签数据
     * @param jsonParams
     */
    String getNorvezaBookMark(String jsonParams);

    /**
     * 获取下载书籍信息
     * @param jsonParams
     */
    String getDownloadBookInfo(String jsonParams);

    /**
     * 修改标题栏背景
     * @param jsonArgs
     */
    String callAppChangeTitleBackground(String jsonArgs);

    /**
     * web顶部高度相关回调
     * @param jsonArgs
     */
    String onCallAppWebTopHeight(String jsonArgs);

    /**
     * 获取标题文字大小
     * @param jsonArgs
     */
    String getAppChangeTitleSize(String jsonArgs);

    /**
     * Takes the page's raw JSON string and returns an int, like the other int methods in this
     * interface.
     */
    int updateBookSourceRid(String jsonStr);

}
