/*
 * Holds either one ranked sub-list (title, subTitle, rid, display template and its books) or,
 * after flattening, a single book. coverCategoryRankList turns the list form into one wrapper per
 * book, so each book can be shown as its own row with the list's context stamped on it.
 */
package com.norveza.category.model;

import java.util.ArrayList;
import java.util.List;

public class CategoryRank {
    // 子标题
    private String subTitle;

    // 子榜对应标题
    private String title;

    // 榜单子书籍列表数据
    private List<CategoryBooks> books;

    // 单个数据
    private CategoryBooks categoryBook;

    // 子Rid
    private String rid;

    // 展示模板
    private String displayTemplate;

    public String getDisplayTemplate() {
        return displayTemplate;
    }

    public void setDisplayTemplate(String displayTemplate) {
        this.displayTemplate = displayTemplate;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public void setBooks(List<CategoryBooks> books) {
        this.books = books;
    }

    public List<CategoryBooks> getBooks() {
        return books;
    }

    public CategoryBooks getCategoryBook() {
        return categoryBook;
    }

    public void setCategoryBook(CategoryBooks categoryBook) {
        this.categoryBook = categoryBook;
    }

    /**
     * Returns null, not an empty list, when books is null or empty. Each wrapper has only
     * categoryBook set; its own title, rid and books stay null. The books are the same objects as
     * in this list, so their rid, title, subTitle, tabName, ridType, rankName and fromSource are
     * overwritten in place. For example, three books give three wrappers and change those three
     * books.
     */
    public List<CategoryRank> coverCategoryRankList(String tabName, String rankType
            , String rankName, String fromSource) {
        List<CategoryRank> rankList = null;
        if (books != null) {
            int len = books.size();
            if (len > 0) {
                rankList = new ArrayList<CategoryRank>();
                for (int i = 0; i < len; i++) {
                    CategoryBooks book = books.get(i);
                    CategoryRank crank = new CategoryRank();
                    crank.setCategoryBook(book);
                    crank.getCategoryBook().setRid(rid);
                    crank.getCategoryBook().setTitle(title);
                    crank.getCategoryBook().setSubTitle(subTitle);
                    crank.getCategoryBook().setTabName(tabName);
                    crank.getCategoryBook().setRidType(rankType);
                    crank.getCategoryBook().setRankName(rankName);
                    crank.getCategoryBook().setFromSource(fromSource);
                    rankList.add(crank);
                }
            }
        }
        return rankList;
    }
}
