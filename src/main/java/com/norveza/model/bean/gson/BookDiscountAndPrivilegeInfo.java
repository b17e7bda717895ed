package com.norveza.model.bean.gson;

import java.io.Serializable;
import java.util.List;

/**
 * The book discount and privilege reply: one entry a book.
 */
public class BookDiscountAndPrivilegeInfo implements Serializable {

    private List<BookDiscountAndPrivilegeData> data;

    public List<BookDiscountAndPrivilegeData> getData() {
        return data;
    }

    public void setData(List<BookDiscountAndPrivilegeData> data) {
        this.data = data;
    }
}
