package com.norveza.reader.freereadact;

/**
 * 免费阅读时长的提示：提示文案与其中高亮的数字
 */
public class FreeReadHintInfo {
    private String message;
    private int number;

    public String getMessage() {
        return message;
    }

    public int getNumber() {
        return number;
    }
}
