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
     * 重置阅读器状态
     */
    void resetReader();

    /**
     * 是否正在加载
     */
    boolean isLoading();

    /**
     * 通知页面变化
     */
    void notifyPageChanged();

    /**
     * 获取当前章节索引
     */
    int getChapterIndex();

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
     * 显示目录列表
     */
    void showCatalog();

    /**
     * 关闭目录
     */
    void closeCatalog();

    /**
     * 翻到下一页
     */
    void turnToNextPage();

    /**
     * 是否有下一章
     */
    boolean hasNextChapter();

    /**
     * 获取屏幕亮度
     */
    float getBrightness();

    /**
     * 获取字体大小
     */
    float getFontSize();

    /**
     * 获取章节标题
     */
    String getChapterTitle();

    /**
     * 是否是夜间模式
     */
    boolean isNightMode();

    /**
     * 切换夜间模式
     */
    void toggleNightMode();

    /**
     * 获取翻页模式
     */
    int getPageTurningMode();

    /**
     * 保存阅读进度
     */
    void saveReadProgress();

    /**
     * 清除选中
     */
    void clearSelection();

    /**
     * 隐藏加载中
     */
    void hideLoading();

    /**
     * 当前章节是否已下载
     */
    boolean isChapterDownloaded();

    /**
     * 获取书名
     */
    String getBookName2();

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
     * 更新状态栏
     */
    void updateStatusBar();

    /**
     * 清除书签
     */
    void clearBookmarks();

    /**
     * 获取屏幕尺寸
     */
    int[] getScreenSize();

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
     * dp 转像素
     *
     * @param dp dp 值
     * @return 像素值
     */
    float convertDpToPx(float dp);

    /**
     * 格式化进度
     *
     * @param progress 进度值
     * @return 格式化后的字符串
     */
    String formatProgress(float progress);

    /**
     * dp 转整型像素
     *
     * @param dp dp 值
     * @return 像素值
     */
    int toIntPx(float dp);

    /**
     * 像素转整型 dp
     *
     * @param px 像素值
     * @return dp 值
     */
    int toIntDp(float px);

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
     * Takes an int. getBrightness returns a float, so a value read back needs converting before it
     * is passed here.
     */
    void setBrightness(int brightness);

    /**
     * Takes an int level. getFontSize returns a float, so its result is not a level to pass back
     * directly.
     */
    void setFontSizeLevel(int fontSizeLevel);

    /**
     * Line spacing is given as an int.
     */
    void setLineSpacing(int lineSpacing);

    /**
     * Takes the turning mode as an int, the same form getPageTurningMode returns.
     * setPageTurningMode takes a PageTurningMode enum instead.
     */
    void setPageTurnStyle(int pageTurningMode);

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
