package com.norveza.model.bean.gson;

import java.io.Serializable;

/**
 * A free-reading activity of a book: the time left of it.
 */
public class FreeReadAct implements Serializable {

    private long leftTime;

    public long getLeftTime() {
        return leftTime;
    }

    public void setLeftTime(long leftTime) {
        this.leftTime = leftTime;
    }
}
