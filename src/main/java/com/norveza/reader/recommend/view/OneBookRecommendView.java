/*
 * Shows one recommended book: the base item's cover and details, a description cut to fit a
 * dp2px(135) band, and an action label with an arrow that opens the book. bindData must come
 * first: it stores the book and description mode, decodes the description when descType is 1,
 * keeps only the plain text of its HTML and adds the three widgets. layoutItem then recomputes the
 * height with the static calculateHeight, which repeats the same measuring on a throwaway
 * TextWidget so a height is also available before any view exists, and onLayout sets the bounds
 * and trims the text. cachedHeight is static, so every instance and both calculateHeight overloads
 * share it.
 */
package com.norveza.reader.recommend.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.text.Layout;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.bravadex.android.readsdk.controller.MarkInfo;
import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.util.DeviceUtils;
import com.bravadex.android.readsdk.view2.ColorBlock;
import com.bravadex.android.readsdk.view2.ImageWidget;
import com.bravadex.android.readsdk.view2.TextWidget;
import com.bravadex.android.utils.Rot13Utils;
import com.norveza.account2.AccountUtil;
import com.norveza.base.toast.ToastHelper;
import com.norveza.controller.main.R;
import com.norveza.operation.beans.ChapterRecommendInfo;
import com.norveza.security.SecurityCodec;
import com.norveza.y4.BookOpener;

import java.util.List;

/**
 * 单本推荐view
 */
public class OneBookRecommendView extends RecommendBookBaseItem implements ColorBlock.ClickListener {
    //书籍描述对应的控件
    private TextWidget descView;
    private TextWidget actionView;//去追更、去阅读、去追书
    private ImageWidget arrowView;
    //书籍对应的实体信息bean
    private ChapterRecommendInfo.ChapterRecommendBookInfo bookInfo;
    /**
     * The action label; trimDescription sets it again, and calculateHeight measures the same
     * literal.
     */
    private String readText = "去阅读";
    //描述文本是否加密（1为加密）
    private int descType;
    //缓存高度
    private static int cachedHeight = 0;

    public OneBookRecommendView(Context context, Reader reader) {
        super(context, 1, reader);
        descView = new TextWidget(context);
        descView.setAlignment(Layout.Alignment.ALIGN_NORMAL);
        descView.setTextSize(15f);
        descView.setFakeBold(false);
        descView.setSingleLine(false);
        descView.setAlpha(80);
        descView.setTextColor(context.getResources().getColor(R.color.read_c10));
        descView.setLineSpacing(0, 1.3f);


        actionView = new TextWidget(context);
        actionView.setTextColor(Color.parseColor("#B58E58"));
        actionView.setTextSize(14f);
        actionView.setFakeBold(true);
        actionView.setSingleLine(false);
        actionView.setClickListener(this);

        arrowView = new ImageWidget(context);
        arrowView.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_go_read_rec));
        arrowView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        arrowView.setClickListener(this);
    }

    /**
     * Applies rot13 to the input, decodes the result with SecurityCodec using flag 0 and reads the
     * bytes as UTF-8; any exception gives null.
     */
    private static String encryptContent(String source) {
        try {
            int i = 0;
            byte[] strBytes = SecurityCodec.decode(Rot13Utils.rot13(source), i);
            return new String(strBytes, "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * @param bookInfo 推荐书籍
     * @param descType 描述是否被加密！
     */
    public void bindData(MarkInfo markInfo, ChapterRecommendInfo.ChapterRecommendBookInfo bookInfo, int descType, int pageviewWidth) {
        super.bindBook(markInfo, bookInfo, pageviewWidth);
        this.bookInfo = bookInfo;
        this.descType = descType;
        //固有数据
        actionView.setText(readText);

        String text;
        // descType 1 marks an encoded description that must go through encryptContent; any other
        // value uses the text as is.
        if (descType == 1) {
            Log.e("recommend_one_book", "解密前：" + bookInfo.getDesc());
            //后台加密了，先解密！
            text = encryptContent(bookInfo.getDesc());
            Log.e("recommend_one_book", "解密后：" + text);
        } else {
            text = bookInfo.getDesc();
        }
        Spanned html;
        // API 24 and above take a flags argument; FROM_HTML_MODE_LEGACY parses like the older
        // one-argument call, so both branches yield the same text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            html = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
        } else {
            html = Html.fromHtml(text);
        }
        Log.e("recommend_one_book", "调整后：" + html.toString());
        //设置解析后的文本
        descView.setText(html.toString().trim());

        descView.getMeasuredHeight();

        // The widgets are added here rather than in the constructor, so they appear only once a
        // book is bound.
        addWidget(descView);
        addWidget(actionView);
        addWidget(arrowView);
    }

    @Override
    public void layoutItem(int left, int top, int right, int bottom, int itemWidth) {


        // cachedHeight is static, and calculateHeight also writes it. It is recalculated for this
        // instance's book and item width before being passed on as the bottom.
        cachedHeight = calculateHeight(getContext(), bookInfo, descType, itemWidth);


        super.layoutItem(left, top, right, cachedHeight, itemWidth);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Base layout runs first because the description is placed relative to coverView's bounds.
        super.onLayout(changed, left, top, right, bottom);


        int actualDescViewWidth = itemWidth;
        int dpCover2Desc = dp2px(15);


        int descViewTop = coverView.getBottom() + dpCover2Desc;//封面bottom+封面到描述距离

        descView.setBounds(coverView.getLeft(), descViewTop, actualDescViewWidth, descView.getMeasuredHeight());

        int actualHeight = descView.getMeasuredHeight();
        int actualLine = descView.getLineCount();
        float perLineHeight;
        // Height is divided by line count as integers and then widened, e.g. 610 px over 10 lines
        // gives 61; with no lines the font spacing stands in as the line height.
        if (actualLine > 0) {
            perLineHeight = actualHeight / actualLine;
        } else {
            //没有行时取字体行距
            perLineHeight = descView.getTextPaint().getFontSpacing();
        }
        if (perLineHeight > 0) {
            // Whole lines fitting in dp2px(135): at dp2px(135) = 405 and 61 px per line, 405 / 61
            // = 6.6, cut to 6; a max-lines limit is set only when the description has more lines
            // than that.
            int expectLine = (int) (dp2px(135) / perLineHeight);//预期行数/一行的高度不一定是整数倍
            int finalExpectLine = (dp2px(135) % perLineHeight > perLineHeight) ? expectLine + 1 : expectLine;
            if (actualLine > finalExpectLine) {
                descView.setMaxLines(finalExpectLine); //修剪行数
            }
        }

        //修剪描述
        trimDescription();


        //根据实际长度调整描述高度
        descView.setBounds(coverView.getLeft(), descViewTop, actualDescViewWidth, descView.getMeasuredHeight());

        //正式布局
        int marginDes2Progress = dp2px(6.5f);
        int actionViewTop = descView.getTop() + descView.getMeasuredHeight() + marginDes2Progress;
        // The arrow is a dp2px(15) square at the item's right edge, dp2px(6.5) under the
        // description.
        int actionViewLeft = itemWidth - dp2px(15);

        arrowView.setBounds(actionViewLeft, actionViewTop, dp2px(15), dp2px(15));

        int actionTop = descView.getTop() + descView.getMeasuredHeight() + dp2px(5);
        // The action label is right-aligned to end where the arrow begins, dp2px(5) under the
        // description.
        int actionLeft = itemWidth - actionView.getMeasuredWidth() - dp2px(15);

        actionView.setBounds(actionLeft, actionTop, actionView.getMeasuredWidth(), actionView.getMeasuredHeight());

    }


    /**
     * 根据最大行数修剪描述，超过最大行数则添加后缀
     */
    private void trimDescription() {
        try {
            // A max-lines value above 10 is treated as no limit: the real line count is used and
            // no ellipsis is added.
            int actualMaxLine = descView.getMaxLines();
            boolean add = true;
            if (actualMaxLine > 10) {
                actualMaxLine = descView.getLineCount();
                add = false;
            }
            int lastLineStart = descView.getLayout().getLineEnd(actualMaxLine - 1);
            CharSequence newText = descView.getText();

              /* 如果行数小于最大限制则结尾无需省略号*/
            if (add) {
                CharSequence addText = descView.getText().subSequence(0, lastLineStart - 1) + "…";
                newText = addText;
            }

            descView.setText(newText);
            actionView.setText(readText);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(ColorBlock view, MarkInfo markInfo) {
        try {
            // The action text and the arrow both open a book.
            if (view == actionView || view == arrowView) {
                //目标书籍id
                String targetBookId = bookInfo.getBookId();
                // When the target equals bookId, only a toast is shown; the return also skips the
                // click report below.
                if (TextUtils.equals(bookId, targetBookId)) {
                    ToastHelper.showLongToast(getContext().getResources().getString(R.string.read_current_bok_tip));
                    return;
                }
                String curUserId = AccountUtil.getCurrentUserId();
                String topClass = bookInfo.getTopClass();
                // The widget's context is cast to Activity, so a non-Activity context ends in the
                // catch and nothing opens.
                BookOpener.openBookOrCoverPage((Activity) view.getContext(), curUserId, targetBookId, topClass);
            }
            //埋点
            reportClick("readingrecom_2read");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onThemeUpdate() {

    }


    /**
     * 根据书籍实体返回item高度
     */
    public static int calculateHeight(Context context, ChapterRecommendInfo.ChapterRecommendBookInfo bookInfo, int descType, int pageViewWidth) {

        // No book gives height 0.
        if (null == bookInfo) {
            return 0;
        }

        // The value getItemWidthByType returns for type 1 serves as the cover height.
        int coverHeight = getItemWidthByType(context, 1);//封面高度
        int descHeight = 0;//描述text的高度
        int dpDesc2Progress = 15;//描述控件距离底部区域的距离

        String text;//原始描述
        if (descType == 1) {
            //后台加密了，先解密！
            text = encryptContent(bookInfo.getDesc());
        } else {
            text = bookInfo.getDesc();
        }
        Spanned html;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            html = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
        } else {
            html = Html.fromHtml(text);
        }

        TextWidget textWidget = new TextWidget(context);
        textWidget.setTextSize(15f);
        textWidget.setFakeBold(false);
        textWidget.setSingleLine(false);
        textWidget.setLineSpacing(0, 1.3f);
        textWidget.setText(html.toString().trim());
        //很重要，先设置宽度参数再获取measured
        textWidget.setBounds(0, 0, pageViewWidth, textWidget.getMeasuredHeight());
        descHeight = textWidget.getMeasuredHeight();
        int actualLine = textWidget.getLineCount();
        float perLineHeight;
        if (actualLine > 0) {
            perLineHeight = descHeight / actualLine;
        } else {
            //没有行时取字体行距
            perLineHeight = textWidget.getTextPaint().getFontSpacing();
        }
        // Only a description taller than dp2px(135) is cut to whole lines: 610 px over 10 lines
        // gives 61 px per line, and with a 405 px cap it becomes 6 × 61 = 366; with no per-line
        // height the cap itself is used.
        if (descHeight > DeviceUtils.dip2px(context, 135)) {
            if (perLineHeight > 0) {
                int expectLine = (int) (DeviceUtils.dip2px(context, 135) / perLineHeight);//预期行数/一行的高度不一定是整数倍
                int finalExpectLine = (DeviceUtils.dip2px(context, 135) % perLineHeight > perLineHeight) ? expectLine + 1 : expectLine;
                descHeight = (int) (finalExpectLine * perLineHeight);
            } else {
                descHeight = DeviceUtils.dip2px(context, 135);
            }
        }

        int dpGo2Read = 5;
        int goReadHeight;

        //去读
        TextWidget actionView = new TextWidget(context);
        actionView.setTextSize(14f);
        actionView.setFakeBold(true);
        actionView.setSingleLine(false);
        actionView.setText("去阅读");

        // Measures the same action label as the live view to get its height.
        goReadHeight = actionView.getMeasuredHeight();


        // Cover, capped description, dp2px(15), action label height and dp2px(5); the sum is also
        // stored in the shared static.
        cachedHeight = coverHeight + descHeight
                + DeviceUtils.dip2px(context, dpDesc2Progress) + goReadHeight + DeviceUtils.dip2px(context, dpGo2Read);


        return cachedHeight;
    }

    /**
     * 取第一本非空的推荐书籍，返回整个view的总高度
     */
    public static int calculateHeight(Context context, ChapterRecommendInfo chapterRecommendInfo, int pageViewWidth) {
        List<ChapterRecommendInfo.ChapterRecommendBookInfo> bookList = chapterRecommendInfo.getBooks();
        ChapterRecommendInfo.ChapterRecommendBookInfo bookInfo = null;
        // The first non-null book is used; an empty list, or one holding only nulls, passes null
        // on and gives 0.
        for (ChapterRecommendInfo.ChapterRecommendBookInfo tempInfo : bookList) {
            if (null != tempInfo) {
                bookInfo = tempInfo;
                break;
            }
        }
        // The description mode comes from the whole recommendation, not from the chosen book.
        return calculateHeight(context, bookInfo, chapterRecommendInfo.getDescType(), pageViewWidth);
    }

}
