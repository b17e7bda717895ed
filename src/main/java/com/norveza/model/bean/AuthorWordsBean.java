package com.norveza.model.bean;

/**
 * 作者寄语：服务端返回的状态、消息和寄语正文
 */
public class AuthorWordsBean {

    private int state;
    private String message;
    private String authorWords;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getAuthorWords() {
        return authorWords;
    }

    public void setAuthorWords(String authorWords) {
        this.authorWords = authorWords;
    }
}
