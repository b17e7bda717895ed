/*
 * Shows a book's cover page inside the reader and fills it from a network response. After
 * attachPresenter supplies the book info, each draw re-applies the theme and, until one render has
 * succeeded, either shows the error view (when offline) or posts a request whose result goes to
 * renderCoverPage or to the error view. The error view is a ViewStub inflated on first use, and
 * its retry button sends the same request again. isShowSuccess is the shared gate: attachPresenter
 * clears it and only a completed renderCoverPage sets it. The page registers with the skin manager
 * for theme callbacks and unregisters when hidden or detached.
 */
package com.norveza.reader.cover;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.view.reader.page.AbstractPageView;
import com.bravadex.android.share.utils.ShareUtils;
import com.bravadex.android.skin.attr.DynamicAttrs;
import com.bravadex.android.skin.attr.TintUtils;
import com.bravadex.android.skin.core.SkinResourceUtils;
import com.bravadex.android.skin.core.SkinThemeManager;
import com.bravadex.android.skin.observer.ISkinView;
import com.bravadex.android.talent.baseact.systembar.CutoutScreenManager;
import com.bravadex.android.utils.DisplayUtils;
import com.bravadex.android.utils.NetworkUtils;
import com.norveza.analytics.TrackerIds;
import com.norveza.analytics.TrackerManager;
import com.norveza.android.reader.bean.ReadBookInfo;
import com.norveza.android.reader.settings2.ReadSettings;
import com.norveza.android.ui.dialog.SqAlertDialog;
import com.norveza.common.UrlConstants;
import com.norveza.controller.main.R;
import com.norveza.controller.main.binding.CoverPageBinding;
import com.norveza.controller.main.binding.NoNetworkBinding;
import com.norveza.controller.network.NetFacade;
import com.norveza.controller.network.builder.PostRequest;
import com.norveza.controller.network.data.HttpResult;
import com.norveza.controller.network.response.HttpException;
import com.norveza.controller.network.typedcallback.TypedCallback;
import com.norveza.reader.NorvezaReaderPresenter;
import com.norveza.reader.cover.bean.BookCoverInfo;
import com.norveza.reader.cover.bean.CoverInfoData;
import com.norveza.reader.cover.bean.ScoreInfo;
import com.norveza.skin.intent.SkinConfigUtil;
import com.norveza.support.appconfig.AppConfigManager;
import com.norveza.support.global.app.AppContextHolder;
import com.norveza.y4.skin.ReaderSkinResources;

/**
 * @Description 封面页
 */
public class BookCoverPage extends AbstractPageView implements ISkinView {

    /** 绑定 **/
    private CoverPageBinding mLayoutCoverPage;
    /** 错误布局绑定 **/
    private NoNetworkBinding mExceptionBinding;
    /** 阅读器提供对象 **/
    private NorvezaReaderPresenter mNorvezaReaderPresenter;
    /**
     * 数据请求是否成功
     */
    private boolean isShowSuccess = false;
    /** 书籍信息 **/
    private ReadBookInfo mReadBookInfo;
    /** 请求书籍ID **/
    private String mBookId;
    /** 服务端数据 **/
    private CoverInfoData mCoverInfoData;
    /**
     * 是否已滚动，滚动后抬起时不再分发事件
     */
    private boolean isScroll = false;

    /**
     * Registration starts here. onPageHide and onDetachedFromWindow remove it, and onResume and
     * onAttachedToWindow add it again, so theme callbacks follow the page's visibility and window
     * attachment.
     */
    public BookCoverPage(Context context, Reader reader) {
        super(context, reader);
        SkinThemeManager.getInstance().registerObserver(this);
    }

    /**
     * Must run before the page can load: onDrawPageView returns early while mReadBookInfo is null.
     * Clearing isShowSuccess makes the next draw fetch again for the attached book. A null
     * presenter keeps whatever book info was held before.
     */
    public void attachPresenter(NorvezaReaderPresenter norvezaReaderPresenter) {
        mNorvezaReaderPresenter = norvezaReaderPresenter;
        if(norvezaReaderPresenter != null){
            mReadBookInfo = norvezaReaderPresenter.getBookInfo();
        }
        isShowSuccess = false;
    }

    @Override
    protected void initView(Context context) {
        Log.e("page_draw_cover","initView ");
        LayoutInflater inflater = LayoutInflater.from(context);
        // Every other method reads views through this binding, so the rendering, error and theme
        // paths depend on this inflation having happened.
        mLayoutCoverPage = CoverPageBinding.inflate(inflater, this);
        mLayoutCoverPage.ivCover.setRoundStyle(true, 6);
        mLayoutCoverPage.tvBookDesc.setTextColor(ReaderSkinResources.getColorC2());
        mLayoutCoverPage.tvBookDesc.setMoreTextColor(ReaderSkinResources.getColorC2());
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mLayoutCoverPage.flBg.getLayoutParams();
        // The card's top margin is normally 40dp. In fullscreen portrait on a device that needs
        // cutout adaptation, the cutout height is added so the card clears the notch. For example,
        // a cutout of 80px plus 40dp at density 3 (120px) gives 200px.
        if(CutoutScreenManager.isNeedAdapter(context) && ReadSettings.isFullscreen() && ReadSettings.isPortraitOrientation()) {
            layoutParams.topMargin = CutoutScreenManager.getCutoutSize() + DisplayUtils.dip2px(context, 40f);
        } else {
            layoutParams.topMargin = DisplayUtils.dip2px(context, 40f);
        }
        setBackgroundColor(ReaderSkinResources.getBackgroundColor(SkinConfigUtil.isSpecialReadSkin()));
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        Log.e("book_cover_pa","onVisibilityChanged " + visibility);
    }

    @Override
    public void onDrawPageView() {

        // Runs before the early returns so that a page that is already rendered still picks up
        // skin changes on every draw.
        onThemeUpdate();
        // After one successful render, later draws skip the request. Error paths leave the flag
        // false, so the next draw tries again.
        if (isShowSuccess) {
            return;
        }

        if(mReadBookInfo == null) {
            return;
        }

        mBookId = mReadBookInfo.getBookId();

        // When offline, no request is made and the error view is shown directly.
        boolean isNetworkConnected = NetworkUtils.isNetworkConnected();
        if (!isNetworkConnected) {
            inflateErrorPage("网络异常!");
        } else {
            requestBookCover(mBookId);
        }
    }

    @Override
    public void onResume() {
        SkinThemeManager.getInstance().registerObserver(this);
        if(!TextUtils.isEmpty(mBookId)){
            addBookCoverExpoUT(mBookId);
        }
    }

    /**
     * Static so it can be called without a page instance. It returns without tracking when
     * ShareUtils.isAvailable() is false; otherwise it records the current network type and the
     * book id as a read-page flyleaf exposure.
     */
    public static void addBookCoverExpoUT(String bookId){
        if (!ShareUtils.isAvailable()) {
            return ;
        }

        TrackerManager.ExposeEvent event = new TrackerManager.ExposeEvent();
        event.setPageId("page_read")
                .setSpmCnt(TrackerIds.SPM_12850070)
                .setActionId("page_read_flyleaf_expo")
                .putParam("network", NetworkUtils.getNetworkType(AppContextHolder.getApplication()))
                .putParam("book_id", bookId);
        TrackerManager.getInstance().track(event);
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onPageHide() {
        SkinThemeManager.getInstance().unregisterObserver(this);
    }

    /**
     * Sends the book id as a header to the aggregate server's title-page path. A response with
     * null data or a failure both lead to the error view with different messages, and only
     * non-null data reaches renderCoverPage, which sets isShowSuccess.
     */
    public void requestBookCover(String bookId) {
        PostRequest task = NetFacade.createTaskFromUrls(AppConfigManager.getServerUrls("aggregate", UrlConstants.getReaderTitlePagePath()))
                .addHeader("bookId",bookId);
        task.executeAsync(new TypedCallback<CoverInfoData>() {
            @Override
            public void onSuccess(HttpResult<CoverInfoData> result) {
                if (result.getData() == null) {
                    inflateErrorPage("数据请求失败!");
                } else {
                    final CoverInfoData infoData = result.getData();
                    renderCoverPage(infoData);
                }
            }

            @Override
            public void onFailure(HttpException e) {
                inflateErrorPage("数据请求异常!");
            }
        });
    }

    private void inflateErrorPage(String message) {
        // The ViewStub still has a parent only until its first inflate, because inflating replaces
        // the stub in the hierarchy. The first call therefore binds the inflated view in the
        // listener, and every later call reuses the binding held in mExceptionBinding.
        if (mLayoutCoverPage.coverException.getParent() != null) {
            mLayoutCoverPage.coverException.setOnInflateListener(new ViewStub.OnInflateListener() {
                @Override
                public void onInflate(ViewStub stub, View inflated) {
                    // The binding must be assigned before rendering, because renderErrorPage
                    // returns early while mExceptionBinding is null.
                    mExceptionBinding = NoNetworkBinding.bind(inflated);
                    renderErrorPage(message);
                }
            });
            mLayoutCoverPage.coverException.inflate();
        } else {
            renderErrorPage(message);
        }
    }

    private void renderErrorPage(String message) {
        if (mExceptionBinding == null) {
            return;
        }
        mExceptionBinding.getRootView().setVisibility(VISIBLE);
        mExceptionBinding.retryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries with the last stored mBookId, so a retry always asks for the same book
                // that failed.
                requestBookCover(mBookId);
            }
        });
        mExceptionBinding.getRootView().setBackgroundColor(ReaderSkinResources.getBackgroundColor(SkinConfigUtil.isSpecialReadSkin()));
        // An empty message keeps the text already shown. onThemeUpdate relies on this to recolor
        // the view without changing its message.
        if (!TextUtils.isEmpty(message)) {
            mExceptionBinding.exceptionView.setText(message);
        }
        mExceptionBinding.exceptionView.setTextColor(ReaderSkinResources.getColorC2());
        int skinRId = R.color.read_c5;
        DynamicAttrs.setTextColor(mExceptionBinding.retryButton.getContext(), mExceptionBinding.retryButton, skinRId);

        Drawable drawable = getResources().getDrawable(R.drawable.icon_empty);
        // With the special reading skin, the empty-state icon is passed through the night filter;
        // otherwise the plain drawable is used.
        if (SkinConfigUtil.isSpecialReadSkin()) {
            drawable = TintUtils.nightFilter(drawable);
        }
        mExceptionBinding.noNetworkIcon.setImageDrawable(drawable);
    }

    /**
     * Shows the full brief intro in a dialog. Its only caller is the "more" listener, which has
     * already checked that mCoverInfoData and its book info are non-null. The height is capped at
     * 60% of the screen and the scrolling movement method lets longer text scroll, so on a
     * 2400px-high screen the text stops at 1440px and scrolls beyond that.
     */
    private void showDescDialog(View view){
        int textColor = ReaderSkinResources.getColorC2();
        final TextView descView = new TextView(view.getContext());
        descView.setText("简介\n\t\t\t\t"+mCoverInfoData.getBookInfo().getBriefIntro());
        descView.setPadding(dp2px(15),dp2px(15),dp2px(15),dp2px(15));
        descView.setLineSpacing(0,1.3f);
        descView.setTextSize(13);
        descView.setMaxHeight((int)(DisplayUtils.getScreenHeight(getContext()) * 0.6));
        descView.setMovementMethod(ScrollingMovementMethod.getInstance());
        descView.setTextColor(textColor);

        Drawable drawable = getResources().getDrawable(R.drawable.b5_corner_shape);
        drawable = TintUtils.tint(drawable,ReaderSkinResources.getBackgroundColor(SkinConfigUtil.isSpecialReadSkin()));
        descView.setBackground(drawable);

        new SqAlertDialog.Builder(view.getContext())
                .setBottomContentVisible(false)
                .setContentView2(descView)
                .setTitleViewVisible(false)
                .setCancelable(true)
                .show2();
    }

    private void renderCoverPage(CoverInfoData infoData) {
        if (infoData == null) {
            return;
        }
        // Hides an error view left over from an earlier failure before the content is filled in.
        if (mExceptionBinding != null) {
            mExceptionBinding.getRootView().setVisibility(GONE);
        }
        // The listener reads mCoverInfoData when clicked rather than capturing infoData, so a
        // click always shows the latest rendered data.
        mLayoutCoverPage.tvBookDesc.setOnMoreClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCoverInfoData != null && mCoverInfoData.getBookInfo() != null) {
                    showDescDialog(v);
                }
            }
        });

        mCoverInfoData = infoData;
        BookCoverInfo bookCoverInfo = infoData.getBookInfo();
        if (bookCoverInfo != null) {
            mLayoutCoverPage.ivCover.setImageUrl(bookCoverInfo.getCoverUrl());
            mLayoutCoverPage.tvBookName.setText(bookCoverInfo.getBookName());
            //作者 | 连载状态·字数
            String bookString = bookCoverInfo.getAuthorName()+" | ";
            if(bookCoverInfo.isEndSerial()){
                bookString += "已完结";
            }else if(bookCoverInfo.isPauseSerial()){
                bookString += "已暂停";
            }else{
                bookString += "连载中";
            }
            bookString += "·"+getWordCount(bookCoverInfo.getWordCount());
            mLayoutCoverPage.tvBookInfo.setText(bookString);

            setBookDesc(bookCoverInfo.getBriefIntro());

            // Both branches format the number the same way and differ only in the unit label. For
            // example, 123456 readers becomes "13" with "万", and 9999 becomes "9999" with no unit.
            if(bookCoverInfo.getReadingNum() >= 10000){
                mLayoutCoverPage.tvReadingCountNum.setText(getReadingPeople(bookCoverInfo.getReadingNum()));
                mLayoutCoverPage.tvReadingCountStr.setText("万");
            }else{
                mLayoutCoverPage.tvReadingCountNum.setText(getReadingPeople(bookCoverInfo.getReadingNum()));
                mLayoutCoverPage.tvReadingCountStr.setText("");
            }
            mLayoutCoverPage.tvReadingText.setText("阅读人数");

            String tag = bookCoverInfo.getTags();
            // Splitting an empty string gives one empty element, which is why the isEmpty check is
            // needed to hide the row in that case.
            String[] tags = tag != null ? tag.split(",") : new String[0];
            if (tags.length == 0 || TextUtils.isEmpty(tag)) {
                mLayoutCoverPage.llCategory.setVisibility(GONE);
            } else {
                mLayoutCoverPage.llCategory.setVisibility(VISIBLE);
                mLayoutCoverPage.llCategory.removeAllViews();
                // At most four tags are shown, and their width budget is the screen width minus
                // 40dp on each side.
                int length = Math.min(tags.length, 4);
                //两端各留 40dp
                int maxWidth = DisplayUtils.getScreenWidth(getContext()) - dp2px(40) * 2;
                // widthUse is the remaining budget, reduced by each tag's measured text width and
                // its right margin. The check happens before a tag is added, so the last tag added
                // can run past the budget; each tag is still capped at maxWidth and ellipsized on
                // one line.
                float widthUse = maxWidth;
                for (int i = 0; i < length; i++) {
                    if (widthUse <= 0) {
                        // 剩余宽度不足时不再追加标签
                        break;
                    }
                    TextView tagText = new TextView(getContext());
                    tagText.setMaxWidth(maxWidth);
                    tagText.setEllipsize(TextUtils.TruncateAt.END);
                    tagText.setMaxLines(1);
                    tagText.setTextColor(ReaderSkinResources.getColorC2());

                    Drawable drawable = getResources().getDrawable(R.drawable.shape_tag_bg);
                    drawable = TintUtils.tint(drawable, ReaderSkinResources.getColorC2());
                    // The tag background is the tinted shape at alpha 26 of 255. onThemeUpdate
                    // rebuilds these backgrounds at alpha 50.
                    drawable.setAlpha(26);
                    tagText.setBackground(drawable);

                    tagText.setText(tags[i]);
                    tagText.setTextSize(12);
                    tagText.setPadding(dp2px(6), dp2px(3), dp2px(6), dp2px(3));
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // Every tag except the last gets a 3dp gap after it, so no trailing margin is
                    // counted against the budget.
                    if (i < length - 1) {
                        layoutParams.rightMargin = dp2px(3);
                    }
                    widthUse = widthUse - tagText.getPaint().measureText(tags[i]) - layoutParams.rightMargin;
                    mLayoutCoverPage.llCategory.addView(tagText, layoutParams);
                }
            }
        }

        ScoreInfo scoreInfo = infoData.getScoreInfo();

        double score = 0;//评分
        int commentCount = 0;//评论人数
        // The score and comment count are taken only when the score is positive. Otherwise both
        // stay 0 and the page shows "0.0分" with "评论不足", even if the server sent a comment count.
        if (scoreInfo != null && scoreInfo.getBookScore() > 0) {
            score = scoreInfo.getBookScore();
            commentCount = scoreInfo.getCommentPeopleNum();
        }
        mLayoutCoverPage.tvCommentCountNum.setText(String.valueOf(score));
        mLayoutCoverPage.tvCommentCountStr.setText("分");
        if(commentCount <= 0){
            mLayoutCoverPage.tvCommentPeople.setText("评论不足");
        }else{
            mLayoutCoverPage.tvCommentPeople.setText(commentCount+"人评论");
        }

        // Set only after every field has been filled in. From then on, onDrawPageView stops
        // requesting until attachPresenter clears the flag.
        isShowSuccess = true;
    }

    /**
     * 返回书籍字数
     */
    public String getWordCount(long wordCount){
        // Counts below 10000 are shown as a bare number with no unit. Larger counts are divided
        // down in ten-thousands and rounded down, so 125000 becomes "12万字".
        String string = "";
        if(wordCount < 10000){
            string = String.valueOf(wordCount);
        }else{
            long wordNum = wordCount / 10000;
            string = wordNum + "万字";
        }
        return string;
    }

    /**
     * 返回阅读人数，超过一万时按万向上取整
     */
    public String getReadingPeople(long readingPeople){
        // Rounds up in ten-thousands: 123456 becomes "13" and 120000 stays "12". Counts below
        // 10000 are returned as they are. The caller adds the "万" unit separately.
        String string = "";
        if(readingPeople < 10000){
            string = String.valueOf(readingPeople);
        }else{
            long wordNum = 0;
            if(readingPeople % 10000 > 0){
                wordNum=readingPeople / 10000 + 1;
            }else{
                wordNum = readingPeople / 10000;
            }
            string = String.valueOf(wordNum);
        }
        return string;
    }

    public void setBookDesc(String desc) {
        // A null or empty description hides the view.
        if (!TextUtils.isEmpty(desc)) {
            mLayoutCoverPage.tvBookDesc.setVisibility(VISIBLE);
            mLayoutCoverPage.tvBookDesc.setContent(desc);
        } else {
            mLayoutCoverPage.tvBookDesc.setVisibility(GONE);
        }
    }

    public int dp2px(int dp) {
        return DisplayUtils.dip2px(getContext(), dp);
    }

    @Override
    public void onThemeUpdate() {
        // This does nothing unless the error view is inflated and visible. An empty message keeps the
        // text already shown.
        if (mExceptionBinding != null && mExceptionBinding.getRootView().getVisibility() == VISIBLE) {
            // An empty message redraws only the colors and icon and keeps the current error text.
            renderErrorPage("");
        }
        int backgroundColor = ReaderSkinResources.getBackgroundColor(SkinConfigUtil.isSpecialReadSkin());
        setBackgroundColor(backgroundColor);

        mLayoutCoverPage.tvBookName.setTextColor(ReaderSkinResources.getColorC1());
        mLayoutCoverPage.tvBookInfo.setTextColor(ReaderSkinResources.getColorC2());

        // The logo is recolored with read_c25, and its background is set to the page color so that
        // it blends into the page.
        DynamicAttrs.setSrcSingleColor(mLayoutCoverPage.bookCoverLogo.getContext(), mLayoutCoverPage.bookCoverLogo,
                R.drawable.book_cover_logo, R.color.read_c25);
        mLayoutCoverPage.bookCoverLogo.setBackgroundColor(backgroundColor);

        mLayoutCoverPage.tvBookDesc.setTextColor(ReaderSkinResources.getColorC2());
        mLayoutCoverPage.tvBookDesc.setMoreTextColor(ReaderSkinResources.getColorC2());
        // MaxLinesTextView's color setters update its paints without invalidating, so a redraw is
        // posted here to make the new colors appear.
        mLayoutCoverPage.tvBookDesc.postInvalidateDelayed(100);
        int childCount = mLayoutCoverPage.llCategory.getChildCount();
        for (int i = 0; i < childCount; i++) {
            // The cast holds because renderCoverPage adds only TextViews to llCategory.
            TextView textView = (TextView) mLayoutCoverPage.llCategory.getChildAt(i);
            textView.setTextColor(ReaderSkinResources.getColorC2());
            Drawable drawable = getResources().getDrawable(R.drawable.shape_tag_bg);
            drawable = TintUtils.tint(drawable, ReaderSkinResources.getColorC2());
            drawable.setAlpha(50);
            textView.setBackground(drawable);
        }

        // A new rounded frame is built on each theme update: 5dp radius, 1px stroke in read_c25,
        // alpha 77 of 255.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(dp2px(5));
        gradientDrawable.setStroke(1,SkinResourceUtils.getColor(R.color.read_c25));
        gradientDrawable.setAlpha(77);
        mLayoutCoverPage.flBg.setBackground(gradientDrawable);
    }

    @Override
    public Bitmap getBitmap() {
        // Always returns null; this page provides no bitmap.
        return null;
    }

    @Override
    public void onCreate() {

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Each gesture starts with isScroll cleared. The down event is forwarded to normal view
        // dispatch so that child views, such as the description's "more" label, receive the press.
        isScroll = false;
        return dispatchTouchEvent(e);
    }

    @Override
    public boolean onUp(MotionEvent e) {
        // After a scroll, the up event is not forwarded, so a swipe that passes over the "more"
        // label does not count as a tap on it.
        if (isScroll) {
            return false;
        }
        return dispatchTouchEvent(e);
    }

    @Override
    public boolean onLongPress(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Marks the gesture as a scroll, which onUp checks. Returning false leaves the scroll
        // itself unhandled here.
        isScroll = true;
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean isReleaseOnScroll(MotionEvent e, MotionEvent downEvent, float vX, float vY) {
        return true;
    }

    @Override
    public boolean isReleaseOnFling(MotionEvent e, MotionEvent downEvent, float vX, float vY) {
        return false;
    }

    @Override
    public boolean notifyDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onCancel(MotionEvent e) {

    }

    @Override
    public void notifyEnd(MotionEvent e) {

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        SkinThemeManager.getInstance().registerObserver(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // 撤销主题监听
        SkinThemeManager.getInstance().unregisterObserver(this);
    }
}
