/*
 * Installs the secondary dex files on a worker thread while a main-looper handler feeds a
 * decelerating progress value to an overridable hook. The worker starts the progress loop, runs
 * MultiDex.install, then posts MSG_FINISH; on failure it posts MSG_FINISH after 2 seconds.
 * Handling MSG_FINISH notifies MultiDexInstaller and finishes the activity. onDestroy then
 * schedules a process exit one second later. mFinished stops the progress loop, and hasContentView
 * decides whether a short install is padded so the screen stays visible.
 */
package com.bravadex.android.multidex;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Toast;

import androidx.multidex.MultiDex;

public class DexInstallActivity extends Activity implements Handler.Callback, Runnable {

    private final Interpolator mInterpolator = new DecelerateInterpolator(3F);
    private Handler mUIHandler;
    private boolean mFinished;

    private static final int MSG_PROGRESS = 101;
    private static final int MSG_FAIL = 102;
    private static final int MSG_FINISH = 103;
    private static final int MSG_EXIT = 200;
    private static final String CODE_CACHE_DIR = "code_cache";

    private long mBeginTime;
    private boolean hasContentView;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if(DexConfig.DEBUG){
            Log.d("MultiDexInstall", "    DexInstallActivity.onCreate() ======");
        }
        // Bound to the main looper so the worker thread can post progress, failure and finish
        // messages that run on the UI thread.
        mUIHandler = new Handler(Looper.getMainLooper(), this);
        // no transition animation
        overridePendingTransition(0, 0);
        prepareLayout();
        startInstallThread();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(DexConfig.DEBUG){
            Log.d("MultiDexInstall", "    DexInstallActivity.onDestroy() ======");
        }
        // Ends this whole process one second after the activity is destroyed, whether the install
        // succeeded or failed.
        mUIHandler.sendMessageDelayed(Message.obtain(mUIHandler, MSG_EXIT), 1000L);
    }

    /**
     * Runs before the worker starts, so a subclass that calls setContentView here sets
     * hasContentView before run() reads it.
     */
    protected void prepareLayout() {
    }

    protected void onInterpolationChanged(float param) {
        if(DexConfig.DEBUG){
            Log.d("MultiDexInstall", "    DexInstallActivity.onInterpolationChanged(), interpolation = " + param);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        hasContentView = layoutResID != 0;
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        hasContentView = view != null;
    }

    @Override
    public final boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_PROGRESS:
                // Elapsed time over 6 seconds, capped at 0.99 so the value never reaches full;
                // after 3000 ms the input is 0.5.
                float interpolation = Math.min(0.99F, (SystemClock.uptimeMillis() - mBeginTime)/ 6000F);
                onInterpolationChanged(mInterpolator.getInterpolation(interpolation));
                // finish() sets mFinished, which ends this 10 ms rescheduling loop.
                if (!mFinished) {
                    mUIHandler.sendMessageDelayed(Message.obtain(mUIHandler, MSG_PROGRESS), 10L);
                }
                break;
            case MSG_FAIL:
                Toast.makeText(this, R.string.multidex_install_failed_toast, Toast.LENGTH_LONG).show();
                break;
            case MSG_FINISH:
                MultiDexInstaller.onInstallFinished(this);
                finish();
                overridePendingTransition(0, 0);
                if(DexConfig.DEBUG){
                    Log.d("MultiDexInstall", "    DexInstallActivity finish installing dex...");
                }
                break;
            case MSG_EXIT:
                System.exit(0);
                break;
        }
        return true;
    }

    @Override
    public final void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
        mUIHandler.obtainMessage(MSG_PROGRESS).sendToTarget();
        try {
            long time = System.currentTimeMillis();
            MultiDex.install(this);
            long costTime = System.currentTimeMillis() - time;
            if(DexConfig.DEBUG){
                Log.d("MultiDexInstall", "    DexInstallActivity dex process install, time = " + costTime + " ms");
            }
            //avoid too fast close UI
            if(hasContentView) {
                // With a layout shown, a 200 ms install sleeps 1700 ms more, so the screen stays
                // up for about 1.9 seconds.
                if (costTime < 500L)
                    sleepQuietly(1500L + costTime);
            }
            mUIHandler.obtainMessage(MSG_FINISH).sendToTarget();
        } catch (Exception exception) {
            if(DexConfig.DEBUG){
                exception.printStackTrace();
                Log.e("MultiDexInstall", "    DexInstallActivity dex process install fail, msg = " + exception.getMessage());
            }
            // The toast is shown only when the message mentions the code_cache directory; other
            // failures still reach MSG_FINISH, only silently.
            if(!TextUtils.isEmpty(exception.getMessage()) && exception.getMessage().contains(CODE_CACHE_DIR)) {
                mUIHandler.obtainMessage(MSG_FAIL, exception).sendToTarget();
            }
            mUIHandler.sendMessageDelayed(Message.obtain(mUIHandler, MSG_FINISH), 2000L);
        }
    }

    @Override
    public void onBackPressed() {

    }

    private void startInstallThread() {
        mBeginTime = SystemClock.uptimeMillis();
        new Thread(this, "WORK").start();
        if(DexConfig.DEBUG){
            Log.d("MultiDexInstall", "    DexInstallActivity begin to install dex...");
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Set after super.finish() so the next MSG_PROGRESS no longer reschedules itself.
        mFinished = true;
    }

    private static void sleepQuietly(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException interruptedException) {
            interruptedException.printStackTrace();
        }
    }

}
