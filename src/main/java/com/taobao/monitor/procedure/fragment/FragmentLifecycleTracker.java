/*
 * Forwards fragment lifecycle callbacks as timestamped events to a dispatcher looked up through
 * MonitorFacade. It also ties the tracked fragment's procedure to the host activity's decor view
 * while the fragment's view exists. The constructor binds the dispatcher first. Every callback
 * then forwards only when that dispatcher passed the ProxyRegistry null-or-default check. The
 * view-created callback registers this tracker with the page's window callback proxy and attaches
 * the decor view, and the view-destroyed callback detaches and unregisters it.
 */
package com.taobao.monitor.procedure.fragment;

import android.app.Activity;
import android.view.View;
import android.view.Window;

import androidx.fragment.app.Fragment;

import com.taobao.monitor.core.MonitorFacade;
import com.taobao.monitor.event.dispatch.FragmentLifecycleDispatcher;
import com.taobao.monitor.event.dispatch.ListenerManager;
import com.taobao.monitor.event.dispatch.ProxyRegistry;
import com.taobao.monitor.view.BaseProcedure;
import com.taobao.monitor.view.event.ProcedureContext;
import com.taobao.monitor.view.event.WindowCallbackProxy;
import com.taobao.monitor.impl.util.TimeUtil;

/**
 * Tracks a single fragment as a BaseProcedure and receives its lifecycle callbacks as a
 * FragmentLifecycleListener.
 */
public class FragmentLifecycleTracker extends BaseProcedure<Fragment>
    implements FragmentLifecycleCallback.FragmentLifecycleListener {

  /**
   * Host activity whose window decor view is attached; when null, onFragmentViewCreated still
   * dispatches but skips attaching.
   */
  private final Activity activity;
  /**
   * Supplies the window callback proxy; it is dereferenced without a null check when the view is
   * created or destroyed.
   */
  private ProcedureContext pageManager;
  /**
   * Stays null unless the named trace is a FragmentLifecycleDispatcher, in which case all
   * forwarding below is skipped.
   */
  private FragmentLifecycleDispatcher lifecycleDispatcher;

  FragmentLifecycleTracker(
      Activity activity, Fragment fragment, ProcedureContext pageManager) {
    super(fragment, null);
    this.activity = activity;
    this.pageManager = pageManager;
    // Runs after activity and pageManager are assigned, so both are set when the dispatcher is
    // bound.
    bindDispatcher();
  }

  @Override
  protected void bindDispatcher() {
    super.bindDispatcher();

    // 开启监听
    ListenerManager manager = MonitorFacade.createTrace("FRAGMENT_LIFECYCLE_DISPATCHER");
    // instanceof is false for a null manager too, so a missing trace simply leaves the field
    // unset.
    if (manager instanceof FragmentLifecycleDispatcher) {
      lifecycleDispatcher = (FragmentLifecycleDispatcher) manager;
    }

  }

  @Override
  public void onFragmentPreAttached(Fragment fragment) {
    if (!ProxyRegistry.isNullOrDefault(lifecycleDispatcher)) {
      // The timestamp is read at forwarding time, so it reflects when the callback fired.
      lifecycleDispatcher.dispatchFragmentPreAttached(fragment, TimeUtil.currentTimeMillis());
    }
  }

  @Override
  public void onFragmentAttached(Fragment fragment) {
    if (!ProxyRegistry.isNullOrDefault(lifecycleDispatcher)) {
      lifecycleDispatcher.dispatchFragmentAttached(fragment, TimeUtil.currentTimeMillis());
    }
  }

  @Override
  public void onFragmentPreCreated(Fragment fragment) {
    if (!ProxyRegistry.isNullOrDefault(lifecycleDispatcher)) {
      lifecycleDispatcher.dispatchFragmentPreCreated(fragment, TimeUtil.currentTimeMillis());
    }
  }

  @Override
  public void onFragmentCreated(Fragment fragment) {
    if (!ProxyRegistry.isNullOrDefault(lifecycleDispatcher)) {
      lifecycleDispatcher.dispatchFragmentCreated(fragment, TimeUtil.currentTimeMillis());
    }
  }

  @Override
  public void onFragmentPreActivityCreated(Fragment fragment) {
    if (!ProxyRegistry.isNullOrDefault(lifecycleDispatcher)) {
      lifecycleDispatcher.dispatchFragmentPreCreateView(fragment, TimeUtil.currentTimeMillis());
    }
  }

  @Override
  public void onFragmentActivityCreated(Fragment fragment) {
    if (!ProxyRegistry.isNullOrDefault(lifecycleDispatcher)) {
      lifecycleDispatcher.dispatchFragmentCreateView(fragment, TimeUtil.currentTimeMillis());
    }
  }

  @Override
  public void onFragmentPreViewCreated(Fragment fragment) {
    if (!ProxyRegistry.isNullOrDefault(lifecycleDispatcher)) {
      lifecycleDispatcher.dispatchFragmentViewCreated(fragment, TimeUtil.currentTimeMillis());
    }
  }

  @Override
  public void onFragmentViewCreated(Fragment fragment) {
    if (!ProxyRegistry.isNullOrDefault(lifecycleDispatcher)) {
      lifecycleDispatcher.dispatchFragmentActivityCreated(
          fragment, TimeUtil.currentTimeMillis());
    }

    // These early returns come after the dispatch, so the event is reported even when no view can
    // be attached.
    if (activity == null) {
      return;
    }
    Window window = activity.getWindow();
    if (window == null) {
      return;
    }
    View view = window.getDecorView();
    if (view == null) {
      return;
    }

    // Registers this tracker before attaching the decor view; onFragmentViewDestroyed undoes both
    // steps.
    WindowCallbackProxy windowCallbackProxy = pageManager.getWindowCallbackProxy();
    if (windowCallbackProxy != null) {
      windowCallbackProxy.addListener(this);
    }
    attachView(view);
  }

  @Override
  public void onFragmentPreStarted(Fragment fragment) {
    if (!ProxyRegistry.isNullOrDefault(lifecycleDispatcher)) {
      lifecycleDispatcher.dispatchFragmentStarted(fragment, TimeUtil.currentTimeMillis());
    }
  }

  @Override
  public void onFragmentViewDestroyed(Fragment fragment) {
    if (!ProxyRegistry.isNullOrDefault(lifecycleDispatcher)) {
      lifecycleDispatcher.dispatchFragmentResumed(fragment, TimeUtil.currentTimeMillis());
    }
    // Detaches the view and then unregisters from the proxy, which mirrors the attach path.
    // Removal is attempted even if the attach path returned early.
    detachView();

    WindowCallbackProxy windowCallbackProxy = pageManager.getWindowCallbackProxy();
    if (windowCallbackProxy != null) {
      windowCallbackProxy.removeListener(this);
    }
  }

  @Override
  public void onFragmentPreResumed(Fragment fragment) {
    if (!ProxyRegistry.isNullOrDefault(lifecycleDispatcher)) {
      lifecycleDispatcher.dispatchFragmentPaused(fragment, TimeUtil.currentTimeMillis());
    }
  }

  @Override
  public void onFragmentStarted(Fragment fragment) {
    if (!ProxyRegistry.isNullOrDefault(lifecycleDispatcher)) {
      lifecycleDispatcher.dispatchFragmentStopped(fragment, TimeUtil.currentTimeMillis());
    }
  }

  @Override
  public void onFragmentResumed(Fragment fragment) {
    if (!ProxyRegistry.isNullOrDefault(lifecycleDispatcher)) {
      lifecycleDispatcher.dispatchFragmentDestroyView(fragment, TimeUtil.currentTimeMillis());
    }
  }

  @Override
  public void onFragmentPaused(Fragment fragment) {
    // Uses the same null-or-default guard as the other callbacks, so an unbound dispatcher makes
    // this a no-op.
    if (!ProxyRegistry.isNullOrDefault(lifecycleDispatcher)) {
      lifecycleDispatcher.dispatchFragmentDestroyed(fragment, TimeUtil.currentTimeMillis());
    }
  }
}
