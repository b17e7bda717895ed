/*
 * Base for SAX content handlers whose output SaxCatalogParser returns through getResult once
 * parsing ends.
 */
package com.norveza.model.catalog.parse;

import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX解析处理器基类，解析完成后通过getResult返回结果
 */

public abstract class CatalogSaxHandler extends DefaultHandler {

    public final int successCode = 200;

    public abstract Object getResult();
}
