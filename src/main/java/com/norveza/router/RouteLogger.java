/*
 * Debug and error log sink for the router, set through RouterConfig.
 */
package com.norveza.router;

public interface RouteLogger {

    void d(String module, String msg);

    void e(String module, String msg);
}
