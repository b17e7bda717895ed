/*
 * Reads a whole stream into bytes and accepts them only when their count equals the length given
 * at construction. Accepted bytes are wrapped in a ChapterContentBean2 with code 200 and a success
 * message. A length mismatch, a null read or any exception during reading returns null, so null is
 * the only failure signal.
 */
package com.norveza.model.chapter;

import com.bravadex.android.utils.FileUtils2;
import com.norveza.model.catalog.parse.StreamParser;
import com.norveza.core.bean.ChapterContentBean2;

import java.io.InputStream;

/**
 * 按预期长度校验并封装章节字节数据
 */
public class ChapterContentBytesParser implements StreamParser {

    private int expectedLength = 0;

    public ChapterContentBytesParser(int expectedLength) {
        this.expectedLength = expectedLength;
    }

    @Override
    public Object parse(InputStream value) {
        byte data[] = null;
        try {
            data = FileUtils2.toByteArray(value);
            if (data == null || data.length != expectedLength) {
                return null;
            }
            return createResult(data);
        } catch(Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private ChapterContentBean2 createResult(byte data[]) {
        ChapterContentBean2 result = new ChapterContentBean2();
        result.setMessage("获取内容成功");
        result.setCode(200);
        result.setChapterBytes(data);
        return result;
    }
}
