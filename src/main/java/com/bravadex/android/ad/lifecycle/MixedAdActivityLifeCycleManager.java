/*
 * Singleton that registers itself as an Application activity lifecycle listener and forwards
 * start, resume, pause, stop and destroy events to ad observers bound to a host activity.
 * registerLife files observers under the activity's hashCode, each lifecycle callback looks that
 * key up and dispatches through handleLife, and unRegisterLife drops the key. init must run with
 * the Application before any events arrive. Observers are held only through SoftReference, so one
 * reclaimed by the garbage collector stops receiving events.
 */
package com.bravadex.android.ad.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 混合广告Activity 生命周期管理类
 */

public class MixedAdActivityLifeCycleManager implements Application.ActivityLifecycleCallbacks {

    /**
     * Maps Activity.hashCode() to the observers bound to that activity, in registration order; the
     * same observer registered twice is called twice per event.
     */
    private SparseArray<List<SoftReference<AdBaseLifeCycleObserver>>> mLifes;


    private MixedAdActivityLifeCycleManager() {
        mLifes = new SparseArray<>();
    }

    /**
     * The holder class is loaded on the first call, so the instance is created lazily and only
     * once, with class initialization making construction thread-safe.
     */
    public static MixedAdActivityLifeCycleManager getInstance() {
        return sHolder.sInstance;
    }

    private static class sHolder {
        static MixedAdActivityLifeCycleManager sInstance = new MixedAdActivityLifeCycleManager();
    }


    /**
     * 注册 Activity 生命周期回调
     *
     * @param application
     */
    public void init(Application application) {

        if (application == null) {
            return;
        }
        application.registerActivityLifecycleCallbacks(this);
    }


    /**
     * 注册广告业务与
     * HostActivity 绑定
     *
     * @param activity
     * @param lifeCycle
     */
    public void registerLife(Activity activity, AdBaseLifeCycleObserver lifeCycle) {

        if (activity == null || lifeCycle == null) {
            return;
        }

        // A list is created on the first registration for an activity, so an activity with no
        // observers has no entry at all.
        List<SoftReference<AdBaseLifeCycleObserver>> lifes = mLifes.get(activity.hashCode());
        if (lifes == null) {
            lifes = new ArrayList<>();
            mLifes.put(activity.hashCode(), lifes);
        }

        lifes.add(new SoftReference<>(lifeCycle));

    }


    /**
     * 解除广告业务与 HostActivity 的绑定
     *
     * @param activity
     */
    public void unRegisterLife(Activity activity) {
        if (activity == null) {
            return;
        }
        mLifes.remove(activity.hashCode());
    }


    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        handleLife(activity, "onStart");
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // The resume event is dispatched before clearing; once this activity has a non-empty list,
        // clear() removes the lists of every activity, not just this one, so observers must
        // register again to receive later events.
        handleLife(activity, "onResume");
        //当前activity resume回调后，就清空SoftReference
        List<SoftReference<AdBaseLifeCycleObserver>> softReferences = mLifes.get(activity.hashCode());
        if (softReferences != null && !softReferences.isEmpty()) {
            mLifes.clear();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        handleLife(activity, "onPause");
    }

    @Override
    public void onActivityStopped(Activity activity) {
        handleLife(activity, "onStop");
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        handleLife(activity, "onDestroy");
    }


    /**
     * A null activity or empty event name does nothing; a name outside the five handled cases
     * matches no switch branch and is ignored, as are cleared soft references.
     */
    private void handleLife(Activity activity, String lifeCycle) {

        if (activity == null || TextUtils.isEmpty(lifeCycle)) {
            return;
        }


        List<SoftReference<AdBaseLifeCycleObserver>> lifes = mLifes.get(activity.hashCode());
        if (lifes != null && lifes.size() > 0) {
            for (SoftReference<AdBaseLifeCycleObserver> life : lifes) {
                if (life == null) {
                    continue;
                }

                AdBaseLifeCycleObserver lifeCycleObserver = life.get();
                if (lifeCycleObserver == null) {
                    continue;
                }

                switch (lifeCycle) {

                    case "onStart":
                        lifeCycleObserver.onStart();
                        break;

                    case "onStop":
                        lifeCycleObserver.onStop();
                        break;

                    case "onResume":
                        lifeCycleObserver.onResume();
                        break;

                    case "onPause":
                        lifeCycleObserver.onPause();
                        break;

                    case "onDestroy":
                        lifeCycleObserver.onDestroy();
                        break;
                }
            }
        }
    }

}
