/*
 * Fans activity lifecycle callbacks out to one shared list of LifecycleListener objects held
 * through weak references. register and unregister do not change the list directly; they queue the
 * change on ThreadUtil. The callbacks iterate the list on the thread that delivers them. Listeners
 * that have been garbage-collected are skipped, and destroy events are received but not forwarded.
 */
package com.elravo.sdk.business.ad;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.elravo.sdk.util.ThreadUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class LifecycleDispatcher implements Application.ActivityLifecycleCallbacks {
  /**
   * Created eagerly, and the constructor is private, so getInstance always returns this one
   * object.
   */
  private static LifecycleDispatcher sInstance = new LifecycleDispatcher();
  /**
   * Weak references mean the dispatcher does not keep a listener alive; the caller must hold its
   * own strong reference, or the listener silently stops receiving events.
   */
  private List<WeakReference<LifecycleListener>> listeners = new ArrayList<>();

  private LifecycleDispatcher() {
  }

  public static LifecycleDispatcher getInstance() {
    return sInstance;
  }

  @Override
  public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    for (WeakReference<LifecycleListener> l : listeners) {
      LifecycleListener lifecycleListener = l.get();
      if (lifecycleListener == null) {
        continue;
      }
      // Only the activity is forwarded; the saved-state Bundle is dropped.
      lifecycleListener.onActivityCreated(activity);
    }
  }

  /**
   * 注册生命周期的监听
   */
  public void register(final LifecycleListener lifecycleListener) {
    // The add runs later on the ThreadUtil task, which is given 2 as its first argument, so events
    // delivered before that task runs miss the new listener.
    ThreadUtil.execute(2, new Runnable() {
      @Override
      public void run() {
        boolean isExist = false;
        // 判断是否已经添加这个listener
        for (WeakReference<LifecycleListener> l : listeners) {
          LifecycleListener listener = l.get();
          // Compares by identity, so registering the same object twice keeps one entry, while two
          // distinct objects each get their own.
          if (listener != null && lifecycleListener == listener) {
            isExist = true;
            break;
          }
        }
        if (!isExist) {
          listeners.add(new WeakReference<>(lifecycleListener));
        }
      }
    });
  }

  /**
   * 销毁生命周期的监听
   */
  public void unregister(final LifecycleListener lifecycleListener) {
    ThreadUtil.execute(2, new Runnable() {
      @Override
      public void run() {
        // 判断是否已经添加这个listener
        for (WeakReference<LifecycleListener> l : listeners) {
          LifecycleListener listener = l.get();
          if (listener != null && lifecycleListener == listener) {
            // Breaking right after the removal is required, because continuing the for-each over
            // the ArrayList after a removal would throw ConcurrentModificationException.
            listeners.remove(l);
            break;
          }
        }
      }
    });
  }

  @Override
  public void onActivityStarted(Activity activity) {
    for (WeakReference<LifecycleListener> lifecycleListener : listeners) {
      LifecycleListener listener = lifecycleListener.get();
      if (listener == null) {
        continue;
      }
      listener.onActivityStarted(activity);
    }
  }

  @Override
  public void onActivityResumed(Activity activity) {
    for (WeakReference<LifecycleListener> lifecycleListener : listeners) {
      LifecycleListener listener = lifecycleListener.get();
      if (listener == null) {
        continue;
      }
      listener.onActivityResumed(activity);
    }
  }

  @Override
  public void onActivityPaused(Activity activity) {
    for (WeakReference<LifecycleListener> lifecycleListener : listeners) {
      LifecycleListener listener = lifecycleListener.get();
      if (listener == null) {
        continue;
      }
      listener.onActivityPaused(activity);
    }
  }

  @Override
  public void onActivityStopped(Activity activity) {
    for (WeakReference<LifecycleListener> lifecycleListener : listeners) {
      LifecycleListener listener = lifecycleListener.get();
      if (listener == null) {
        continue;
      }
      listener.onActivityStopped(activity);
    }
  }

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    for (WeakReference<LifecycleListener> lifecycleListener : listeners) {
      LifecycleListener listener = lifecycleListener.get();
      if (listener == null) {
        continue;
      }
      listener.onActivitySaveInstanceState(activity, outState);
    }
  }

  /**
   * Left empty, and LifecycleListener has no destroy hook, so activity destruction never reaches
   * listeners.
   */
  @Override
  public void onActivityDestroyed(Activity activity) {

  }

  /**
   * Abstract with empty bodies, so a subclass overrides only the events it needs.
   */
  public static abstract class LifecycleListener {

    public void onActivityStopped(Activity activity) {
    }

    public void onActivityStarted(Activity activity) {
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    public void onActivityResumed(Activity activity) {
    }

    public void onActivityPaused(Activity activity) {
    }

    public void onActivityCreated(Activity activity) {
    }
  }
}
