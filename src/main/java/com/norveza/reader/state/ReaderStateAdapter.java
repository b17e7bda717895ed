/*
 * Gives ReaderStateListener an empty body for every callback so subclasses override only the
 * events they need. onStartTts, onExitTts, onEnterSelectMode and onExitSelectMode are extra
 * methods outside the interface, so ReaderStateNotifier never calls them.
 */
package com.norveza.reader.state;

/**
 * 阅读器状态监听Adapter
 *
 */
public class ReaderStateAdapter implements ReaderStateListener {

    /**
     * 第一页内容是否绘制完成
     */
    @Override
    public void onBookFirstFrameRenderFinished(boolean hasFullAuthority) {
    }

    /**
     * 自动翻页开始
     */
    @Override
    public void onStartAutoTurn() {
    }

    /**
     * 自动翻页结束
     */
    @Override
    public void onExitAutoTurn() {
    }

    /**
     * TTS阅读开始
     */
    public void onStartTts() {
    }

    /**
     * TTS阅读结束
     */
    public void onExitTts() {
    }

    /**
     * 阅读设置简单模式切换
     */
    @Override
    public void onSimpleModeChange() {
    }

    /**
     * 进入划线
     */
    public void onEnterSelectMode() {
    }

    /**
     * 退出划线
     */
    public void onExitSelectMode() {
    }

    @Override
    public void onFullScreenChanged() {
    }

    @Override
    public void onOrientationChanged() {
    }

    @Override
    public void onUserOperation() {
    }

    /**
     * chapterIndex is the chapter reached once the change is done; jump tells whether it came from
     * a jump.
     */
    @Override
    public void onChapterChanged(int chapterIndex, boolean jump) {
    }

    @Override
    public void onCatalogChanged(boolean open) {
    }

}
