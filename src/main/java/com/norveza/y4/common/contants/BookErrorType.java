package com.norveza.y4.common.contants;

/**
 * 书籍打开失败的类型；序号与 ReaderErrorMessages.errorMessages 的下标一一对应，经 Intent 传回书架
 */
public enum BookErrorType {
    TYPE_BOOKFORMAT_ERROR,
    TYPE_BOOK_NOTEXISTS,
    TYPE_BOOKCONTENT_EMPTY,
    TYPE_BOOKOPEN_ERROR,
    TYPE_SDKINIT_ERROR;

    private String code;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
