/*
 * Tracks fragments through events from the lifecycle dispatcher: each fragment gets a pooled
 * callbacks object at pre-attach, and every later event is forwarded to that object with its
 * timestamp. The callbacks live in a map from onFragmentPreAttached until onFragmentDestroyed
 * removes them, so a fragment that had no pre-attach, or for which the pool returned null, is
 * ignored. Separately, a nesting counter and the current fragment decide when a fragment accepted
 * by the shared filter gets a pooled view listener told it is shown. onFragmentResumed tells that
 * listener the fragment is hidden and drops it.
 */
package com.taobao.monitor.fragment.lifecycle;

import androidx.fragment.app.Fragment;

import com.taobao.monitor.view.ActivityTimes;
import com.taobao.monitor.impl.processor.ObjectPool;
import com.taobao.monitor.event.dispatch.FragmentLifecycleDispatcher;

import java.util.HashMap;
import java.util.Map;

public class FragmentLifecycleMonitor implements FragmentLifecycleDispatcher.FragmentLifecycleListener {

  /**
   * An entry exists only between onFragmentPreAttached and onFragmentDestroyed; a fragment missing
   * here receives no callbacks.
   */
  private Map<Fragment, FragmentLifecycleCallbacks> map = new HashMap<>();
  /**
   * Filled in onFragmentViewCreated and emptied per fragment in onFragmentResumed, right after
   * onViewHidden.
   */
  private Map<Fragment, FragmentViewListener> viewListeners = new HashMap<>();
  /**
   * Nesting count: views created for A then B give 2, and resuming B then A brings it back to 0,
   * which clears currentFragment.
   */
  private int resumeDepth = 0;

  private final ObjectPool<PooledCallbacks> callbacksPool = new PooledCallbacksPool();
  private final ObjectPool<PooledViewListener> viewListenerPool = new PooledViewListenerPool();
  private Fragment currentFragment; // 当前可见的Fragment

  @Override
  public void onFragmentPreAttached(Fragment fragment, long preCallStartTime) {

    ActivityTimes.INSTANCE.addClassName(fragment.getClass().getName());

    // acquire may return null; then no map entry is made and every later event for this fragment
    // is skipped.
    FragmentLifecycleCallbacks callbacks = callbacksPool.acquire();
    if (callbacks != null) {
      map.put(fragment, callbacks);
      callbacks.onAttached(fragment, preCallStartTime);

    }
  }

  @Override
  public void onFragmentAttached(Fragment fragment , long postCallStartTime) {
    FragmentLifecycleCallbacks callbacks = map.get(fragment);
    if (callbacks != null) {
      callbacks.onCreated(fragment , postCallStartTime);
    }
  }

  @Override
  public void onFragmentPreCreated(Fragment fragment , long preCreateTime) {
    FragmentLifecycleCallbacks callbacks = map.get(fragment);
    if (callbacks != null) {
      callbacks.onViewCreated(fragment , preCreateTime);
    }
  }

  @Override
  public void onFragmentCreated(Fragment fragment , long postCalledTime) {
    FragmentLifecycleCallbacks callbacks = map.get(fragment);
    if (callbacks != null) {
      callbacks.onActivityCreated(fragment, postCalledTime);
    }
  }

  @Override
  public void onFragmentPreCreateView(Fragment fragment , long preCreateTime) {
    FragmentLifecycleCallbacks callbacks = map.get(fragment);
    if (callbacks != null) {
      callbacks.onStarted(fragment, preCreateTime);
    }
  }

  @Override
  public void onFragmentCreateView(Fragment fragment , long postCreateTime) {
    FragmentLifecycleCallbacks callbacks = map.get(fragment);
    if (callbacks != null) {
      callbacks.onSaveInstanceState(fragment, postCreateTime);
    }
  }

  @Override
  public void onFragmentViewCreated(Fragment fragment , long preResumeTime) {
    // Counted before the filter check, even for rejected fragments, so each onFragmentResumed has
    // a matching decrement.
    resumeDepth++;
    FragmentLifecycleCallbacks callbacks = map.get(fragment);
    if (callbacks != null) {
      callbacks.onResumed(fragment, preResumeTime);
    }

    // 切换到新的 Fragment 且通过过滤器时，开始监听其可见性
    if (currentFragment != fragment && DelegatingFragmentFilter.INSTANCE.accept(fragment)) {
      FragmentViewListener fragmentViewListener = viewListenerPool.acquire();
      if (fragmentViewListener != null) {
        // If the pool returned null nothing is stored, and onFragmentResumed later finds no
        // listener to hide.
        fragmentViewListener.onViewShown(fragment);
        viewListeners.put(fragment, fragmentViewListener);
      }
    }
    // Set even when the filter rejected the fragment, so the next fragment is compared against it.
    currentFragment = fragment;

  }

  @Override
  public void onFragmentActivityCreated(Fragment fragment , long postResumeTime) {
    FragmentLifecycleCallbacks callbacks = map.get(fragment);
    if (callbacks != null) {
      callbacks.onHiddenChanged(fragment, postResumeTime);
    }
  }

  @Override
  public void onFragmentStarted(Fragment fragment , long prePauseTime) {
    FragmentLifecycleCallbacks callbacks = map.get(fragment);
    if (callbacks != null) {
      callbacks.onSetUserVisibleHint(fragment, prePauseTime);
    }

  }

  @Override
  public void onFragmentResumed(Fragment fragment , long postPauseTime) {
    // Decremented first so the zero check below sees the count after this fragment has left.
    resumeDepth--;
    FragmentLifecycleCallbacks callbacks = map.get(fragment);
    if (callbacks != null) {
      callbacks.onPaused(fragment , postPauseTime);
    }

    // Null for fragments that never got a listener: rejected by the filter, already current, or
    // the pool returned null.
    FragmentViewListener fragmentViewListener = viewListeners.get(fragment);
    if (fragmentViewListener != null) {
      fragmentViewListener.onViewHidden(fragment);
      viewListeners.remove(fragment);
    }

    // The current fragment resets only when the outermost level finishes, so the same fragment
    // created again afterwards counts as new and gets a listener again.
    if (resumeDepth == 0) {
      currentFragment = null;
    }

  }

  @Override
  public void onFragmentPaused(Fragment fragment , long preStopTime) {
    FragmentLifecycleCallbacks callbacks = map.get(fragment);
    if (callbacks != null) {
      callbacks.onStopped(fragment, preStopTime);
    }
  }

  @Override
  public void onFragmentStopped(Fragment fragment , long preDestroyTime) {
    FragmentLifecycleCallbacks callbacks = map.get(fragment);
    if (callbacks != null) {
      callbacks.onViewDestroyed(fragment, preDestroyTime);
    }
  }

  @Override
  public void onFragmentDestroyView(Fragment fragment , long postDestroyTime) {
    FragmentLifecycleCallbacks callbacks = map.get(fragment);
    if (callbacks != null) {
      callbacks.onDestroyed(fragment, postDestroyTime);
    }
  }

  @Override
  public void onFragmentDestroyed(Fragment fragment , long postDestroyTime) {
    FragmentLifecycleCallbacks callbacks = map.get(fragment);
    if (callbacks != null) {
      callbacks.onDetached(fragment, postDestroyTime);
    }
    // Removed after onDetached and regardless of whether callbacks existed, which also releases
    // the map's reference to the fragment.
    map.remove(fragment);
  }

  /**
   * Gets one shown and one hidden notice for each visible span of an accepted fragment.
   */
  public interface FragmentViewListener {
    void onViewShown(Fragment fragment);
    void onViewHidden(Fragment fragment);
  }

  /**
   * Gets one call per dispatcher event for its fragment, in arrival order, with the timestamp the
   * dispatcher passed.
   */
  public interface FragmentLifecycleCallbacks {

    void onAttached(Fragment fragment, long preApplicationOnCreateTime);
    void onCreated(Fragment fragment, long postApplicationOnCreateTime);
    void onViewCreated(Fragment fragment, long preCallApplicationOnCreated);
    void onActivityCreated(Fragment fragment, long postCallApplicationOnCreated);

    void onStarted(Fragment fragment, long preCallActivityOnCreateTime);
    void onSaveInstanceState(Fragment fragment, long postCallActivityOnCreateTime);
    void onResumed(Fragment fragment, long preCallActivityOnResumeTime);
    void onHiddenChanged(Fragment fragment, long postCallActivityOnResumeTime);

    void onSetUserVisibleHint(Fragment fragment, long preCallActivityOnPauseTime);
    void onPaused(Fragment fragment , long postCallActivityOnPauseTime);
    void onStopped(Fragment fragment, long preCallActivityOnDestroyTime);
    void onViewDestroyed(Fragment fragment, long postCallActivityOnDestroyTime);

    void onDestroyed(Fragment fragment, long postCallSaveInstanceStateTime );
    void onDetached(Fragment fragment, long postCallOnLowMemoryTime);
  }

}
