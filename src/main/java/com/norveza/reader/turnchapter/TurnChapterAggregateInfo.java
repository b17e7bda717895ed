package com.norveza.reader.turnchapter;

/**
 * 翻章聚合接口的返回：状态、消息和数据
 */
public class TurnChapterAggregateInfo {

    private String state;
    private String message;
    private TurnChapterAggregateData data;

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public TurnChapterAggregateData getData() {
        return data;
    }

    public void setData(TurnChapterAggregateData data) {
        this.data = data;
    }
}
