/*
 * Stand-in for orange's com.taobao.orange.SimpleConfigListener.
 */
package com.taobao.orange;

public interface SimpleConfigListener extends OrangeListener {
    void onConfigUpdate(String groupName);
}
