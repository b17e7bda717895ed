/*
 * Forwards fragment filtering to a replaceable delegate held by a shared singleton, and rejects
 * every fragment while no delegate is set.
 */
package com.taobao.monitor.fragment.lifecycle;

import androidx.fragment.app.Fragment;

/**
 * 更灵活性的设置过滤器的方式
 */
public class DelegatingFragmentFilter implements FragmentFilter {

  public static final DelegatingFragmentFilter INSTANCE = new DelegatingFragmentFilter();

  private FragmentFilter delegate = null;

  public DelegatingFragmentFilter setDelegate(FragmentFilter delegate) {
    this.delegate = delegate;
    return this;
  }

  @Override
  public boolean accept(Fragment fragment) {
    // Copied to a local so the null check and the call use the same delegate even if setDelegate
    // runs in between.
    FragmentFilter delegate = this.delegate;
    if (delegate != null) {
      return delegate.accept(fragment);
    }
    // 没有 filter 时返回 false
    return false;
  }
}
