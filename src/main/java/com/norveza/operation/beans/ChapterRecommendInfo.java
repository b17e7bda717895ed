package com.norveza.operation.beans;

import com.alibaba.fastjson.JSON;

import java.util.List;

import org.json.JSONObject;

/**
 * 章末/章中推荐书籍数据（NorvezaChapterRecom）
 */
public class ChapterRecommendInfo {

    private String title;
    private String subTitle;
    private String routeTitle;
    private String routeUrl;
    /**
     * 展示样式：1 单本，2 宫格，3 列表（带标签）
     */
    private int type;
    private int descType;
    private boolean showInNewPage;
    private List<ChapterRecommendBookInfo> books;
    /**
     * 当前阅读的书，请求返回后由客户端填入
     */
    private String curBid;

    /**
     * 解析JSONObject，失败时返回null
     */
    public static ChapterRecommendInfo parse(JSONObject obj) {
        try {
            return JSON.parseObject(obj.toString(), ChapterRecommendInfo.class);
        } catch (Exception e) {
            // ignore
        }
        return null;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getRouteTitle() {
        return routeTitle;
    }

    public String getRouteUrl() {
        return routeUrl;
    }

    public int getType() {
        return type;
    }

    public int getDescType() {
        return descType;
    }

    public boolean isShowInNewPage() {
        return showInNewPage;
    }

    public List<ChapterRecommendBookInfo> getBooks() {
        return books;
    }

    public String getCurBid() {
        return curBid;
    }

    public void setCurBid(String curBid) {
        this.curBid = curBid;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public void setRouteTitle(String routeTitle) {
        this.routeTitle = routeTitle;
    }

    public void setRouteUrl(String routeUrl) {
        this.routeUrl = routeUrl;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setDescType(int descType) {
        this.descType = descType;
    }

    public void setShowInNewPage(boolean showInNewPage) {
        this.showInNewPage = showInNewPage;
    }

    public void setBooks(List<ChapterRecommendBookInfo> books) {
        this.books = books;
    }

    @Override
    public String toString() {
        return "ChapterRecommendInfo{title=" + title + ", type=" + type + ", books=" + books + "}";
    }

    public static class ChapterRecommendBookInfo {
        private String rid;
        private String bookId;
        private String bookName;
        private String authorName;
        private String cover;
        private String desc;
        private String score;
        private List<String> tag;
        private String topClass;
        private int readType;
        private String state;
        private String formats;

        public String getRid() {
            return rid;
        }

        public String getBookId() {
            return bookId;
        }

        public String getBookName() {
            return bookName;
        }

        public String getAuthorName() {
            return authorName;
        }

        public String getCover() {
            return cover;
        }

        public String getDesc() {
            return desc;
        }

        public String getScore() {
            return score;
        }

        public List<String> getTag() {
            return tag;
        }

        public String getTopClass() {
            return topClass;
        }

        public int getReadType() {
            return readType;
        }

        public String getState() {
            return state;
        }

        public String getFormats() {
            return formats;
        }

        public void setRid(String rid) {
            this.rid = rid;
        }

        public void setBookId(String bookId) {
            this.bookId = bookId;
        }

        public void setBookName(String bookName) {
            this.bookName = bookName;
        }

        public void setAuthorName(String authorName) {
            this.authorName = authorName;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public void setScore(String score) {
            this.score = score;
        }

        public void setTag(List<String> tag) {
            this.tag = tag;
        }

        public void setTopClass(String topClass) {
            this.topClass = topClass;
        }

        public void setReadType(int readType) {
            this.readType = readType;
        }

        public void setState(String state) {
            this.state = state;
        }

        public void setFormats(String formats) {
            this.formats = formats;
        }

        @Override
        public String toString() {
            return "ChapterRecommendBookInfo{bookId=" + bookId + ", bookName=" + bookName + "}";
        }
    }
}
