/*
 * Receives activity lifecycle callbacks from ActivityDispatcher and forwards them to per-activity
 * trackers. On creation, a PageTracker taken from a pool is stored under the activity. Each later
 * lifecycle call looks up that tracker and passes on the timestamp. A second kind of tracker, for
 * visibility, is attached when an activity starts and it is not the one most recently created or
 * started; it is detached when that activity stops. The started count and the current activity are
 * shared by all callbacks, so the result depends on callbacks arriving in platform lifecycle
 * order.
 */
package com.taobao.monitor.activity.tracking;

import android.app.Activity;

import com.taobao.monitor.impl.activity.ObjectPool;
import com.taobao.monitor.event.dispatch.ActivityDispatcher;

import java.util.HashMap;
import java.util.Map;

public class ActivityTracker implements ActivityDispatcher.ActivityListener {
      public interface ActivityVisibilityListener {
    void onActivityStarted(Activity activity);
    void onActivityStopped(Activity activity);
  }

    public interface PageLifecycleListener {
    void onPageStarted(Activity activity, long timestamp);
    void onPageResumed(Activity activity, long timestamp);
    void onPagePaused(Activity activity, long timestamp);
    void onPageStopped(Activity activity, long timestamp);
    void onPageDestroyed(Activity activity, long timestamp);
  }
  /**
   * Page trackers keyed by activity identity; an entry exists only if the pool returned a tracker
   * at creation, and it lives until onActivityDestroyed.
   */
  private Map<Activity, PageLifecycleListener> map = new HashMap<Activity, PageLifecycleListener>();
  /**
   * Visibility trackers keyed by activity; an entry exists only between a qualifying start and the
   * matching stop.
   */
  private Map<Activity, ActivityVisibilityListener> visibilityTrackers = new HashMap<Activity, ActivityVisibilityListener>();
  /**
   * Last activity created or started, or null once nothing is started or once it is destroyed; it
   * decides whether a start counts as a return.
   */
  private Activity currentActivity = null;
  /**
   * Number of started activities not yet stopped; reaching zero clears currentActivity.
   */
  private int startedCount = 0;

  private final ObjectPool<PageTracker> pageTrackerProvider = new PageTrackerProvider();
  private final ObjectPool<VisibilityTracker> visibilityTrackerProvider = new VisibilityTrackerProvider();


  @Override
  public void onActivityCreated(Activity activity, Map<String, Object> bundle, long timestamp) {
    // The pool may return null, in which case this activity gets no page events at all for its
    // lifetime.
    PageTracker pageTracker = pageTrackerProvider.obtain();
    if (pageTracker != null) {
      map.put(activity, pageTracker);
      pageTracker.onPageCreated(activity, bundle, timestamp);
    }

    currentActivity = activity;
  }

  @Override
  public void onActivityStarted2(Activity activity, long timestamp) {
    // Counted before anything else, so the matching decrement in onActivityStopped2 keeps the
    // count balanced even when no tracker exists.
    startedCount++;

    PageLifecycleListener pageTracker = map.get(activity);
    if (pageTracker != null) {
      pageTracker.onPageStarted(activity, timestamp);
    }

    // only an activity coming back, not the one just created, gets a visibility tracker
    if (currentActivity != activity) {
      ActivityVisibilityListener visibilityTracker = visibilityTrackerProvider.obtain();
      if (visibilityTracker != null) {
        visibilityTracker.onActivityStarted(activity);
        // Example: A is created and started, so no tracker is attached. A opens B, so current
        // becomes B. B finishes and A starts again; current is B, not A, so A gets a visibility
        // tracker.
        visibilityTrackers.put(activity, visibilityTracker);
      }
    }

    currentActivity = activity;
  }

  @Override
  public void onActivityResumed(Activity activity, long timestamp) {
    PageLifecycleListener pageTracker = map.get(activity);
    if (pageTracker != null) {
      pageTracker.onPageResumed(activity, timestamp);
    }
  }

  @Override
  public void onActivityPaused(Activity activity, long timestamp) {
    PageLifecycleListener pageTracker = map.get(activity);
    if (pageTracker != null) {
      pageTracker.onPagePaused(activity, timestamp);
    }
  }

  @Override
  public void onActivityStopped2(Activity activity, long timestamp) {
    // If A is the only started activity, stopping it drops the count to 0, which clears
    // currentActivity. A later restart of A then differs from current and is treated as a return.
    startedCount--;

    PageLifecycleListener pageTracker = map.get(activity);
    if (pageTracker != null) {
      pageTracker.onPageStopped(activity, timestamp);
    }

     ActivityVisibilityListener visibilityTracker = visibilityTrackers.get(activity);
    if (visibilityTracker != null) {
      visibilityTracker.onActivityStopped(activity);
      // Removed on stop, so the next qualifying start obtains a fresh tracker from the pool.
      visibilityTrackers.remove(activity);
    }

    if (startedCount == 0) {
      currentActivity = null;
    }
  }

  @Override
  public void onActivityDestroyed(Activity activity, long timestamp) {
    PageLifecycleListener pageTracker = map.get(activity);
    if (pageTracker != null) {
      pageTracker.onPageDestroyed(activity, timestamp);

    }
    // Removed even when no tracker was stored, so the map never keeps a destroyed activity as a
    // key.
    map.remove(activity);
    // Cleared only when the destroyed activity is the current one; destroying a background
    // activity leaves current unchanged.
    if (activity == currentActivity) {
      currentActivity = null;
    }
  }

}
