/*
 * Feature interceptor that installs the requested feature module through QigsawManager as a
 * one-item list before letting the interception proceed.
 */
package com.norveza.android.qigsaw.router;

import android.text.TextUtils;

import com.norveza.android.qigsaw.QigsawManager;
import com.norveza.android.qigsaw.SplitInstallListener;
import com.norveza.controller.app.FeatureInterceptor;

import java.util.ArrayList;
import java.util.List;

public class DynamicInstaller implements FeatureInterceptor {
    @Override
    public void intercept(boolean async ,String feature, InterceptCallback callback) {
        // An empty or null feature returns at once without calling the callback.
        if (TextUtils.isEmpty(feature)) {
            return;
        }

        List<String> modules = new ArrayList<>();
        modules.add(feature);

        // Only success calls onProceed; cancel and failure return without touching the callback.
        SplitInstallListener listener = new SplitInstallListener() {
            @Override
            public void onSuccess() {
                callback.onProceed();
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onFail(int reasonCode, String failedReason) {

            }
        };
        if(async){
            QigsawManager.startInstall(modules,listener);
        }else {
            QigsawManager.startInstall(modules,listener);
        }

    }
}
