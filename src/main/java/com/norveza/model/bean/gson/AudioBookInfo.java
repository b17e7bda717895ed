package com.norveza.model.bean.gson;

import java.io.Serializable;

/**
 * The audio book related to a book, from the book discount reply.
 */
public class AudioBookInfo implements Serializable {

    private String cpIntro;

    private long playCount;

    public String getCpIntro() {
        return cpIntro;
    }

    public void setCpIntro(String cpIntro) {
        this.cpIntro = cpIntro;
    }

    public long getPlayCount() {
        return playCount;
    }

    public void setPlayCount(long playCount) {
        this.playCount = playCount;
    }
}
