/*
 * Callback that receives a topclass type string to apply.
 */
package com.norveza.browser.jsapi.listener;

public interface ResetTopclassListener {

  void setTopclassValue(String type);
}
