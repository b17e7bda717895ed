package com.norveza.service.push;

import java.io.Serializable;

/**
 * 推送消息内容：Agoo 下发的 JSON 消息体，或本地推送组装的消息。
 * It travels in intents between the receivers, so it is Serializable.
 */
public class AgooPushInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String messageId;
    private String from;
    private int type;
    private String title;
    private String text;
    private String ticker;
    private String target;
    private String imageUrl;
    private int imageType;
    private boolean hasBigPicture;
    private int force;
    private int sound;
    private int launchIconRedCount;
    private String qt;
    private String rid;
    private String taskId;
    private String extraInfo;

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTicker() {
        return ticker;
    }

    public void setTicker(String ticker) {
        this.ticker = ticker;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageType(int imageType) {
        this.imageType = imageType;
    }

    public void setHasBigPicture(boolean hasBigPicture) {
        this.hasBigPicture = hasBigPicture;
    }

    /**
     * 强制通知：1 为强制，其他为非强制
     */
    public boolean isForce() {
        return force == 1;
    }

    public void setForce(int force) {
        this.force = force;
    }

    public void setSound(int sound) {
        this.sound = sound;
    }

    public int getLaunchIconRedCount() {
        return launchIconRedCount;
    }

    public String getQt() {
        return qt;
    }

    public String getRid() {
        return rid;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    @Override
    public String toString() {
        return "AgooPushInfo{messageId=" + messageId + ", from=" + from + ", type=" + type + ", title=" + title
                + ", text=" + text + ", target=" + target + ", force=" + force + ", imageUrl=" + imageUrl + "}";
    }
}
