/*
 * Shows a one-line header bar above reader pages with the current chapter name, or the book name
 * on a chapter's first page or when the chapter has no name. bindReader must run first: it stores
 * the presenter, reads sizes from the reader's render params and applies colors, and until then
 * refresh changes nothing. onMeasure turns the stored sizes into the bar's height and the title's
 * width, minus margins and a right inset that setRightInset can change later. Skin theme changes
 * recolor the bar through the observer registration.
 */
package com.norveza.reader.extensions.header;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.api.ReaderParams;
import com.bravadex.android.readsdk.controller.MarkInfo;
import com.bravadex.android.readsdk.util.DeviceUtils;
import com.bravadex.android.readsdk.view.reader.headerfooter.HeaderComponent;
import com.bravadex.android.skin.core.SkinThemeManager;
import com.bravadex.android.skin.observer.ISkinView;
import com.norveza.android.reader.bean.ChapterInfo;
import com.norveza.android.reader.bean.ReadBookInfo;
import com.norveza.android.reader.settings2.ReadSettings;
import com.norveza.android.reader.ReaderPresenter;
import com.norveza.skin.intent.SkinConfigUtil;
import com.norveza.support.global.app.AppContextHolder;
import com.norveza.y4.skin.ReaderSkinResources;

public class ChapterTitleView extends LinearLayout implements HeaderComponent, ISkinView {
    private final TextView mTitle;
    /**
     * Pixel margin on each side of the title, fixed at 20dp, subtracted twice from the title
     * width.
     */
    private final int horizontalMargin;
    /**
     * Bar height in dp units; onMeasure converts it to pixels.
     */
    private int height;
    private int textHeight;
    private ReadBookInfo mBookInfo;
    private ReaderPresenter readerPage;
    private Reader mReader;
    /**
     * Pixels kept free at the title's right end, subtracted from its width along with both
     * margins.
     */
    private int rightInset;

    public ChapterTitleView(Context context, Reader reader) {
        super(context);
        mReader = reader;
        mTitle = new TextView(context);
        mTitle.setSingleLine(true);
        mTitle.setEllipsize(TextUtils.TruncateAt.END);
        mTitle.setGravity(Gravity.CENTER_VERTICAL);
        horizontalMargin = DeviceUtils.dip2px(getContext(), 20.0F);
        LayoutParams lp = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lp.leftMargin = horizontalMargin;
        lp.rightMargin = horizontalMargin;
        addView(mTitle, lp);
        // Registers at construction, so theme changes reach the view even before it is attached.
        SkinThemeManager.getInstance().registerObserver(this);
    }

    public void bindReader(ReaderPresenter reader, int rightInset) {
        // With no reader from the constructor nothing is stored, so readerPage stays null and
        // updateTitleText returns at once.
        if (mReader == null) {
            return;
        }
        readerPage = reader;
        this.rightInset = rightInset;
        ReaderParams renderParams = mReader.getRenderParams();
        // The bar height is the content left padding plus the horizontal padding, e.g. 16 + 12 =
        // 28, which onMeasure measures as dip2px(28).
        height = (int) (renderParams.getContentPaddingLeft() + renderParams.getHorizontalPadding());
        textHeight = (int) (renderParams.getContentPaddingLeft());

        // The horizontal padding is also used as a dp top gap, and it is applied only in
        // fullscreen, where the title is pushed down by that many pixels.
        int topGap = DeviceUtils.dip2px(AppContextHolder.getApplication(), renderParams.getHorizontalPadding());
        if (topGap > 0 && ReadSettings.isFullscreen()) {
            //顶部留出间距
            LayoutParams layoutParams = (LayoutParams) mTitle.getLayoutParams();
            layoutParams.topMargin = topGap;
        }

        float textSize = renderParams.getTextLineHeight();

        // The reader's line height becomes the title text size, read as dip.
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);

        onThemeUpdate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                DeviceUtils.dip2px(getContext(), height));
        // Title width is the full width less both margins and the inset, e.g. 1080 - 2 * 60 - 0 =
        // 960 px when 20dp is 60 px.
        mTitle.getLayoutParams().width = MeasureSpec.getSize(widthMeasureSpec) - 2 * horizontalMargin - rightInset;
        mTitle.getLayoutParams().height = DeviceUtils.dip2px(getContext(), textHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public View getHeaderView() {
        return this;
    }

    @Override
    public void refresh(MarkInfo markInfo) {
        updateTitleText(markInfo);
    }

    private void updateTitleText(MarkInfo markInfo) {
        if (readerPage == null || mReader == null) return;

        // The book info is fetched from the presenter once and cached; later calls reuse it.
        if (mBookInfo == null) {
            mBookInfo = readerPage.getBookInfo();
        }
        if (mBookInfo == null) {
            return;
        }
        // A null mark falls back to the page the read controller is showing now. Before the first page is laid out
        // (the scroll style binds its header at the open) that page has none yet: the title stays as it is until
        // the scroll view's refresh brings one (updateMark, at its first layout and on each turn).
        if (markInfo == null) {
            markInfo = mReader.getReadController().getCurrentPageCanvas().getMarkInfo();
        }
        if (markInfo == null) return;
        ChapterInfo chapterInfo = mBookInfo.findChapterInfoByIndex(markInfo.getChapterIndex());
        String title = "";
        if (chapterInfo != null) {
            title = chapterInfo.getName();
        }
        // Page index 0 of any chapter, or a chapter with no name or no lookup match, shows the
        // book name instead, e.g. chapter 3 page 0.
        if (TextUtils.isEmpty(title) || markInfo.getPageIndex() == 0) {
            title = mBookInfo.getBookName();
        }
        mTitle.setText(title);
    }

    @Override
    public void onThemeUpdate() {
        // The background follows the night-mode flag, and the text takes skin color C1.
        setBackgroundColor(ReaderSkinResources.getBackgroundColor(SkinConfigUtil.isNightModeEnabled()));
        mTitle.setTextColor(ReaderSkinResources.getColorC1());
    }

    public void setRightInset(int rightInset) {
        this.rightInset = rightInset;
        // A positive inset gets an extra 20dp of spacing, and zero stays zero, e.g. 100 px becomes
        // 160 px when 20dp is 60 px.
        if (rightInset > 0) {
            this.rightInset = rightInset + DeviceUtils.dip2px(getContext(), 20.0F);
        }
        int width = getMeasuredWidth();
        // Before the first measure the width is 0, and the new inset takes effect at the next
        // onMeasure instead.
        if (width > 0) {
            width = width - 2 * horizontalMargin - this.rightInset;
            if (mTitle != null) {
                mTitle.getLayoutParams().width = width;
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        SkinThemeManager.getInstance().registerObserver(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Unregisters on detach so the skin manager stops calling back into a removed view.
        SkinThemeManager.getInstance().unregisterObserver(this);
    }
}
