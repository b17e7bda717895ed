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

        @Override
        public String toString() {
            return "ChapterRecommendBookInfo{bookId=" + bookId + ", bookName=" + bookName + "}";
        }
    }
}
