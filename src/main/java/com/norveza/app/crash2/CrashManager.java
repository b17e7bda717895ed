/*
 * Owns the process-wide crash setup. init registers CrashHandler, then asks the MotuCrashInit
 * collector to call back when it is ready. At that point a ChainedExceptionHandler is placed in
 * front of the current default handler, and any task queued with runWhenInitialized runs on the UI
 * thread. The chained handler first lets a filter drop TimeoutExceptions from
 * FinalizerWatchdogDaemon and clear the image cache on OOM, then delegates. Custom report fields
 * and device info go to the collector.
 */
package com.norveza.app.crash2;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bravadex.android.core.imageloader.api.ImageLoader;
import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.LazyValue;
import com.bravadex.athena.Athena;
import com.norveza.app.CrashHandler;
import com.norveza.app.crash.MotuCrashInit;
import com.norveza.support.global.app.AppConfig;
import com.norveza.support.global.app.AppContextHolder;
import com.norveza.support.global.app.ProcessUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

/**
 * Crash 管理器.
 */
public class CrashManager {

    private final CrashStatCollector statCollector;
    /**
     * Created on the first getInstance call, using the application context.
     */
    private static final LazyValue<CrashManager> sInstance = new LazyValue<CrashManager>() {
        @Override
        protected CrashManager createInstance(Object... params) {
            return new CrashManager(AppContextHolder.getApplication());
        }
    };
    private Context mContext;
    private ChainedExceptionHandler uncaughtHandler = new ChainedExceptionHandler();
    /**
     * Volatile, and also read and written under the CrashManager lock together with
     * pendingInitTask.
     */
    private volatile boolean mInitSuccess = false;

    /**
     * Holds a single task: a second call before init replaces the first.
     */
    private Runnable pendingInitTask;

    private CrashManager(Context context) {
        this.mContext = context;
        this.statCollector = new MotuCrashInit();
    }

    public void init() {
        // CrashHandler registers first; the chain built later in the callback wraps whichever
        // default handler is set when the callback fires.
        initCrashLibrary();
        registerCrashHandler();
    }

    private void registerCrashHandler() {
        statCollector.registerInitCallback(new InitCallback() {
            @Override
            public void onInitFinished() {
                try {
                    // Failures while installing the chain are ignored, so queued work still runs.
                    installExceptionHandler();
                } catch (Throwable ignore) {
                }

                CommonUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Runnable task;
                        // The flag is set and the pending task taken under the same lock
                        // runWhenInitialized uses, so a task handed in around this moment is
                        // either taken here or run by its caller, not dropped between check and
                        // set.
                        synchronized (CrashManager.this) {
                            mInitSuccess = true;
                            task = pendingInitTask;
                            pendingInitTask = null;
                        }
                        if (task != null) {
                            task.run();
                        }
                    }
                });
            }
        });
    }

    public void runWhenInitialized(Runnable task) {
        // Before init the task is stored, and a null task clears any stored one; after init the
        // task runs at once on the caller's thread.
        synchronized (this) {
            if (!mInitSuccess) {
                pendingInitTask = task;
                return;
            }
        }
        if (task != null) {
            task.run();
        }
    }

    /**
     * 安装 ExceptionHandler.
     */
    private void installExceptionHandler() {
        // The current default becomes the chain's delegate, so it still handles every crash the
        // filters let through.
        Thread.UncaughtExceptionHandler delegateHandler = Thread.getDefaultUncaughtExceptionHandler();
        uncaughtHandler.setDefaultHandler(delegateHandler);
        uncaughtHandler.addFilter(new CrashFilter() {
            @Override
            public boolean shouldIgnore(Thread thread, Throwable ex) {
                // This timeout on the finalizer watchdog thread is swallowed: no delegate sees it
                // and it takes no crash path.
                if (ex != null && ex instanceof TimeoutException && TextUtils.equals("FinalizerWatchdogDaemon", thread.getName())) {
                    return true;
                }

                // Runs as a side effect for every other crash, then returns false so the delegate
                // handles it.
                handleOomInfo(ex);
                return false;
            }
        });
        Thread.setDefaultUncaughtExceptionHandler(uncaughtHandler);
    }

    /**
     * oom 时在主进程清理图片缓存
     */
    private void handleOomInfo(Throwable ex) {
        try {
            // Searches three links of the cause chain, fewer than the five dumpHprofIfOom uses.
            boolean oom = CrashLogHandler.isOomCause(ex, 3);
            if (oom && ProcessUtils.isMainProcess()) {
                try {
                    ImageLoader.getInstance().clearCache(false);
                } catch (Exception inner) {
                    Log.e("CrashManager", "clear img err", inner);
                }
            }
        } catch (Throwable e) {
            Log.e("CrashManager", "collect OOM info err", e);
        }
    }

    /**
     * 初始化crash库，包括捕获程序异常，上报.
     */
    private void initCrashLibrary() {
        // 处理异常
        CrashHandler handler = new CrashHandler();
        handler.register();
    }

    public static CrashManager getInstance() {
        return sInstance.get();
    }

    public void fillDeviceInfo() {
        statCollector.fillDeviceInfo();
    }

    /**
     * 设置上报的athena引擎版本信息
     */
    public void recordAthenaVersion() {
        try {
            String version = Athena.athGetVersion();
            putCustomInfo("athenaVersion", version);
        } catch (Throwable t) {
            if (AppConfig.DEBUG) {
                t.printStackTrace();
            }
        }
    }

    /**
     * 设置上报的附加信息.
     */
    public void putCustomInfo(String key, String value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        // Example: ("k", null) stores "k" with an empty value, while ("", "v") is ignored.
        if (value == null) {
            value = "";
        }
        statCollector.putCustomInfo(key, value);
    }

    /**
     * ExceptionHandler 链：依次询问过滤器，均未拦截时交给原默认处理器。
     */
    private static class ChainedExceptionHandler implements Thread.UncaughtExceptionHandler {

        private List<CrashFilter> filters = new ArrayList<>(1);
        private Thread.UncaughtExceptionHandler defaultHandler;

        public ChainedExceptionHandler() {
        }

        public void setDefaultHandler(Thread.UncaughtExceptionHandler defaultHandler) {
            this.defaultHandler = defaultHandler;
        }

        void addFilter(CrashFilter filter) {
            filters.add(filter);
        }

        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            // Filters run in the order they were added; the first that returns true ends handling.
            for (CrashFilter filter : filters) {
                if (filter.shouldIgnore(thread, ex)) {
                    return;
                }
            }

            // Without a delegate, an exception that no filter ignored reaches no handler.
            if (defaultHandler != null) {
                defaultHandler.uncaughtException(thread, ex);
            }
        }
    }

    public interface CrashFilter {

        boolean shouldIgnore(Thread thread, Throwable ex);
    }

}
