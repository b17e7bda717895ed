/*
 * Schedules when the app pulls upgrade information. On a background thread it stops outside the
 * main process or when a DeployLaboratory deploy from asset succeeds. Otherwise it normalizes the
 * configured poll interval and count into mPollInterval and mPollTimes and posts delayed tasks: an
 * optional boot-up pull, then a self-rescheduling poll chain that calls pullUpgrade once per
 * interval until mPollTimes runs out. These two fields are the state start shares with the posted
 * tasks.
 */
package com.uc.tinker.upgrade;

import android.content.Context;

import com.tencent.tinker.lib.util.TinkerLog;
import com.tencent.tinker.loader.shareutil.ShareTinkerInternals;
import com.uc.tinker.upgrade.laboratory.DeployLaboratory;
import com.uc.tinker.upgrade.repoter.EventReporter;
import com.uc.util.base.thread.ThreadManager;

import java.io.File;

public class UpgradeDeployChecker {

    private static final String TAG =
            "Tinker." + UpgradeDeployChecker.class.getSimpleName();

    private Context mContext;
    private TinkerManager mTinkerUpgradeManager;
    private IUpgradeCheckCallback mUpgradeCheckCallback;
    private TinkerUpgradeConfig mConfig;

    /**
     * Stays 0 unless the config gives a positive interval, and 0 makes checkPoll schedule nothing.
     */
    private int mPollInterval = 0;
    private int mPollTimes = 0;

    interface IUpgradeCheckCallback {
        void pullUpgrade();

        void pushUpgrade(UpgradeDeployMsg msg, int version);

        void deployFile(File file);
    }

    public UpgradeDeployChecker(Context context, TinkerManager tinkerUpgradeManager,
                                TinkerUpgradeConfig tinkerUpgradeConfig,
                                IUpgradeCheckCallback callback) {
        mContext = context;
        mTinkerUpgradeManager = tinkerUpgradeManager;
        mUpgradeCheckCallback = callback;
        mConfig = tinkerUpgradeConfig;
    }

    public void start() {
        ThreadManager.execute(new Runnable() {
            @Override
            public void run() {
                // check if main proccess
                if (!ShareTinkerInternals.isInMainProcess(mContext)) {
                    TinkerLog.i(TAG, "not main proccess.");
                    return;
                }

                if (DeployLaboratory.getInstance().deployFromAsset()) {
                    TinkerLog.i(TAG, "lab apk, deploy from asset.");
                    return;
                }

                // Tried only when deployFromAsset returned false; success of either one skips all
                // polling.
                if (DeployLaboratory.getInstance().deployFast()) {
                    TinkerLog.i(TAG, "lab apk, deploy fast from asset.");
                    return;
                }

                // poll interval is at least one hour
                if (mConfig.getPollInterval() > 0) {
                    mPollInterval = mConfig.getPollInterval() >= 3600000
                            ? mConfig.getPollInterval() : 3600000;
                }

                // poll times is at most ten
                if (mConfig.getPollTimes() > 10) {
                    mPollTimes = 10;
                } else {
                    mPollTimes = mConfig.getPollTimes();
                }

                // With a positive delay, one boot-up pull runs after it and the poll chain starts
                // there; otherwise there is no boot-up pull and the chain starts after 20000 ms.
                if (mConfig.getUpgradeAfterInit() > 0) {
                    ThreadManager.postDelayed(1, new Runnable() {
                        @Override
                        public void run() {
                            TinkerLog.i(TAG, "check upgrade after init -->");
                            checkBootUp();
                            checkPoll();
                        }
                    }, mConfig.getUpgradeAfterInit());
                } else {
                    ThreadManager.postDelayed(1, new Runnable() {
                        @Override
                        public void run() {
                            checkPoll();
                        }
                    }, 20000L);
                }
            }
        });
    }

    private void checkBootUp() {
        EventReporter.trig(100);
        mUpgradeCheckCallback.pullUpgrade();
    }

    /**
     * With times 3 and interval 3600000 this pulls one, two and three hours after the first call,
     * then the guard fails and the chain ends.
     */
    private void checkPoll() {
        if (mPollInterval >= 3600000 && mPollTimes > 0) {
            ThreadManager.postDelayed(1, new Runnable() {
                @Override
                public void run() {
                    EventReporter.trig(103);
                    TinkerLog.i(TAG, "check poll interval=" + mPollInterval
                            + ", times=" + mPollTimes + " -->");
                    mUpgradeCheckCallback.pullUpgrade();
                    mPollTimes--;
                    checkPoll();
                }
            }, mPollInterval);
        }
    }
}
