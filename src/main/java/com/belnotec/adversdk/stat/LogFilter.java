/*
 * Receives the contents of one log file as a JSON array string and returns true once they are
 * handled.
 */
package com.belnotec.adversdk.stat;

public interface LogFilter {
    /**
     * 文本内容以JsonArray的形式传递，例如：[{},{}]
     */
    boolean isHandled( String logs);
}
