package com.norveza.reader.state;

/**
 * 阅读器状态监听
 *
 */
public interface ReaderStateListener {

    /**
     * 第一页内容是否绘制完成
     */
    void onBookFirstFrameRenderFinished(boolean isFree);

    /**
     * 自动翻页开始
     */
    void onStartAutoTurn();

    /**
     * 自动翻页结束
     */
    void onExitAutoTurn();

    /**
     * 阅读设置流畅简洁模式切换
     */
    void onSimpleModeChange();

    /**
     * 全屏切换
     */
    void onFullScreenChanged();

    /**
     * 横竖屏切换
     */
    void onOrientationChanged();

    /**
     * 书籍内的用户操作，例如：点击、滑动
     */
    void onUserOperation();

    /**
     * 章节切换
     *
     * @param chapterIndex 切换完成时的章节下标
     * @param jump         是否跳转
     */
    void onChapterChanged(int chapterIndex, boolean jump);

    /**
     * 章节切换页面打开/关闭
     *
     * @param open open等于true则为打开，open等于false则为关闭
     */
    void onCatalogChanged(boolean open);

}
