/*
 * Stand-in for orange's com.taobao.orange.OrangeListener: the base of the config listeners.
 */
package com.taobao.orange;

public interface OrangeListener {
}
