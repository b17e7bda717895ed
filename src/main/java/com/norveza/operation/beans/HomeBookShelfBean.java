/*
 * Builds a bookshelf recommendation holder from a JSON object that carries a request id "rid" and
 * a "books" array, with one BookShelfRecommendItem per array element.
 */
package com.norveza.operation.beans;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeBookShelfBean {

    private BookShelfRecommendData mBookShelfRecommendData;

    public BookShelfRecommendData getBookShelfRecommendData() {
        return mBookShelfRecommendData;
    }

    public void setBookShelfRecommendData(
            BookShelfRecommendData bookShelfRecommendData) {
        this.mBookShelfRecommendData = bookShelfRecommendData;
    }

    /**
     * { "rid": "11751134", "books": [...] }
     */
    public static HomeBookShelfBean parse(JSONObject jObject) {
        // jObject must be non-null; the rid and books reads have no try around them, so a null
        // argument throws to the caller.
        HomeBookShelfBean bookShelfBean = new HomeBookShelfBean();
        BookShelfRecommendData data = new BookShelfRecommendData();
        bookShelfBean.setBookShelfRecommendData(data);
        data.setRid(jObject.optString("rid"));
        JSONArray jArray = jObject.optJSONArray("books");
        // Without a "books" array, setBookList is never called, so the list stays whatever
        // BookShelfRecommendData starts with.
        if (jArray != null) {
            int length = jArray.length();
            List<BookShelfRecommendItem> bookList = new ArrayList<BookShelfRecommendItem>();
            data.setBookList(bookList);
            for (int i = 0; i < length; i++) {
                BookShelfRecommendItem item = new BookShelfRecommendItem();
                // The item joins the list before parsing, so an element that is not an object
                // still leaves an empty item in place, and the loop moves on.
                bookList.add(item);
                try {
                    JSONObject jsonObject = jArray.getJSONObject(i);
                    item.setBookId(jsonObject
                            .optString("bookId"));
                    item.setBookName(jsonObject
                            .optString("bookName"));
                    item.setDesc(jsonObject
                            .optString("desc"));
                    item.setTopic(jsonObject
                            .optString("topic"));
                    item.setAuthorName(jsonObject
                            .optString("authorName"));
                    item.setState(jsonObject.optString("state"));
                    item.setImageUrl(jsonObject.optString("imgUrl"));
                    // The keys differ from the setter names: chapterNum feeds setNumchapter and
                    // imgUrl feeds setImageUrl.
                    item.setNumchapter(jsonObject.optString("chapterNum"));
                    item.setClassName(jsonObject.optString("className"));

                    //开始和结束时间
                    item.setStartTime(jsonObject.optLong("startTime"));
                    item.setEndTime(jsonObject.optLong("endTime"));
                } catch (JSONException e) {
                    continue;
                }
            }
        }
        return bookShelfBean;
    }

}
