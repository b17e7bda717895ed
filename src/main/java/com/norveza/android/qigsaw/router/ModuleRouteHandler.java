/*
 * Route middleware that makes sure the module it was built for is installed before routing
 * continues. Without an activity or a module name it continues straight away. Otherwise it starts
 * the install and resumes the route only on success.
 */
package com.norveza.android.qigsaw.router;

import android.app.Activity;
import android.text.TextUtils;

import com.norveza.android.qigsaw.QigsawManager;
import com.norveza.android.qigsaw.SplitInstallListener;
import com.norveza.router.RouteMiddleware;
import com.norveza.router.RouteTarget;
import com.norveza.router.SqRouter;

import java.util.ArrayList;
import java.util.List;

public class ModuleRouteHandler implements RouteMiddleware {
    /**
     * Set by the constructor; an empty or null value makes handle skip the install and continue at
     * once.
     */
    public String mModuleName = "";

    public ModuleRouteHandler(String moduleName) {
        this.mModuleName = moduleName;
    }

    @Override
    public void handle(final Activity activity, RouteTarget routeTarget,
                       SqRouter.RouteParam routeParam, final Continuation continuation) {
        if (activity == null || TextUtils.isEmpty(mModuleName)) {
            if (continuation != null) {
                continuation.onContinue();
            }
            return;
        }

        List<String> modules = new ArrayList<>();
        modules.add(mModuleName);
        // The continuation is resumed only from onSuccess and is never called on cancel or
        // failure. Every use of the continuation is null-checked.
        QigsawManager.startInstall(modules, new SplitInstallListener() {
            @Override
            public void onSuccess() {
                if (continuation != null) {
                    continuation.onContinue();
                }
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onFail(int reasonCode, String failedReason) {

            }
        });
    }
}
