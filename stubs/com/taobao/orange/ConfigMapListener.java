/*
 * Stand-in for orange's com.taobao.orange.ConfigMapListener.
 */
package com.taobao.orange;

import java.util.HashMap;

public interface ConfigMapListener extends OrangeListener {
    void onConfigUpdate(String groupName, HashMap<String, String> configs);
}
