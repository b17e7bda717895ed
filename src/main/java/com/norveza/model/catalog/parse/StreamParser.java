package com.norveza.model.catalog.parse;

import java.io.InputStream;

/**
 * 用于解析流
 */

public interface StreamParser {

    /**
     * 解析数据流
     *
     * @param in      数据流
     * @return 返回的结果
     */
    Object parse(InputStream in);
}
