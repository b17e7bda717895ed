/*
 * Hook that checks a downloaded file against the response headers and returns one of three
 * outcomes: fail, skip or success.
 */
package com.taobao.downloader.inner;

import java.io.File;
import java.util.List;
import java.util.Map;

public interface ICustomFileChecker {

    CheckResult checkHeader(Map<String, List<String>> header, File file);

    enum CheckResult{
        /**
         * 处理失败
         */
        FAIL,
        /**
         * 跳过处理
         */
        SKIP,
        /**
         * 处理成功
         */
        SUCCESS
    }
}
