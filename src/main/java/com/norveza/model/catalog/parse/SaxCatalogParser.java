/*
 * Runs a CatalogSaxHandler over an XML stream using the platform SAX parser. Each call builds a
 * fresh factory and reader, turns off external general and parameter entities, feeds the stream
 * and returns handler.getResult(). The result type depends entirely on the handler, and failures
 * propagate as the declared exceptions.
 */
package com.norveza.model.catalog.parse;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * 使用sax解析数据流
 */

public class SaxCatalogParser implements SaxParser {

    @Override
    public Object parse(InputStream in, CatalogSaxHandler handler)
            throws ParserConfigurationException, SAXException, IOException {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        SAXParser parser = factory.newSAXParser();
        XMLReader xmlReader = parser.getXMLReader();
        // 不解析外部实体
        xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        xmlReader.setContentHandler(handler);
        InputSource inputSource = new InputSource(in);
        xmlReader.parse(inputSource);
        return handler.getResult();
    }
}
