/*
 * SAX handler that collects the text of ChapterContent elements and then decodes each piece into
 * display text. startDocument creates the list, and startElement marks whether the incoming text
 * belongs to a ChapterContent element. characters joins the text pieces in currentContent, and
 * endElement stores the finished string and resets it. getResult runs getChapterContents, which
 * must come after parsing because it consumes and drops the collected list.
 */
package com.norveza.model.chapter;

import android.text.TextUtils;

import com.bravadex.android.utils.StringUtils2;
import com.bravadex.android.utils.Rot13Utils;
import com.norveza.model.HtmlUtils;
import com.norveza.model.catalog.parse.CatalogSaxHandler;
import com.norveza.security.SecurityCodec;
import com.norveza.support.global.AppLog;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ChapterContentCdnParser extends CatalogSaxHandler {

    private String TAG = "ChapterContentCdnParser";
    private String currentContent = null;
    private List<String> contents;
    private int contentDepth = 0;

    @Override
    public Object getResult() {
        return getChapterContents();
    }

    @Override
    public void startDocument() {
        try {
            super.startDocument();
            contents = new ArrayList<String>();
        } catch (SAXException e) {
            AppLog.error(TAG, "解析格式错误");
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        try {
            super.startDocument();
            if ("ChapterContent".equals(localName) || "ChapterContent".equals(qName)) {
                contentDepth = 1;
            } else {
                // Any other start tag turns collecting off, so text is kept only while the most
                // recently opened element is ChapterContent.
                contentDepth = 0;
            }
        } catch (SAXException e) {
            AppLog.error(TAG, "解析格式错误");
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        try {
            super.characters(ch, start, length);
            String text = new String(ch, start, length);
            // One element's text can arrive in several chunks, so the chunks are joined until the
            // end tag.
            if (!TextUtils.isEmpty(text) && contentDepth == 1) {
                if (currentContent == null) {
                    currentContent = text;
                } else {
                    currentContent += text;
                }
            }
        } catch (SAXException e) {
            e.printStackTrace();
            AppLog.error(TAG, "解析内容错误");
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        if ("ChapterContent".equals(localName) || "ChapterContent".equals(qName)) {
            // An element with no text adds null here, which getChapterContents later skips.
            contents.add(currentContent);
            currentContent = null;
        }
    }

    public List<String> getChapterContents() {
        List<String> result = new ArrayList<String>();
        String c;
        int len = contents.size();
        for (int i = 0; i < len; i++) {
            c = contents.get(i);
            try {
                if (!TextUtils.isEmpty(c)) {
                    // Each piece is reversed with rot13, decoded by SecurityCodec, read as UTF-8,
                    // has br tags turned into newlines and is then formatted.
                    c = new String(SecurityCodec.decode(Rot13Utils.rot13(c), 0), "UTF-8");
                    c = HtmlUtils.convertBrToNewline(c);
                    c = StringUtils2.formatContent(c);
                    result.add(c);
                }
            } catch (Exception e) {
                // 解码失败的章节内容直接跳过
            }
        }
        // Clearing and nulling the list means a further call needs a fresh parse, whose
        // startDocument creates a new list.
        contents.clear();
        contents = null;
        return result;
    }
}
