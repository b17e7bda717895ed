/*
 * Keeps one process-wide static list of ReaderStateListener objects and broadcasts reader events
 * to it. Each notify method posts a Runnable through CommonUtils.runOnUiThread that loops over the
 * list, skips null entries and calls one callback with the arguments captured at call time.
 * Listeners stay registered until removeListener is called, because the list belongs to the class
 * rather than to any reader instance.
 */
package com.norveza.reader.state;

import com.bravadex.android.utils.CommonUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 阅读器状态通知器
 *
 */
public class ReaderStateNotifier {

    /**
     * Copy-on-write: each loop walks a snapshot taken when it starts, so a listener may add or
     * remove listeners inside a callback without breaking the loop, and one removed mid-broadcast
     * still gets that event.
     */
    private static final List<ReaderStateListener> sListeners = new CopyOnWriteArrayList<>();

    /**
     * 添加监听器
     *
     * @param listener 监听器
     */
    public static void addListener(ReaderStateListener listener) {
        // Duplicates, judged by equals, are ignored, so a listener registered twice still receives
        // each event once.
        if (!sListeners.contains(listener)) {
            sListeners.add(listener);
        }
    }

    /**
     * 移除监听器
     *
     * @param listener 监听器
     */
    public static void removeListener(ReaderStateListener listener) {
        // Removing a listener that was never added leaves the list unchanged.
        sListeners.remove(listener);
    }

    /**
     * 通知自动翻页开始
     */
    public static void notifyStartAutoTurn() {
        // The list is read only when the Runnable runs, so a listener added after this call but
        // before the Runnable runs still receives the event.
        CommonUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (ReaderStateListener listener : sListeners) {
                    // addListener does not reject null and CopyOnWriteArrayList accepts it, so
                    // null entries are skipped here and in every other loop.
                    if (listener != null) {
                        listener.onStartAutoTurn();
                    }
                }
            }
        });
    }

    /**
     * 通知自动翻页结束
     */
    public static void notifyExitAutoTurn() {
        CommonUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (ReaderStateListener listener : sListeners) {
                    if (listener != null) {
                        listener.onExitAutoTurn();
                    }
                }
            }
        });
    }


    /**
     * 通知阅读设置简单模式切换
     */
    public static void notifySimpleModeChange() {
        CommonUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (ReaderStateListener listener : sListeners) {
                    if (listener != null) {
                        listener.onSimpleModeChange();
                    }
                }
            }
        });
    }

    public static void notifyFullScreenChanged() {
        CommonUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (ReaderStateListener listener : sListeners) {
                    if (listener != null) {
                        listener.onFullScreenChanged();
                    }
                }
            }
        });
    }

    public static void notifyOrientationChanged() {
        CommonUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (ReaderStateListener listener : sListeners) {
                    if (listener != null) {
                        listener.onOrientationChanged();
                    }
                }
            }
        });
    }

    public static void notifyUserOperation() {
        CommonUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (ReaderStateListener listener : sListeners) {
                    if (listener != null) {
                        listener.onUserOperation();
                    }
                }
            }
        });
    }

    /**
     * isFree reaches onBookFirstFrameRenderFinished unchanged; ReaderStateAdapter names the same
     * parameter hasFullAuthority.
     */
    public static void notifyBookFirstFrameRendered(final boolean isFree) {
        CommonUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (ReaderStateListener listener : sListeners) {
                    if (listener != null) {
                        listener.onBookFirstFrameRenderFinished(isFree);
                    }
                }
            }
        });
    }

    /**
     * Both arguments are final because the anonymous Runnable captures them; listeners see the
     * values given at call time.
     */
    public static void notifyChapterChanged(final int newChapterIndex, final boolean jumped) {
        CommonUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (ReaderStateListener listener : sListeners) {
                    if (listener != null) {
                        listener.onChapterChanged(newChapterIndex, jumped);
                    }
                }
            }
        });
    }

    /**
     * open is true when the chapter catalog opens and false when it closes.
     */
    public static void notifyCatalogChanged(final boolean open) {
        CommonUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (ReaderStateListener listener : sListeners) {
                    if (listener != null) {
                        listener.onCatalogChanged(open);
                    }
                }
            }
        });
    }

}
