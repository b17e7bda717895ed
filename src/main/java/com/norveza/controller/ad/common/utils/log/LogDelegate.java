/*
 * Logging sink behind AppLog, with one method per level that takes a tag and a message and returns
 * an int.
 */
package com.norveza.controller.ad.common.utils.log;

public interface LogDelegate {

    int d(String tag, String msg);

    int e(String tag, String msg);

}
