/*
 * Holds one reply notification, adding reply-specific fields to the shared MsgItem. The fields
 * cover the comment id, the book and its author, the sender, the root and replied comment ids and
 * users, and flags for praised, pinned, jing, god-reply and author.
 * MsgReplyListLoader.parseReplies fills it from the server list. MsgReplyItemView reads it to draw
 * a row. It then flips the praised/top/jing/god flags in place after the server accepts an action,
 * so the same object carries the latest local state.
 */
package com.norveza.msgcenter.msgreply;

import com.norveza.msgcenter.MsgItem;

public class MsgReply extends MsgItem {
    // 评论的 mid
    private String mid;
    private String mBookId;
    private String mBookName;
    private String fromUserId;
    private String nickName;
    private String headPic;
    private String jumpUrl;
    /**
     * Sent as "rootMid" with praise and god-reply requests; top and jing requests send the author
     * id instead.
     */
    private String rootMid;
    /**
     * Compared with the current user id in MsgReplyItemView to decide whether the owner-only panel
     * actions are shown.
     */
    private String rootUid;
    private String repliedMid;
    private String repliedUid;
    private String source;
    // 点赞
    private boolean praised;
    // 置顶
    private boolean top;
    // 加精
    private boolean jing;
    // 神回复
    private boolean godReply;
    // 作者
    private boolean author;
    /**
     * Sent as "authorId" with top and jing requests.
     */
    private String mAuthorId;
    private String mAuthorName;
    private String mMethod;
    private String mTitle;
    /**
     * Comment body shown in the row; an empty value hides the content view.
     */
    private String mDesc;
    /**
     * MsgReplyItemView treats the value "10103" as a system message when setting panel visibility.
     */
    private String mType;

    public String getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    /**
     * Reflects the item's "isAuthor" flag; when true the row shows the author badge and colors the
     * nickname differently, independent of the rootUid check.
     */
    public boolean isAuthor() {
        return author;
    }

    public void setAuthor(boolean author) {
        this.author = author;
    }

    public String getHeadPic() {
        return headPic;
    }

    public void setHeadPic(String headPic) {
        this.headPic = headPic;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        this.mType = type;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getDesc() {
        return mDesc;
    }

    public void setDesc(String desc) {
        this.mDesc = desc;
    }

    public String getBookId() {
        return mBookId;
    }

    public void setBookId(String bookId) {
        this.mBookId = bookId;
    }

    public String getAuthorId() {
        return mAuthorId;
    }

    public void setAuthorId(String authorId) {
        this.mAuthorId = authorId;
    }

    public String getBookName() {
        return mBookName;
    }

    public void setBookName(String bookName) {
        this.mBookName = bookName;
    }

    public String getAuthorName() {
        return mAuthorName;
    }

    public void setAuthorName(String authorName) {
        this.mAuthorName = authorName;
    }

    public String getRootMid() {
        return rootMid;
    }

    public void setRootMid(String rootMid) {
        this.rootMid = rootMid;
    }

    public String getRootUid() {
        return rootUid;
    }

    public void setRootUid(String rootUid) {
        this.rootUid = rootUid;
    }

    public void setRepliedMid(String repliedMid) {
        this.repliedMid = repliedMid;
    }

    public void setRepliedUid(String repliedUid) {
        this.repliedUid = repliedUid;
    }

    public boolean isPraised() {
        return praised;
    }

    /**
     * Also set from ReplyStateStore during bind, so a locally saved praise overrides the value
     * parsed from the server.
     */
    public void setPraised(boolean praised) {
        this.praised = praised;
    }

    public boolean isTop() {
        return top;
    }

    public void setTop(boolean top) {
        this.top = top;
    }

    public boolean isJing() {
        return jing;
    }

    public void setJing(boolean jing) {
        this.jing = jing;
    }

    public boolean isGodReply() {
        return godReply;
    }

    public void setGodReply(boolean godReply) {
        this.godReply = godReply;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public String getMethod() {
        return mMethod;
    }

    public void setMethod(String method) {
        this.mMethod = method;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }
}
