/*
 * Supplies fragment view listeners by building a new one on every acquire instead of reusing
 * instances, and yields null when ApmSwitches.enableCpu is false.
 */
package com.taobao.monitor.fragment.lifecycle;

import com.taobao.monitor.core.ApmSwitches;
import com.taobao.monitor.impl.processor.ViewListenerHandle;
import com.taobao.monitor.impl.processor.ObjectPool;

/**
 * 提供 fragment 用户可见事件监听对象
 */
class PooledViewListenerPool implements ObjectPool {

  @Override
  public ViewListenerHandle acquire() {
    return createViewListener();
  }

  /**
   *  fragment 用户可见事件 监听，开关关闭时返回 null
   */
  public PooledViewListener createViewListener() {
    return ApmSwitches.enableCpu ? new PooledViewListener() : null;
  }

}
