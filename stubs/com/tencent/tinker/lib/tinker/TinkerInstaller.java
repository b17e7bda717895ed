package com.tencent.tinker.lib.tinker;

import android.content.Context;

import com.tencent.tinker.entry.ApplicationLike;
import com.tencent.tinker.lib.listener.PatchListener;
import com.tencent.tinker.lib.patch.AbstractPatch;
import com.tencent.tinker.lib.reporter.LoadReporter;
import com.tencent.tinker.lib.reporter.PatchReporter;
import com.tencent.tinker.lib.service.AbstractResultService;
import com.tencent.tinker.loader.shareutil.ShareIntentUtil;

/**
 * Stand-in for Tinker's installer: keeps the reporters, listener, result service and processor,
 * reports the load result of this start, and passes received patches to the listener.
 */
public class TinkerInstaller {

    public static Tinker install(ApplicationLike applicationLike, LoadReporter loadReporter,
                                 PatchReporter patchReporter, PatchListener listener,
                                 Class<? extends AbstractResultService> resultServiceClass,
                                 AbstractPatch upgradePatchProcessor) {
        Tinker tinker = Tinker.with(applicationLike.getApplication());
        tinker.install(loadReporter, patchReporter, listener, resultServiceClass, upgradePatchProcessor);
        loadReporter.onLoadResult(tinker.getPatchDirectory(),
                ShareIntentUtil.getIntentReturnCode(applicationLike.getTinkerResultIntent()),
                ShareIntentUtil.getIntentPatchCostTime(applicationLike.getTinkerResultIntent()));
        return tinker;
    }

    public static void onReceiveUpgradePatch(Context context, String patchLocation) {
        Tinker.with(context).getPatchListener().onPatchReceived(patchLocation);
    }
}
