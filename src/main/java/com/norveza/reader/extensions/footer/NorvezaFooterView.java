/*
 * Reader footer bar that shows battery, time, reading progress and a promotional text link,
 * coloured from the reader skin. bindReader attaches it to a reader: it registers for parameter
 * updates, sizes itself as a bottom-gravity frame child, applies the style and fills the link
 * text. refresh needs that binding, because progress is read through the reader's controller. The
 * link either shows a routed title that opens a URL when clicked, or rotates through a list of
 * bottom texts, one entry per refreshContent call, which page changes trigger every fifth time.
 * onDestroy must be called to undo the skin-observer registration made in the constructor.
 */
package com.norveza.reader.extensions.footer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravadex.android.readsdk.api.ParamsUpdatable;
import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.api.ReaderParams;
import com.bravadex.android.readsdk.bean.ChapterInfo;
import com.bravadex.android.readsdk.controller.MarkInfo;
import com.bravadex.android.readsdk.util.DeviceUtils;
import com.bravadex.android.readsdk.view.reader.headerfooter.FooterComponent;
import com.bravadex.android.skin.core.SkinThemeManager;
import com.bravadex.android.skin.observer.ISkinView;
import com.bravadex.android.utils.ClickUtils;
import com.norveza.android.reader.settings2.ReadSettings;
import com.norveza.bookshelf.util2.BookShelfUtils;
import com.norveza.controller.main.R;
import com.norveza.operation.beans.ReaderOperateData;
import com.norveza.operation.reader.ReaderOperationPresenter;
import com.norveza.reader.ReaderPresenter;
import com.norveza.reader.extensions.view.headtail.BatteryView;
import com.norveza.reader.extensions.view.headtail.TimeView;
import com.norveza.router.SqRouter;
import com.norveza.skin.intent.SkinConfigUtil;
import com.norveza.y4.skin.ReaderSkinResources;

import java.util.List;

/**
 * 自定义底部
 */
public class NorvezaFooterView extends RelativeLayout implements ParamsUpdatable, FooterComponent, ISkinView {
    private final BatteryView batteryView;
    private final TimeView timeView;
    private final TextView progressView;
    private final TextView linkView;

    private Reader mReader;
    private int retryCount = 0;
    /**
     * Index of the next bottom text to show; it wraps to 0 once it reaches the list size.
     */
    private int textIndex = 0;   // 标记文字
    /**
     * Latest list from the operation data, replaced on each refreshContent call that finds
     * bottom-text data.
     */
    private List<String> bottomTexts;
    /**
     * Target opened by the link click listener; it is set only when route data is present.
     */
    private String routeUrl = "";

    public NorvezaFooterView(Context context) {
        this(context, null);
    }

    public NorvezaFooterView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public NorvezaFooterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with attachToRoot true makes the layout's children children of this view, so
        // the findViewById calls below resolve.
        LayoutInflater.from(context).inflate(R.layout.layout_read_footer, this,
                true);
        batteryView = findViewById(R.id.reader_battery);
        timeView = findViewById(R.id.reader_time);
        progressView = findViewById(R.id.read_progress);
        linkView = findViewById(R.id.read_text_link);
        setBackgroundColor(ReaderSkinResources.getColorC5());
        // Default link text, shown until refreshContent supplies operation text.
        linkView.setText("广告是为了更多的免费内容");

        // This registration makes onThemeUpdate fire on skin changes; onDestroy removes it.
        SkinThemeManager.getInstance().registerObserver(this);
    }

    /**
     * 绑定阅读器数据
     */
    public void bindReader(ReaderPresenter readerPresenter) {
        // Returns without binding when the presenter or its reader is null, which leaves mReader
        // null so refresh skips progress updates.
        if (readerPresenter == null) {
            return;
        }
        mReader = readerPresenter.getReader();
        if (mReader == null) {
            return;
        }
        // Registers this view so updateParams receives new render parameters.
        mReader.registerParamObserver(this);

        ReaderParams readerParams = mReader.getRenderParams();
        // The footer height is the reader's content right padding in dp, converted to pixels for
        // this device.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, DeviceUtils.dip2px(mReader.getContext(),
                readerParams.getContentPaddingRight()));
        // Bottom gravity pins the bar to the bottom of its FrameLayout parent.
        layoutParams.gravity = Gravity.BOTTOM;
        setLayoutParams(layoutParams);

        setStyle();
        refreshContent();
    }

    /**
     * Recolours background, battery and time only; progress and link colours come from setStyle.
     * Text size follows the render line height.
     */
    @Override
    public void updateParams(ReaderParams readerParams) {
        setBackgroundColor(ReaderSkinResources.getColorC5());
        batteryView.setColor(ReaderSkinResources.getColorC3());
        timeView.setTextColor(ReaderSkinResources.getColorC3());
        final float textSize = readerParams.getTextLineHeight();
        setTextSize(textSize);
    }

    /**
     * Only progress and time text are resized; the link text keeps its layout size.
     */
    public void setTextSize(float size) {
        progressView.setTextSize(size);
        timeView.setTextSize(size);
    }

    /**
     * The link text colour is not changed here.
     */
    public void setColor(int color) {
        batteryView.setColor(color);
        timeView.setTextColor(color);
        progressView.setTextColor(color);
    }

    /**
     * Forwards resume to the battery and time views; onPause mirrors this and also calls the empty
     * onFooterHidden hook.
     */
    public void onResume() {
        batteryView.onResume();
        timeView.onResume();
    }

    public void onPause() {
        batteryView.onPause();
        timeView.onPause();
        onFooterHidden();
    }

    /**
     * Number of page changes since the last content refresh.
     */
    private int refreshCount = 0;

    /**
     * Refreshes the link text on every fifth page change: calls one to four only count, and the
     * fifth resets the counter to 0 and calls refreshContent. Text rotation therefore advances
     * once per five pages.
     */
    public void onPageChanged() {
        refreshCount++;
        if (refreshCount >= 5) {
            refreshCount = 0;
            refreshContent();
        }
    }

    public void onFooterHidden() {
    }

    public void onDestroy() {
        SkinThemeManager.getInstance().unregisterObserver(this);
    }

    /**
     * Route data takes precedence: when present, the link shows its title, becomes clickable and
     * the method returns without touching the text rotation.
     */
    public void refreshContent() {
        final ReaderOperateData data = ReaderOperationPresenter.INSTANCE.getReaderBottomTxtRoute();
        if (data != null) {
            final String title = data.getTitle();
            routeUrl = data.getRouteUrl();
            linkView.setText(title);
            linkView.setOnClickListener(routeClickListener);
            return;
        }
        // Clears the click listener so that a route set earlier is no longer opened once plain
        // texts are shown.
        linkView.setOnClickListener(null);

        final ReaderOperateData readerBottomTxt = ReaderOperationPresenter.INSTANCE.getReaderBottomTxt();
        // With neither kind of data, the link keeps whatever text it showed last.
        if (readerBottomTxt == null) {
            return;
        }

        bottomTexts = readerBottomTxt.getList();

        if (bottomTexts != null && !bottomTexts.isEmpty()) {
            // The index is checked before use because the list can shrink between calls; for
            // example, index 3 with a new two-item list restarts at 0.
            if (textIndex >= bottomTexts.size()) {
                textIndex = 0;
            }
            // 当前要显示的文字
            final String bottomText = bottomTexts.get(textIndex);
            linkView.setText(bottomText);
            textIndex++;    // 显示下个文字
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Reads routeUrl at click time, so a later refreshContent with new route data changes the
     * target without registering a new listener.
     */
    private final OnClickListener routeClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Proceeds only when ClickUtils.isFastClick returns true; otherwise the click is
            // ignored.
            if (!ClickUtils.isFastClick()) {
                return;
            }
            SqRouter.createWithContext(v.getContext()).openUrl(routeUrl);
        }
    };

    /**
     * A null mark hides the progress text instead of leaving old text visible.
     */
    public void updateProgress(MarkInfo markInfo) {
        if (markInfo == null) {
            progressView.setVisibility(GONE);
            return;
        }
        progressView.setVisibility(VISIBLE);
        progressView.setText(getProgressText(markInfo));
    }

    /**
     * The reading setting chooses between the chapter page count and a whole-book percentage. The
     * controller's progress is scaled by 100 before formatting, so 0.375 is passed to
     * formatPercent as 37.5.
     */
    private String getProgressText(MarkInfo markInfo) {
        if (ReadSettings.isReadingProgressIsChapter()) {
            return getPageCountText(markInfo);
        } else {
            float bookProgress = mReader.getReadController().getProgressAt(markInfo.getChapterIndex(), markInfo.getPageIndex());
            return BookShelfUtils.formatPercent(bookProgress * 100);
        }
    }

    /**
     * The page index is zero-based, so it is shown as curPage + 1; page index 4 of 12 gives
     * "5/12". Missing chapter info or a page count of zero or less yields an empty string.
     */
    private String getPageCountText(MarkInfo markInfo) {
        String pageCountText = "";
        int chapterIndex = markInfo.getChapterIndex();
        ChapterInfo chapterInfo = mReader.getReadController().getChapterInfo(chapterIndex);
        if (chapterInfo != null) {
            int curPage = markInfo.getPageIndex();
            int totalPage = chapterInfo.getPageCount();
            if (totalPage > 0) {
                pageCountText = (curPage + 1) + "/" + totalPage;
            }
        }
        return pageCountText;
    }

    @Override
    public View getFooterView() {
        return this;
    }

    @Override
    public void onThemeUpdate() {
        setStyle();
    }

    public void setStyle() {
        progressView.setTextColor(ReaderSkinResources.getColorC3());
        linkView.setTextColor(ReaderSkinResources.getColorC3());
        // The background follows the night-mode skin background colour rather than the C5 colour
        // set in the constructor and in updateParams.
        setBackgroundColor(ReaderSkinResources
                .getBackgroundColor(SkinConfigUtil.isNightModeEnabled()));
        batteryView.setColor(ReaderSkinResources.getColorC3());
    }

    /**
     * Skips updates until bindReader has set mReader, because the progress text is read through
     * the reader controller.
     */
    @Override
    public void refresh(MarkInfo markInfo) {
        if (mReader != null) {
            updateProgress(markInfo);
        }
    }

}
