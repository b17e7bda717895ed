/*
 * Stand-in for orange's com.taobao.orange.CacheAwareConfigListener.
 */
package com.taobao.orange;

public interface CacheAwareConfigListener extends OrangeListener {
    void onConfigUpdate(String groupName, boolean fromCache);
}
