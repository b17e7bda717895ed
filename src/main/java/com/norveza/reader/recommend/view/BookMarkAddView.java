/*
 * A row widget showing a bookmark icon and label for a recommended book, drawn as a status item
 * that holds an image widget and a text widget. The constructor starts in the not-added look.
 * setBookInfo stores the book and calls refreshMarkState, which queries BookMarkInfoManager and
 * switches icon, label and color between the added and not-added states. addBookmark only saves a
 * bookmark built from a book's fields and never touches the widgets, so the caller has to call
 * refreshMarkState afterwards to show the added state.
 */
package com.norveza.reader.recommend.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bravadex.android.readsdk.view2.ImageWidget;
import com.bravadex.android.readsdk.view2.StatusItem;
import com.bravadex.android.readsdk.view2.TextWidget;
import com.bravadex.android.skin.attr.TintUtils;
import com.bravadex.android.skin.data.SkinUnit;
import com.bravadex.android.skin.data.metafile.SkinMetafileBuildInfo;
import com.bravadex.android.skin.data.setting.SkinSettingManager;
import com.bravadex.android.skin.observer.ISkinView;
import com.bravadex.android.readsdk.util.DeviceUtils;
import com.norveza.account2.AccountUtil;
import com.norveza.base.log2.BookSourceRecord;
import com.norveza.bookshelf.bookmark.model.BookMarkInfoManager;
import com.norveza.controller.main.R;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.operation.beans.ChapterRecommendInfo;

/**
 * 行内书签添加控件
 */


public class BookMarkAddView extends StatusItem implements ISkinView {

    private ImageWidget markIcon;
    private TextWidget markText;
    private ChapterRecommendInfo.ChapterRecommendBookInfo bookInfo;
    /**
     * Icon resource last chosen by refreshMarkState; onThemeUpdate re-tints this same resource, so
     * a theme change keeps the current icon.
     */
    private int markIconRes = R.drawable.recommed_book_add_mark;
    //书籍类型
    private int mType;

    public BookMarkAddView(Context context, int type) {
        super(context);
        // getThemeColor(false) gives the skin-dependent color of the not-added state, matching the
        // initial icon and label set below.
        int color = getThemeColor(false);
        mType = type;

        markIcon = new ImageWidget(context);
        markText = new TextWidget(context);

        addWidget(markIcon);
        addWidget(markText);

        markIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        markIcon.setImageDrawable(TintUtils.tint(getContext().getResources().getDrawable(markIconRes), color));
        markText.setFakeBold(true);
        markText.setTextSize(12);
        markText.setTextColor(color);
        markText.setText(getContext().getResources().getString(R.string.read_rec_add_mark));
    }


    /**
     * 内容宽度
     */
    public int getContentWidth() {
        // Icon width dp2px(19), plus the measured label width, plus a dp2px(2) gap; where dp2px(1)
        // is 2, a 50 px label gives 38 + 50 + 4 = 92.
        return dp2px(19) + markText.measureTextWidth() + dp2px(2);
    }

    /**
     * 需要的高度
     */
    public int getContentHeight() {
        // The taller of icon and label, plus the dp2px(3) top offset that onLayout gives the icon.
        return Math.max(dp2px(19), markText.getMeasuredHeight()) + dp2px(3);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        // Subtracting the dp2px(3) offset from getContentHeight leaves max(icon, label) minus the
        // label height, halved, which centers the label against the icon; e.g. with dp2px(19) = 38
        // and a 30 px label, (38 - 30) / 2 = 4, then textTop = 4 + 6 = 10.
        int markTextTop = (getContentHeight() - dp2px(3) - markText.getMeasuredHeight()) / 2;
        int textTop = markTextTop + dp2px(3);

        // The last two arguments are sizes here, as the label call passes measured width and
        // height, so the icon is dp2px(19) square and dp2px(3) from the top.
        markIcon.setBounds(0, dp2px(3), dp2px(19), dp2px(19));
        markText.setBounds(
                markIcon.getRight() + dp2px(2),
                textTop,
                markText.getMeasuredWidth(),
                markText.getMeasuredHeight());
    }

    /**
     * 设置书籍信息
     */
    public void setBookInfo(ChapterRecommendInfo.ChapterRecommendBookInfo info, int type) {
        bookInfo = info;
        // A null book is still stored, but no refresh runs, so the widgets keep their previous
        // state.
        if (info == null) {
            return;
        }

        refreshMarkState();
    }

    /**
     * 刷新当前状态
     */
    public void refreshMarkState() {
        int markText;
        int color;
        // Needs a non-null bookInfo from setBookInfo. The book counts as added when a bookmark
        // exists for its id and read type; added gives the added string, the already-added icon
        // and the fixed dark color, otherwise the add string, the add icon and the skin color.
        BookMarkInfo bookMarkInfo = BookMarkInfoManager.getInstance().getBookMarkInfo2(bookInfo.getBookId(), bookInfo.getReadType());
        markText = bookMarkInfo != null ? R.string.read_rec_added_mark : R.string.read_rec_add_mark;
        markIconRes = bookMarkInfo != null ? R.drawable.recommend_book_already_add_mark : R.drawable.recommed_book_add_mark;
        color = getThemeColor(bookMarkInfo != null);
        Drawable drawable = TintUtils.tint(getContext().getResources().getDrawable(markIconRes), color);
        markIcon.setImageDrawable(drawable);

        this.markText.setTextColor(color);
        this.markText.setText(getContext().getResources().getString(markText));
    }

    private int dp2px(float dp) {
        return DeviceUtils.dip2px(getContext(), dp);
    }

    /**
     * 将该推荐添加至书签
     */
    public void addBookmark(ChapterRecommendInfo.ChapterRecommendBookInfo bookInfo2) {
        if (bookInfo2 == null) {
            return;
        }
        String userId = AccountUtil.getCurrentUserId();

        BookSourceRecord.markBound(userId, bookInfo2.getBookId());

        //生成bookmarkinfo添加书签
        BookMarkInfo bookMarkInfo = new BookMarkInfo();
        String serializeFlag = "0";
        // Only states "0", "1" and "2" are kept as the serialize flag; anything else, including
        // null since equals is called on the literal, becomes "0", so "3" gives "0".
        if ("0".equals(bookInfo2.getState()) || "1".equals(bookInfo2.getState()) || "2".equals(bookInfo2.getState())) {
            serializeFlag = bookInfo2.getState();
        } else {
            serializeFlag = "0";
        }

        bookMarkInfo.setBookType(9);
        bookMarkInfo.setAuthor(bookInfo2.getAuthorName());
        bookMarkInfo.setBookCoverImgUrl(bookInfo2.getCover());
        bookMarkInfo.setBookId(bookInfo2.getBookId());
        bookMarkInfo.setReadType(bookInfo2.getReadType());
        bookMarkInfo.setFormat(bookInfo2.getFormats());
        bookMarkInfo.setBookName(bookInfo2.getBookName());
        bookMarkInfo.setSerializeFlag(serializeFlag);//连载状态
        bookMarkInfo.setUserId(userId);
        String topClass = bookInfo2.getTopClass();
        bookMarkInfo.setBookClass(topClass);
        if (TextUtils.equals(topClass, "502")) {
            //topClass为502时强行设置chapterId
            bookMarkInfo.setChapterId("-1");
        }
        BookMarkInfoManager.getInstance().saveBookMark2(bookMarkInfo, true, 1);
    }

    @Override
    public void onThemeUpdate() {
        try {
            // Uses the same added test as refreshMarkState but keeps the current icon resource and
            // label text, changing only the tint and text color; any exception leaves the widgets
            // as they were.
            BookMarkInfo bookMarkInfo = BookMarkInfoManager.getInstance().getBookMarkInfo2(bookInfo.getBookId(), bookInfo.getReadType());
            int bgColor = getThemeColor(bookMarkInfo != null);
            Drawable bgDrawable = TintUtils.tint(getContext().getResources().getDrawable(markIconRes), bgColor);
            if (markIcon != null) {
                markIcon.setImageDrawable(bgDrawable);
            }
            if (markText != null) {
                markText.setTextColor(bgColor);
            }
        } catch (Exception e) {

        }
    }

    private int getThemeColor(boolean isAddMark) {
        // An added mark uses one fixed color whatever the skin; otherwise the color follows the
        // READ skin's id.
        if (isAddMark) {
            return Color.parseColor("#333333");
        }
        SkinUnit skinUnit = SkinSettingManager.getInstance().getSkinUnit(SkinMetafileBuildInfo.TYPE.READ);
        // A missing skin unit maps to 999, which falls to the default color.
        int skinId = skinUnit == null ? 999 : skinUnit.getSkinId();
        switch (skinId) {
            case 2:
                return Color.parseColor("#6F9C5C");
            case 6:
                return Color.parseColor("#765D3A");
            case 15:
                return Color.parseColor("#808080");
            default:
                return Color.parseColor("#b58e58");
        }
    }

}
