package com.norveza.bookshelf.bookmark;

/**
 * 书架列表的一项：类型（1 书籍、3 添加、6 空书架）和它的数据．
 */
public class BookMarkListItem {
    private final int type;
    private Object data;

    public BookMarkListItem(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
