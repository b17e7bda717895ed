/*
 * Loading screen shown while secondary dex files are installed; it polls MultiDexHelper from a
 * main-thread handler that drives every step by message code. Each progress tick updates the bar
 * from elapsed time and then does one of three things: reports the error file's text, finishes
 * once the helper says the install is done, or schedules another tick 10 ms later. A failure waits
 * 2 s before finishing, and finishing deletes the marker and error files. Destroying the activity
 * schedules a process exit one second later.
 */
package com.norveza.multidex;

import android.app.Activity;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.norveza.controller.main.R;

public class DexActivity extends Activity implements Handler.Callback {

    private static final int MSG_PROGRESS = 101;
    private static final int MSG_FAIL = 102;
    private static final int MSG_FINISH = 103;
    private static final int MSG_EXIT = 200;
    
    private static final String ERROR_EXCPTION = "code_cache";

    private Handler mUIHandler;
    private Interpolator mInterpolator;
    private ProgressBar mProgressBar;
    
    private long mBeginTime;
    private boolean mFinished;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Bound to the main looper, so every step, including the progress-bar update, runs on the
        // UI thread.
        mUIHandler = new Handler(Looper.getMainLooper(), this);
        mInterpolator = new DecelerateInterpolator(3.0f);
        setContentView(R.layout.layout_loading_for_dex);

        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);

        ImageView splashImg = (ImageView) findViewById(R.id.loading_splash_logo);
        splashImg.setImageResource(R.drawable.icon_splash);

        mUIHandler.sendEmptyMessage(MSG_PROGRESS);
        // The first tick is queued before mBeginTime is set, but it cannot run until onCreate
        // returns, so it sees the start time.
        mBeginTime = SystemClock.uptimeMillis();


        setStatusBarTintEnabled(true);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_PROGRESS:
                // Progress is elapsed time over 6 s, capped at 0.99, then eased by a decelerate
                // curve of factor 3, which is 1 - (1 - x)^6. For example, after 3000 ms x is 0.5
                // and the bar reaches about 98% of its maximum.
                final float beginProg = Math.min(0.99f, (float) (SystemClock.uptimeMillis() - mBeginTime) / 6000);
                final float progress = mInterpolator.getInterpolation(beginProg);
                mProgressBar.setProgress((int) (progress * mProgressBar.getMax()));

                // Once finish has been called, no further ticks are scheduled, which ends the
                // polling loop.
                if (!mFinished) {
                    String dexError = MultiDexHelper.getErrorMessage(this);
                    if (!TextUtils.isEmpty(dexError)) {
                        mUIHandler.obtainMessage(MSG_FAIL, dexError).sendToTarget();
                    } else if (MultiDexHelper.hasInstalled(this, mBeginTime)) {
                        mUIHandler.sendEmptyMessage(MSG_FINISH);
                    } else {
                        mUIHandler.sendEmptyMessageDelayed(MSG_PROGRESS, 10);
                    }
                }
                break;
            case MSG_FAIL:
                String error = (String) msg.obj;
                // Only error text containing "code_cache" gets a toast; other failures close
                // without one.
                if (error.contains(ERROR_EXCPTION)) {
                    Toast.makeText(this, getString(R.string.multidex_install_failed_toast), Toast.LENGTH_LONG).show();
                }
                // The 2 s delay keeps the long toast visible before the screen closes.
                mUIHandler.sendEmptyMessageDelayed(MSG_FINISH, 2000);
                break;
            case MSG_FINISH:
                MultiDexHelper.cleanTempFiles(this);
                finish();
                overridePendingTransition(0, 0);
                break;
            case MSG_EXIT:
                // Ends the whole process; control does not return to reach the default case.
                System.exit(0);
            default:
                break;
        }
        return true;
    }

    @Override
    public void finish() {
        super.finish();
        mFinished = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Queued on the main looper, so the process ends about one second after this screen is
        // destroyed.
        mUIHandler.sendEmptyMessageDelayed(MSG_EXIT, 1000);
    }

    /**
     * Tints the status bar translucent black. On API 21 and up it colors the bar itself and lays
     * content out beneath it. On API 19 and 20 it makes the bar translucent and adds a tinted view
     * over the top of the decor.
     */
    private void setStatusBarTintEnabled(boolean on) {
        if(!on)
            return;

        int statusColor = Color.parseColor("#33000000");
        Window win = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            win.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            win.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            win.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            win.setStatusBarColor(statusColor);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(this, true);
            ViewGroup decorViewGroup = (ViewGroup) win.getDecorView();
            boolean needAddFillView = true;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                boolean themeTranslucentStatus;
                TypedArray a = obtainStyledAttributes(new int[]{android.R.attr.windowTranslucentStatus, android.R.attr.windowTranslucentNavigation});
                try {
                    themeTranslucentStatus = a.getBoolean(0, false);
                } finally {
                    a.recycle();
                }

                // without the translucent flag on the window, fall back to the theme attribute
                WindowManager.LayoutParams localLayoutParams = win.getAttributes();
                if ((WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS & localLayoutParams.flags) == 0) {
                    needAddFillView = themeTranslucentStatus;
                }
            } else {
                needAddFillView = false;
            }

            // The filler is as tall as the system status bar and is pinned to the top of the decor
            // view.
            if (needAddFillView) {
                View mTranslucentStatusBar = new View(this);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(getResources()));
                params.gravity = Gravity.TOP;
                mTranslucentStatusBar.setLayoutParams(params);
                mTranslucentStatusBar.setBackgroundColor(statusColor);
                mTranslucentStatusBar.setVisibility(View.VISIBLE);

                mTranslucentStatusBar.setContentDescription("沉浸式占位的View");

                decorViewGroup.addView(mTranslucentStatusBar);
            }
        }
    }

    private static void setTranslucentStatus(Activity activity, boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        if (on) {
            winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        } else {
            winParams.flags &= ~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }
        win.setAttributes(winParams);
    }

    private int getStatusBarHeight(Resources resources) {
        int result = 0;
        // Looks up the platform status-bar height by name. If it is not found, the height stays 0
        // and the filler view has no height.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId);
        }
        return result;
    }
}
