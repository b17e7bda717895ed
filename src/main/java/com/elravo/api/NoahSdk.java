package com.elravo.api;

import android.app.Application;

import com.elravo.sdk.business.engine.SdkConfig;
import com.elravo.sdk.util.ThreadUtil;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 聚合 SDK 入口：init 在工作线程初始化引擎，请求广告前 waitForInitFinish 等它完成。
 */
public class NoahSdk {

    private static final long INIT_WAIT_MS = 5000;

    private static volatile boolean sHasInit;
    private static volatile CountDownLatch sInitLatch;

    public static synchronized void init(final Application application, final NoahSdkConfig sdkConfig,
                                         final GlobalConfig globalConfig) {
        if (sInitLatch != null) {
            return;
        }
        final CountDownLatch latch = new CountDownLatch(1);
        sInitLatch = latch;
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    NoahAdContext.getAdContext().init(new SdkConfig(application, sdkConfig, globalConfig));
                    sHasInit = true;
                } finally {
                    latch.countDown();
                }
            }
        });
    }

    public static boolean hasInit() {
        return sHasInit;
    }

    /**
     * 未调用 init 或初始化失败、超时时返回 false
     */
    public static boolean waitForInitFinish() {
        CountDownLatch latch = sInitLatch;
        if (latch == null) {
            return false;
        }
        try {
            latch.await(INIT_WAIT_MS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return sHasInit;
    }
}
