/*
 * Parses one recommendation item from a read-back response into one of two shapes, chosen by
 * displayType: a book-list dialog or a big-card dialog. parse is the only builder here. It returns
 * null for items marked as deleted or with an unknown display type. Otherwise it fills only the
 * fields of the chosen branch, so the other branch's getters stay null. Each book entry becomes a
 * nested BookInfo, which toJsonData can write back out under different key names.
 */
package com.norveza.operation.beans;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 阅读返书返回的 书籍推荐 详细数据
 */
public class ReadBackRecommendBookData {

    /**
     * Value of resourceStatus that makes parse return null before reading anything else.
     */
    private static final String NO_RESOURCE_DATA = "delete";

    /**
     * The two displayType values parse accepts: the first yields a book list, the second the
     * big-card fields, and any other value makes parse return null.
     */
    public static final String DIALOG_RECOMMEND_BOOK_TYPE = "SqReadPageDialogBook";
    public static final String DIALOG_RECOMMEND_BIG_CARD_TYPE = "SqSlotReadPageDialogOperate";

    private String title; // 标题
    private String rid;
    /**
     * Set by parse from the userProfile array; for example ["a","b"] becomes "a,b". Stays null
     * when the array is absent or empty.
     */
    private String userProfile; // 用户画像信息  用逗号分隔
    private int moduleId;
    /**
     * parse sets this only when the key exists, so it stays false otherwise.
     */
    private boolean maxTotalReadChapterOn; // 累计读完几章弹窗

    /**
     * Null unless displayType is the book type and the books array has at least one entry.
     */
    private List<BookInfo> mBookInfoList;


    /**
     * Always set by parse. The fields after it are filled only for the big-card display type.
     */
    private String displayType;
    private String topImgUrl;
    private String buttonText;
    private String buttonUrl;
    private String jumpUrl;
    private String smallImgUrl;// 中间顶部的小图标
    private String textTitle;// 中间的标题
    private String minorTextTitle;// 中间副标题


    public int getModuleId() {
        return moduleId;
    }

    public void setModuleId(int moduleId) {
        this.moduleId = moduleId;
    }

    public boolean isMaxTotalReadChapterOn() {
        return maxTotalReadChapterOn;
    }

    public void setMaxTotalReadChapterOn(boolean maxTotalReadChapterOn) {
        this.maxTotalReadChapterOn = maxTotalReadChapterOn;
    }

    public String getDisplayType() {
        return displayType;
    }

    public void setDisplayType(String displayType) {
        this.displayType = displayType;
    }


    public void setUserProfile(String userProfile) {
        this.userProfile = userProfile;
    }

    public String getUserProfile() {
        return userProfile;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public List<BookInfo> getBookInfoList() {
        return mBookInfoList;
    }

    public void setBookInfoList(List<BookInfo> bookInfoList) {
        mBookInfoList = bookInfoList;
    }

    public String getTopImgUrl() {
        return topImgUrl;
    }

    public void setTopImgUrl(String topImgUrl) {
        this.topImgUrl = topImgUrl;
    }

    public String getButtonText() {
        return buttonText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public String getButtonUrl() {
        return buttonUrl;
    }

    public void setButtonUrl(String buttonUrl) {
        this.buttonUrl = buttonUrl;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public String getSmallImgUrl() {
        return smallImgUrl;
    }

    public void setSmallImgUrl(String smallImgUrl) {
        this.smallImgUrl = smallImgUrl;
    }

    public String getTextTitle() {
        return textTitle;
    }

    public void setTextTitle(String textTitle) {
        this.textTitle = textTitle;
    }

    public String getMinorTextTitle() {
        return minorTextTitle;
    }

    public void setMinorTextTitle(String minorTextTitle) {
        this.minorTextTitle = minorTextTitle;
    }

    @Override
    public String toString() {
        return "ReadBackRecommendBookData{"
                + "title='" + title + '\''
                + ", rid='" + rid + '\''
                + ", mBookInfoList=" + mBookInfoList
                + '}';
    }

    /**
     * Works in three stages: reject deleted items, read the shared fields (title, displayType,
     * moduleId, flag, user profile), then branch on displayType for the type-specific fields.
     * optString gives an empty string for missing keys, so every string the chosen branch reads is
     * non-null afterwards.
     */
    public static ReadBackRecommendBookData parse(JSONObject itemObject) {
        if (itemObject.has("resourceStatus") && TextUtils.equals(NO_RESOURCE_DATA, itemObject.optString("resourceStatus"))) {
            return null;
        }
        ReadBackRecommendBookData recommend = new ReadBackRecommendBookData();
        recommend.setTitle(itemObject.optString("title"));
        String displayType = itemObject.optString("displayType");
        recommend.setDisplayType(displayType);
        // optInt reads a missing moduleId as 0.
        recommend.setModuleId(itemObject.optInt("moduleId"));
        if (itemObject.has("maxTotalReadChapterOn")) {
            recommend.setMaxTotalReadChapterOn(itemObject.optBoolean("maxTotalReadChapterOn"));
        }
        JSONArray userProfileArray = itemObject.optJSONArray("userProfile");
        if (userProfileArray != null) {
            int userProfileSize = userProfileArray.length();
            // An empty array leaves userProfile null instead of setting an empty string.
            if (userProfileSize > 0) {
                StringBuilder stringBuilder = new StringBuilder();
                // A comma goes only between entries. For ["x","y","z"] the loop appends x, then
                // ",y", then ",z", giving "x,y,z" with no trailing comma.
                for (int j = 0; j < userProfileSize; j++) {
                    stringBuilder.append(userProfileArray.optString(j));
                    if (j < userProfileSize - 1) {
                        stringBuilder.append(",");
                    }
                }
                recommend.setUserProfile(stringBuilder.toString());
            }
        }

        if (TextUtils.equals(DIALOG_RECOMMEND_BOOK_TYPE, displayType)) {
            JSONArray bookArray = itemObject.optJSONArray("books");
            if (bookArray != null) {
                int bookSize = bookArray.length();
                if (bookSize > 0) {
                    // rid is read only when there is at least one book, so a book-type item with
                    // an empty books array keeps rid null.
                    recommend.setRid(itemObject.optString("rid"));
                    List<BookInfo> bookInfoList = new ArrayList<>();
                    // The list is attached before it is filled. Elements that are not JSON objects
                    // are skipped, so its size can be smaller than bookSize.
                    recommend.setBookInfoList(bookInfoList);
                    for (int i = 0; i < bookSize; i++) {
                        JSONObject itemBookObject = bookArray.optJSONObject(i);
                        if (itemBookObject != null) {
                            ReadBackRecommendBookData.BookInfo bookInfo = new ReadBackRecommendBookData.BookInfo();
                            bookInfoList.add(bookInfo);
                            bookInfo.setTitle(itemBookObject.optString("title"));
                            bookInfo.setBid(itemBookObject.optString("bid"));
                            bookInfo.setAuthor(itemBookObject.optString("author"));
                            // The JSON key displayTag feeds the tag field.
                            bookInfo.setTag(itemBookObject.optString("displayTag"));
                            bookInfo.setTopClass(itemBookObject.optString("topClass"));
                            bookInfo.setFormats(itemBookObject.optString("formats"));
                            bookInfo.setCover(itemBookObject.optString("cover"));
                            bookInfo.setDesc(itemBookObject.optString("desc"));
                            JSONObject commentObject = itemBookObject.optJSONObject("commentInfo");
                            // score stays null when the book has no commentInfo object.
                            if (commentObject != null) {
                                bookInfo.setScore(commentObject.optString("score"));
                            }
                            bookInfo.setPopularity(itemBookObject.optString("popularity"));
                        }
                    }
                }
            }
        } else if (TextUtils.equals(DIALOG_RECOMMEND_BIG_CARD_TYPE, displayType)) {
            // Big-card branch: only the card fields are read, so rid and the book list remain
            // null.
            recommend.setTopImgUrl(itemObject.optString("imgUrl"));// 顶部大图
            recommend.setButtonText(itemObject.optString("buttonText"));// 按钮文案
            recommend.setButtonUrl(itemObject.optString("buttonUrl"));// 按钮跳转地址
            recommend.setJumpUrl(itemObject.optString("jumpUrl"));// 跳转地址
            recommend.setSmallImgUrl(itemObject.optString("smallImgUrl"));//中间顶部的小图标
            recommend.setTextTitle(itemObject.optString("textTitle"));//中间的标题
            recommend.setMinorTextTitle(itemObject.optString("minorTextTitle"));// 中间副标题
        } else {
            // An unrecognised displayType, including an empty one, drops the whole item.
            return null;
        }

        return recommend;
    }

    /**
     * 书籍详情
     */
    public static class BookInfo {
        private String title; // 书籍名
        private String bid; // 书籍id
        private String author; // 作者
        private String topClass; // 书籍topclass
        private String formats; //格式
        private String cover; //书籍封面
        private String desc; //摘要
        private String score; //评分
        private String popularity; //热度
        private String tag; //书籍标签


        public void setTag(String tag) {
            this.tag = tag;
        }

        public String getTag() {
            return tag;
        }

        public void setPopularity(String popularity) {
            this.popularity = popularity;
        }

        public String getPopularity() {
            return popularity;
        }

        public void setScore(String score) {
            this.score = score;
        }

        public String getScore() {
            return score;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getBid() {
            return bid;
        }

        public void setBid(String bid) {
            this.bid = bid;
        }

        public String getAuthor() {
            return author;
        }

        public void setAuthor(String author) {
            this.author = author;
        }

        public String getTopClass() {
            return topClass;
        }

        public void setTopClass(String topClass) {
            this.topClass = topClass;
        }

        public String getFormats() {
            return formats;
        }

        public void setFormats(String formats) {
            this.formats = formats;
        }

        public String getCover() {
            return cover;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        @Override
        public String toString() {
            return "BookInfo{"
                    + "title='" + title + '\''
                    + ", bid='" + bid + '\''
                    + ", author='" + author + '\''
                    + ", topClass='" + topClass + '\''
                    + ", formats='" + formats + '\''
                    + ", cover='" + cover + '\''
                    + ", desc='" + desc + '\''
                    + ", score='" + score + '\''
                    + ", popularity='" + popularity + '\''
                    + ", tag='" + tag + '\''
                    + '}';
        }

        /**
         * Serialises a subset of the book under different key names (bid becomes bookId, title
         * bookName, cover imageUrl, author authorName). desc, score, popularity and tag are left
         * out. A field still null is omitted, since put with a null value drops the key.
         */
        public String toJsonData() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("bookId", bid);
                jsonObject.put("bookName", title);
                jsonObject.put("imageUrl", cover);
                jsonObject.put("authorName", author);
                jsonObject.put("formats", formats);
                jsonObject.put("topClass", topClass);
                return jsonObject.toString();
            } catch (JSONException e) {
                // A JSONException yields an empty string rather than propagating, so callers get
                // either JSON text or "".
                return "";
            }
        }
    }
}
