package com.norveza.model.catalog.parse;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * sax解析方式
 */

public interface SaxParser {

    /**
     * 解析数据流
     *
     * @param in      数据流
     * @param handler sax handler
     * @return 返回的结果
     * @throws ParserConfigurationException parser configuration exception
     * @throws SAXException                 exception
     * @throws IOException                  exception
     */
    Object parse(InputStream in, CatalogSaxHandler handler)
            throws ParserConfigurationException, SAXException, IOException;
}
