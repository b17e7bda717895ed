/*
 * Holds the data for opening a comment or reply page and for posting one: ids of the book, author,
 * root comment and replied-to comment, plus the text, score and topic fields. parsrJson builds an
 * instance from a JSON string, decoding most values through JsonUtils.getDecodedString.
 * objectToJson and objectToJsonTopic write an instance back out under two different key schemes.
 * The key sets do not match: parsing reads url and add_comment_page, which neither writer emits,
 * and the writers emit mid, score, content, the sq uid and sm_uid, which parsing never reads.
 */
package com.norveza.comment;

import com.norveza.common.utils.JsonUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentPageInfo implements Serializable {

    /**
     * Fixed string codes grouped by page kind. Nothing in this class compares the type field with
     * them, so type holds whatever string the JSON or a caller supplies.
     */
    public static final String REPLY_TYPE_FROM_BOOK_PAGE = "0";
    public static final String REPLY_TYPE_FROM_AUTHOR_PAGE = "5";
    public static final String COMMENT_TYPE_FROM_BOOK_PAGE = "1";
    public static final String COMMENT_TYPE_FROM_AUTHOR_PAGE = "4";
    public static final String BOOK_COMMENT_AREA_TYPE = "2";
    public static final String AUTHOR_COMMENT_AREA_TYPE = "3";

    /**
     * Neither constant is read inside this class; the method field is filled from the
     * add_comment_page JSON key instead.
     */
    public static final String COMM_METHOD = "bookstore.updateCommentMain";
    public static final String IS_ON_LINE="1";

    /**
     * Candidate values for the source field. parsrJson copies the source string from the JSON
     * unchanged and never checks it against these.
     */
    public static final String SOURCE_AUTHOR = "author";
    public static final String SOURCE_WRITER = "original";
    public static final String SOURCE_LIVE = "16";
    public static final String SOURCE_NET_ARTICLE = "store";
    public static final String SOURCE_NET_AUTHOR = "author_detail";
    //11 话题、12 专题入口
    public static final String SOURCE_TOPIC = "11";
    public static final String SOURCE_SPECIAL = "12";

    /**
     * 进入详情的类型
     */
    private String type;
    /**
     * 进入详情activity的URL
     */
    private String url;
    /**
     * 标题
     */
    private String title;
    /**
     * 作者名
     */
    private String author;
    /**
     * 被回复的书评Id
     */
    private String rootMid;
    /**
     * 被回复书评信息中的注册用户ID
     */
    private String rootSmUid;
    /**
     * 被回复书评信息中的未注册用户ID
     */
    private String rootUcUid;
    /**
     * 登录帐号的UID
     */
    private String sqUid;
    /**
     * 评论内容
     */
    private String content;

    /**
     * Filled by parsrJson from the add_comment_page key. Neither JSON writer emits it, so it only
     * travels through Java serialization or the getters.
     */
    private String method;
    /**
     * 评论标题
     */
    private String commentTitle;

    /**
     * 注册用户对应的用户名
     */
    private String nickName;
    /**
     * 根评论的用户Id
     */
    private String rootUid;
    /**
     * 评论Id（根评论或回复）
     */
    private String mid;
    /**
     * 被回复者评论Id（被回复者评论）
     */
    private String repliedMid;
    /**
     * 打分
     */
    private float score;
    /**
     * Read by parsrJson from the source key but never written back to JSON by either serializer.
     */
    private String source;
    /**
     * Only setIsHighRiskMessage changes this. It is neither parsed nor serialized to JSON, though
     * toString prints it.
     */
    private boolean isHighRiskMessage;//高危留言
    /**
     * 是否作者留言
     */
    private boolean authorIsUser;
    /**
     * 被回复者用户ID
     */
    private String repliedUid;

    /**
     * Exposed as getTopicId/setTopicId and carried under the lowercase key topicid in parsing and
     * in both writers.
     */
    private String mTopicId;

    private String topicListUrl;

    private String summary;

    /**
     * Both writers emit this as sm_uid, but parsrJson never reads it, so it must be set through
     * setSmUid before serializing.
     */
    private String smUid;

    private String bookId;

    private String authorId;

    private String bookName;

    private String repliedNickName;

    /**
     * Read from root_sm_name and written back under the same key by both serializers, so it
     * survives a round trip.
     */
    private String rootSmName;

    private String repliedSmUid;

    private String repliedUcUid;

    /**
     * Fixed id so instances written with Java serialization can still be read after the class
     * changes, as long as the changes stay compatible.
     */
    private static final long serialVersionUID = -419753600702812189L;

    public CommentPageInfo() {
        super();
    }

    /**
     * Builds an instance from a JSON string. It first reads every key into locals and only then
     * calls the setters. A missing key falls back to whatever JsonUtils.getDecodedString returns
     * for it. mid, score, content, sqUid, smUid, commentTitle and isHighRiskMessage are never set
     * here, so they keep their defaults (null, 0, false).
     */
    public static CommentPageInfo parsrJson(String json) {
        CommentPageInfo commentPageInfo = null;
        JSONObject jsonObject = null;
        try {
            // A malformed string makes this constructor throw before commentPageInfo is assigned,
            // so the method returns null and callers must check for it.
            jsonObject = new JSONObject(json);
            commentPageInfo = new CommentPageInfo();

            String type = JsonUtils.getDecodedString(jsonObject, "type");
            // url is the only string taken raw with getString rather than decoded through
            // JsonUtils, and it stays empty when the key is absent.
            String url = "";
            if (jsonObject.has("url")) {
                url = jsonObject.getString("url");
            }
            String title = JsonUtils.getDecodedString(jsonObject, "title");
            String bookName = JsonUtils.getDecodedString(jsonObject, "bookName");
            String bookId = JsonUtils.getDecodedString(jsonObject, "bookId");
            String summary = JsonUtils.getDecodedString(jsonObject, "summary");
            String authorId = JsonUtils.getDecodedString(jsonObject, "authorId");
            String rootUid = JsonUtils.getDecodedString(jsonObject, "rootUid");
            String repliedUid = JsonUtils.getDecodedString(jsonObject, "repliedUid");
            String repliedNickName = JsonUtils.getDecodedString(jsonObject, "repliedNickName");

            // The author field comes from the authorName key, which objectToJson writes back under
            // the same name; objectToJsonTopic uses author instead.
            String authorName = JsonUtils.getDecodedString(jsonObject, "authorName");
            String source = JsonUtils.getDecodedString(jsonObject, "source");
            // Stored in the method field; no writer outputs this key.
            String addCommentPage = JsonUtils.getDecodedString(jsonObject,
                    "add_comment_page");

            String rootMid = JsonUtils.getDecodedString(jsonObject,
                    "rootMid");
            String rootSmUid = JsonUtils.getDecodedString(jsonObject,
                    "root_sm_uid");
            String rootUcUid = JsonUtils.getDecodedString(jsonObject,
                    "root_uc_uid");
            String rootSmName = JsonUtils.getDecodedString(jsonObject,
                    "root_sm_name");
            String nickName = JsonUtils.getDecodedString(jsonObject,
                    "nickName");
            String repliedMid = JsonUtils.getDecodedString(jsonObject,"repliedMid");
            String repliedSmUid = JsonUtils.getDecodedString(jsonObject,"replied_sm_uid");
            String repliedUcUid = JsonUtils.getDecodedString(jsonObject,"replied_uc_uid");

            String topicId = JsonUtils.getDecodedString(jsonObject,"topicid");
            String topicListUrl = JsonUtils.getDecodedString(jsonObject,"topicListUrl");

            // optBoolean yields false when the key is absent, so authorIsUser defaults to false.
            boolean authorIsUser  = jsonObject.optBoolean("authorIsUser");

            commentPageInfo.setType(type);
            commentPageInfo.setUrl(url);
            commentPageInfo.setTitle(title);
            commentPageInfo.setBookId(bookId);
            commentPageInfo.setRepliedNickName(repliedNickName);
            commentPageInfo.setBookName(bookName);
            commentPageInfo.setAuthorId(authorId);
            commentPageInfo.setRootUid(rootUid);
            commentPageInfo.setRepliedUid(repliedUid);
            commentPageInfo.setSummary(summary);

            commentPageInfo.setAuthor(authorName);
            commentPageInfo.setRootMid(rootMid);
            commentPageInfo.setRootSmUid(rootSmUid);
            commentPageInfo.setRootUcUid(rootUcUid);
            commentPageInfo.setMethod(addCommentPage);
            commentPageInfo.setSource(source);
            commentPageInfo.setRootSmName(rootSmName);
            commentPageInfo.setNickName(nickName);

            commentPageInfo.setRepliedMid(repliedMid);
            commentPageInfo.setRepliedSmUid(repliedSmUid);
            commentPageInfo.setRepliedUcUid(repliedUcUid);

            commentPageInfo.setTopicId(topicId);
            commentPageInfo.setTopicListUrl(topicListUrl);
            commentPageInfo.setAuthorIsUser(authorIsUser);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return commentPageInfo;
    }
    /**
     * Writes the camelCase key set used for ordinary comments. commentPageInfo must not be null:
     * the getter calls would throw NullPointerException, and only JSONException is caught. If any
     * put fails, value keeps its initial empty string, so an empty result means serialization
     * failed.
     */
    public static String objectToJson(CommentPageInfo commentPageInfo) {
        String value = "";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", commentPageInfo.getType());
            jsonObject.put("bookName", commentPageInfo.getBookName());
            jsonObject.put("bookId", commentPageInfo.getBookId());
            jsonObject.put("authorId", commentPageInfo.getAuthorId());
            jsonObject.put("authorName", commentPageInfo.getAuthor());
            jsonObject.put("rootUid", commentPageInfo.getRootUid());

            jsonObject.put("rootMid", commentPageInfo.getRootMid());
            jsonObject.put("summary", commentPageInfo.getSummary());
            jsonObject.put("mid", commentPageInfo.getMid());
            jsonObject.put("repliedMid", commentPageInfo.getRepliedMid());
            jsonObject.put("repliedUid", commentPageInfo.getRepliedUid());
            jsonObject.put("repliedNickName", commentPageInfo.getRepliedNickName());

            jsonObject.put("root_sm_uid", commentPageInfo.getRootSmUid());
            jsonObject.put("root_uc_uid", commentPageInfo.getRootUcUid());

            jsonObject.put("root_sm_name", commentPageInfo.getRootSmName());
            jsonObject.put("nickName", commentPageInfo.getNickName());

            // The float score widens to a double. org.json rejects NaN and infinite doubles with
            // JSONException, which makes the whole method return the empty string.
            jsonObject.put("score", commentPageInfo.getScore());
            // Only the content is URL-encoded in this writer; objectToJsonTopic sends it
            // unencoded.
            jsonObject.put("content", JsonUtils.urlEncode(commentPageInfo.getContent()));
            jsonObject.put("sqUid", commentPageInfo.getSqUid());

            jsonObject.put("repliedUid", commentPageInfo.getRepliedUid());
            jsonObject.put("replied_sm_uid", commentPageInfo.getRepliedSmUid());
            jsonObject.put("replied_uc_uid", commentPageInfo.getRepliedUcUid());

            jsonObject.put("sm_uid", commentPageInfo.getSmUid());

            jsonObject.put("topicid", commentPageInfo.getTopicId());
            jsonObject.put("topicListUrl", commentPageInfo.getTopicListUrl());
            // Reached only when every put above succeeded.
            value = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Writes the topic variant, which uses snake_case keys such as root_mid, nickname, sq_uid and
     * replied_mid. It adds title, author and comment_title, and omits bookId, bookName, authorId,
     * rootUid, mid, repliedUid and repliedNickName. It has the same null precondition and
     * empty-string failure result as objectToJson.
     */
    public static String objectToJsonTopic(CommentPageInfo commentPageInfo) {
        String value = "";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", commentPageInfo.getType());

            jsonObject.put("title", commentPageInfo.getTitle());
            jsonObject.put("author", commentPageInfo.getAuthor());
            jsonObject.put("root_mid", commentPageInfo.getRootMid());
            jsonObject.put("root_sm_uid", commentPageInfo.getRootSmUid());
            jsonObject.put("root_uc_uid", commentPageInfo.getRootUcUid());
            jsonObject.put("root_sm_name", commentPageInfo.getRootSmName());
            jsonObject.put("nickname", commentPageInfo.getNickName());

            jsonObject.put("comment_title", commentPageInfo.getCommentTitle());

            jsonObject.put("score", commentPageInfo.getScore());
            // Passed as stored, unlike objectToJson, which URL-encodes it.
            jsonObject.put("content", commentPageInfo.getContent());
            jsonObject.put("sq_uid", commentPageInfo.getSqUid());

            jsonObject.put("replied_mid", commentPageInfo.getRepliedMid());
            jsonObject.put("replied_sm_uid", commentPageInfo.getRepliedSmUid());
            jsonObject.put("replied_uc_uid", commentPageInfo.getRepliedUcUid());

            jsonObject.put("sm_uid", commentPageInfo.getSmUid());

            jsonObject.put("topicid", commentPageInfo.getTopicId());
            jsonObject.put("topicListUrl", commentPageInfo.getTopicListUrl());

            jsonObject.put("summary", commentPageInfo.getSummary());
            value = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }


    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }


    public String getRepliedNickName() {
        return repliedNickName;
    }

    public void setRepliedNickName(String repliedNickName) {
        this.repliedNickName = repliedNickName;
    }


    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }


    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public String getAuthorId() {
        return authorId;
    }

    public String getRootUid() {
        return rootUid;
    }

    public void setRootUid(String rootUid) {
        this.rootUid = rootUid;
    }

    public String getRootMid() {
        return rootMid;
    }

    public void setRootMid(String rootMid) {
        this.rootMid = rootMid;
    }

    public String getRootSmUid() {
        return rootSmUid;
    }

    public void setRootSmUid(String rootSmUid) {
        this.rootSmUid = rootSmUid;
    }

    public String getRootUcUid() {
        return rootUcUid;
    }

    public void setRootUcUid(String rootUcUid) {
        this.rootUcUid = rootUcUid;
    }

    public String getSqUid() {
        return sqUid;
    }

    public void setSqUid(String sqUid) {
        this.sqUid = sqUid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getCommentTitle() {
        return commentTitle;
    }

    public void setCommentTitle(String commentTitle) {
        this.commentTitle = commentTitle;
    }

    public String getRootSmName() {
        return rootSmName;
    }

    public void setRootSmName(String rootSmName) {
        this.rootSmName = rootSmName;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getRepliedMid() {
        return repliedMid;
    }

    public void setRepliedMid(String repliedMid) {
        this.repliedMid = repliedMid;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getRepliedUid() {
        return repliedUid;
    }

    public void setRepliedUid(String repliedUid) {
        this.repliedUid = repliedUid;
    }

    /**
     * Named with a get prefix rather than is, so bean-style tools see the property as
     * authorIsUser.
     */
    public boolean getAuthorIsUser() {
        return authorIsUser;
    }

    public void setAuthorIsUser(boolean authorIsUser) {
        this.authorIsUser = authorIsUser;
    }

    public String getRepliedSmUid() {
        return repliedSmUid;
    }

    public void setRepliedSmUid(String repliedSmUid) {
        this.repliedSmUid = repliedSmUid;
    }

    public String getRepliedUcUid() {
        return repliedUcUid;
    }

    public void setRepliedUcUid(String repliedUcUid) {
        this.repliedUcUid = repliedUcUid;
    }

    public String getSmUid() {
        return smUid;
    }

    public void setSmUid(String smUid) {
        this.smUid = smUid;
    }

    /**
     * Getter uses the is prefix while the setter is setIsHighRiskMessage, so the two do not form a
     * standard bean property pair.
     */
    public boolean isHighRiskMessage() {
        return isHighRiskMessage;
    }

    public void setIsHighRiskMessage(boolean isHighRiskMessage){
        this.isHighRiskMessage = isHighRiskMessage;
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    /**
     * Backed by the mTopicId field; the property name differs from the field name.
     */
    public String getTopicId() {
        return mTopicId;
    }

    public void setTopicId(String mTopicId) {
        this.mTopicId = mTopicId;
    }

    public String getTopicListUrl() {
        return topicListUrl;
    }

    public void setTopicListUrl(String topicListUrl) {
        this.topicListUrl = topicListUrl;
    }

    @Override
    public String toString() {
        // A debugging string. It includes content and isHighRiskMessage but leaves out bookId,
        // bookName, authorId, rootUid, repliedUid, rootSmName, repliedNickName, authorIsUser and
        // topicListUrl, so it is not a full dump.
        return "CommentPageInfo{" +
                "type='" + type + '\'' +
                ", url='" + url + '\'' +
                ", title='" + title + '\'' +
                ", author='" + author + '\'' +
                ", rootMid='" + rootMid + '\'' +
                ", rootSmUid='" + rootSmUid + '\'' +
                ", rootUcUid='" + rootUcUid + '\'' +
                ", sqUid='" + sqUid + '\'' +
                ", smUid='" + smUid + '\'' +
                ", content='" + content + '\'' +
                ", method='" + method + '\'' +
                ", commentTitle='" + commentTitle + '\'' +
                ", score='" + score + '\'' +
                ", source='" + source + '\'' +
                ", nickName='" + nickName + '\'' +
                ", repliedMid='" + repliedMid + '\'' +
                ", repliedSmUid='" + repliedSmUid + '\'' +
                ", repliedUcUid='" + repliedUcUid + '\'' +
                ", isHighRiskMessage=" + isHighRiskMessage + '\'' +
                ", mTopicId=" + mTopicId +
                ", summary=" + summary +
                '}';
    }
}
