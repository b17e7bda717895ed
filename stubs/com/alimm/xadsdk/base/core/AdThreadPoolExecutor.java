// Stand-in for the Alimama ads SDK (xadsdk), which no registry serves; ads are not rebuilt. Only the
// members that this project calls: a request answers "no fill" through its callback.
package com.alimm.xadsdk.base.core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AdThreadPoolExecutor {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public static void post(Runnable r) {
        EXECUTOR.execute(r);
    }
}
