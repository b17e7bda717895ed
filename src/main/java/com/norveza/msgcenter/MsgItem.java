/*
 * Base type for message-center entries. MsgListAdapter reads the message id to report the first
 * and last entries in its list.
 */
package com.norveza.msgcenter;

public class MsgItem {
    private String messageId;
    /**
     * Stored as a long, with no unit fixed by this class.
     */
    private long timeStamp;
    private String status;

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
