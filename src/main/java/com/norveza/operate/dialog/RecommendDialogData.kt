/*
 * Parses a bookshelf recommendation dialog: subtitle, button text and a list of books, each turned
 * into a BookShelfRecommendItem tagged with the shared recommendation id rid. The type is set to 3
 * after the base parse. isDataLegal accepts only exactly three parsed books, so parse must run
 * first, and any other count rejects the dialog.
 */
package com.norveza.operate.dialog

import com.norveza.operation.beans.BookShelfRecommendItem
import org.json.JSONObject

//推荐书数据
class RecommendDialogData : DialogData() {

    //副标题
    var mSubTitle: String? = null

    //书籍推荐的“加入按钮”的文案
    var mAddText: String? = null

    //推荐书籍，固定为3本
    var mBookList: MutableList<BookShelfRecommendItem>? = null

    override fun isDataLegal(): Boolean {
        // Exactly three: two or four books fail, and so do three array entries where one is not a
        // JSON object.
        return super.isDataLegal() && mBookList != null && mBookList!!.size == 3
    }

    override fun parse(jsonObject: JSONObject) {
        super.parse(jsonObject)
        /*
            {
            "minorTitle":"甜甜",
            "rid": "",//推荐id
            "buttonTitle":"加入书架",//书籍推荐的“加入按钮”的文案
             "books": [ //推荐书籍，固定为3本
                {
                    "bookId": "",
                    "bookName": "书名",
                    "authorName": "作者",
                    "category": "校园",//分类
                    "imgUrl": "封面图片URL",
                    "desc": "书籍描述",
                    "topClass":"书籍topic"
                }, ...
            ]
        }
         */
        setMType(3)
        mSubTitle = jsonObject.optString("minorTitle")
        mAddText = jsonObject.optString("buttonTitle")
        // Read once and set on every item, so all books carry the same recommendation id.
        val rid = jsonObject.optString("rid")//suggestionId
        val booksJsonArray = jsonObject.optJSONArray("books")
        val bookCount = booksJsonArray?.length() ?: 0
        if (bookCount > 0) {
            // Created only for a non-empty books array; otherwise mBookList stays null and the
            // legality check fails.
            mBookList = mutableListOf()
            for (i in 0 until bookCount) {
                val bookObject = booksJsonArray?.optJSONObject(i)
                if (bookObject != null) {
                    val bookId = bookObject.optString("bookId")
                    val authorName = bookObject.optString("authorName")
                    val bookName = bookObject.optString("bookName")
                    val smallType = bookObject.optString("category")
                    val desc = bookObject.optString("desc")
                    val cover = bookObject.optString("imgUrl")
                    val topic = bookObject.optString("topClass")

                    val item = BookShelfRecommendItem()
                    item.setBookId(bookId)
                    item.setAuthorName(authorName)
                    item.setBookName(bookName)
                    // The category value is stored through setTopic, while topClass goes to
                    // setTopClass.
                    item.setTopic(smallType)
                    item.setDesc(desc)
                    item.setImageUrl(cover)
                    item.setTopClass(topic)
                    item.setRid(rid)
                    mBookList!!.add(item)
                }
            }
        }
    }
}
