package com.norveza.y4.reader;

import android.graphics.Bitmap;
import android.view.View;
import android.view.Window;

import com.norveza.android.reader.bean.CatalogInfo;
import com.norveza.android.reader.bean.ReadBookInfo;
import com.norveza.android.reader.book.BookInfo2;
import com.norveza.android.reader.book.ReadSettings;
import com.norveza.android.reader.contants.PageTurningMode;
import com.norveza.android.reader.settings.SettingsViewStatus;
import com.norveza.y4.view.AutoPageTurningMode;

import java.util.List;

/**
 * 阅读页面控制接口
 */
public interface ReaderPageController {

    /**
     * 应用字体配置
     *
     * @param fontName    字体名
     * @param fontFamily  字体族
     * @param fontPath    字体文件路径
     * @return true 表示已应用
     */
    boolean applyDisplayConfig(String fontName, String fontFamily, String fontPath);

    /**
     * 在阅读器就绪后执行操作
     *
     * @param action 要执行的操作
     */
    boolean runWhenReady(Runnable action);

    /**
     * 通知触摸位置
     *
     * @param x X 坐标
     * @param y Y 坐标
     */
    void onTouchPosition(float x, float y);

    /**
     * 设置自动翻页模式（带重置标志）
     *
     * @param mode  翻页模式
     * @param reset 是否重置状态
     */
    void setAutoTurnMode(AutoPageTurningMode mode, boolean reset);

    /**
     * 刷新当前页
     */
    void refreshPage();

    /**
     * 书籍是否已在书架
     */
    boolean isBookmarked();

    /**
     * 登录状态变化
     */
    void onLoginChanged();

    /**
     * 隐藏设置视图
     */
    void hideSettingView();

    /**
     * 是否正在加载
     */
    boolean isLoading();

    /**
     * 通知页面变化
     */
    void notifyPageChanged();

    /**
     * 获取当前章节内的页索引
     */
    int getPageIndex();

    /**
     * 停止自动翻页
     */
    void stopAutoTurning();

    /**
     * 降低自动翻阅的档位并返回当前档位
     */
    int reduceAutoTurnSpeed();

    /**
     * 提高自动翻阅的档位并返回当前档位
     */
    int raiseAutoTurnSpeed();

    /**
     * 是否正在自动翻阅
     */
    boolean isAutoTurn();

    /**
     * 获取当前书籍信息
     */
    BookInfo2 getBookInfo();

    /**
     * 获取当前阅读信息
     */
    ReadBookInfo getReadBookInfo();

    /**
     * 获取当前章节索引
     */
    int getCurrentCatalogIndex();

    /**
     * 提高字号档位
     */
    void raiseFontSize();

    /**
     * 降低字号档位
     */
    void reduceFontSize();

    /**
     * 翻到下一页
     */
    void turnToNextPage();

    /**
     * 是否有下一章
     */
    boolean hasNextChapter();

    /**
     * 获取当前页在本章内的进度
     */
    float getChapterPageProgress();

    /**
     * 获取阅读进度
     */
    float getProgress();

    /**
     * 获取书名
     */
    String getBookName();

    /**
     * 是否是夜间模式
     */
    boolean isNightMode();

    /**
     * 跳转到上一章
     */
    void jumpPreChapter();

    /**
     * 获取当前目录索引
     */
    int getCatalogIndex();

    /**
     * 跳转到下一章
     */
    void jumpNextChapter();

    /**
     * 显示目录
     */
    void showCatalog();

    /**
     * 重新加载排版参数并刷新页面
     */
    void reloadRenderParams();

    /**
     * 当前章节是否已下载
     */
    boolean isChapterDownloaded();

    /**
     * 获取当前章节名
     */
    String getChapterName();

    /**
     * 是否是 VIP
     */
    boolean isVip();

    /**
     * 是否是全屏模式
     */
    boolean isFullScreen();

    /**
     * 是否可以翻页
     */
    boolean canTurnPage();

    /**
     * 获取页面工厂
     */
    ReadSettings getPageFactory();

    /**
     * 显示支付对话框
     */
    void showPayDialog();

    /**
     * 隐藏菜单栏
     */
    void hideMenuBar();

    /**
     * 获取目录列表
     */
    List<CatalogInfo> getCatalogList();

    /**
     * 更新目录UI
     */
    void notifyCatalogChanged();

    /**
     * 刷新目录
     */
    void refreshCatalog();

    /**
     * 获取页面尺寸
     */
    int[] getPageSize();

    /**
     * 屏幕是否已锁定
     */
    boolean isScreenLocked();

    /**
     * 保存书签
     */
    void saveBookmark();

    /**
     * 是否有内容
     */
    boolean hasContent();

    /**
     * 获取书签列表
     */
    List<? extends CatalogInfo> getBookmarkList();

    /**
     * 显示页面
     *
     * @param pageView 页面视图
     * @param animate  是否动画
     * @param hasNext  是否有下一页
     * @param isTurn   是否翻页
     */
    void showPageView(View pageView, boolean animate, boolean hasNext, boolean isTurn);

    /**
     * 设置翻页模式
     *
     * @param mode 翻页模式
     */
    void setPageTurningMode(PageTurningMode mode);

    /**
     * 设置翻页模式并可选动画
     *
     * @param mode    翻页模式
     * @param animate 是否动画
     */
    void setPageTurningModeWithAnim(PageTurningMode mode, boolean animate);

    /**
     * 把进度取整到目录条目
     *
     * @param progress 进度值
     * @return 取整后的进度
     */
    float roundToCatalogProgress(float progress);

    /**
     * 获取进度处的章节名
     *
     * @param progress 进度值
     * @return 章节名
     */
    String getChapterNameAt(float progress);

    /**
     * 跳转到进度处的目录
     *
     * @param progress 进度值
     * @return 目录索引
     */
    int jumpToCatalogAt(float progress);

    /**
     * 获取进度处的目录索引
     *
     * @param progress 进度值
     * @return 目录索引
     */
    int getCatalogIndexAt(float progress);

    /**
     * 截取屏幕
     *
     * @param window 窗口
     * @return Bitmap
     */
    Bitmap captureScreen(Window window);

    /**
     * 检查是否是本地书籍
     *
     * @param bookInfo2 书籍信息
     * @return true 表示是本地书籍
     */
    boolean isLocalBook(BookInfo2 bookInfo2);

    /**
     * 获取章节页数
     *
     * @return 页数
     */
    int getChapterPageCount();

    /**
     * 获取阅读位置
     *
     * @return 位置字符串
     */
    String getReadPosition();

    /**
     * Returns the settings view state object from the settings package.
     */
    SettingsViewStatus getSettingViewStatus();

    /**
     * Sets visibility of the system bars. isNavBarShown and isFullScreen are queried separately.
     */
    void setSystemBarVisible(boolean visible);

    /**
     * Reports only the navigation bar, not the status bar.
     */
    boolean isNavBarShown();

    /**
     * Takes an int.
     */
    void setBrightness(int brightness);

    /**
     * 跳转到当前章节的指定页
     */
    void jumpToPage(int pageIndex);

    /**
     * 跳转到指定章节的开头
     */
    void jumpToChapterStart(int chapterIndex);

    /**
     * Takes the catalog index as an int, the same form getCatalogIndex returns.
     */
    void jumpSpecifiedCatalog(int catalogIndex);

    /**
     * Paired with resumeAutoTurn. stopAutoTurning is a separate call and isAutoTurn reports the
     * state.
     */
    void pauseAutoTurn();

    /**
     * Counterpart of pauseAutoTurn.
     */
    void resumeAutoTurn();

    /**
     * Shows a text message to the user.
     */
    void showMsg(String msg);

    /**
     * 是否全部缓存章节
     */
    boolean isAllChaptersDownloaded();
}
