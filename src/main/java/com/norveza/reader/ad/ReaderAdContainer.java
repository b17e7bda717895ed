/*
 * Hosts one reader ad inside a vertical LinearLayout that inflates a root layout and puts a
 * ReaderAdAppendView in its inner FrameLayout. showAd sizes both views from AdLayoutParams on
 * every call. The append view is kept while it can be reused for the given MarkInfo and rebuilt
 * otherwise, optionally wrapped in a container view supplied by the ad item. Clicks, dismissals,
 * retries and image loads reported by the append view are passed to the ReaderPresenter when one
 * is set. hideAd tears the view down, tells the presenter which mark lost its ad, and notifies the
 * container listener.
 */
package com.norveza.reader.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bravadex.android.readsdk.bean.MarkInfo;
import com.norveza.android.reader.bean.ReadBookInfo;
import com.norveza.android.reader.layout.AdLayoutParams;
import com.norveza.controller.main.R;
import com.norveza.operation.beans.ReaderOperateData;
import com.norveza.operation.data.OperateDataManager;
import com.norveza.reader.ReaderPresenter;
import com.norveza.reader.extensions.view.ad.utils.AdStyleUtils;
import com.norveza.reader.utils.ReaderViewUtils;
import com.norveza.statistics.PageUtConstants;
import com.norveza.statistics.StatisticsManager;
import com.norveza.y4.common.utils.BookIdUtils;

import java.util.HashMap;

public class ReaderAdContainer extends LinearLayout implements ReaderAdAppendView.AdAppendViewListener {

    /**
     * 是否拦截Touch Move触摸事件
     */
    private boolean interceptMoveEvent = true;

    /**
     * 是否需要检查alpha支持
     */
    private boolean needCheckSupportAlpha = false;

    /**
     * 广告内容容器View，负责根据当前广告的宽高调整视图边界
     */
    private FrameLayout adContainer;

    /**
     * Optional; each forwarding method checks it for null and drops the event without it.
     */
    private ReaderPresenter readerPresenter;

    /**
     * 广告内容View，负责广告数据的填充
     */
    private ReaderAdAppendView adAppendView;

    /**
     * Notified only from hideAd.
     */
    private ReaderAdContainerListener listener;

    public ReaderAdContainer(Context context) {
        this(context, null);
    }

    public ReaderAdContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_reader_ad_root, this);
        setOrientation(LinearLayout.VERTICAL);
        adContainer = findViewById(R.id.ad_container);
    }

    public void setInterceptMoveEvent(boolean interceptMoveEvent) {
        this.interceptMoveEvent = interceptMoveEvent;
    }

    public void setNeedCheckSupportAlpha(boolean needCheckSupportAlpha) {
        this.needCheckSupportAlpha = needCheckSupportAlpha;
    }

    public boolean isAlphaSupported() {
        // Returns true without probing the view when no check was requested; otherwise
        // ReaderViewUtils decides.
        return !needCheckSupportAlpha || ReaderViewUtils.isAlphaSupported(this);
    }

    public boolean isInterceptMoveEvent() {
        return interceptMoveEvent;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returns true only for move actions, so child views still receive taps while the flag is
        // set, which is the default.
        if (interceptMoveEvent && event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            return true;
        }

        return super.onInterceptTouchEvent(event);
    }

    public void setReaderPresenter(ReaderPresenter readerPresenter) {
        this.readerPresenter = readerPresenter;
    }

    public void showAd(MarkInfo info, ReaderAdItem item, AdLayoutParams adLayoutParams) {
        // A null item or null params leaves the current ad untouched.
        if (item == null || adLayoutParams == null) {
            return;
        }

        if (adAppendView != null && !adAppendView.canReuse(info)) {
            // 不能复用时需要将adAppendView置空，重新添加视图
            adAppendView = null;
        }

        int adContainerHeight;
        // Items whose style excludes it skip the extra height; for example, ad height 300 with
        // extra 60 gives 300 or 360.
        if (AdStyleUtils.excludesExtraHeight(item)) {
            adContainerHeight = adLayoutParams.getAdHeight();
        } else {
            adContainerHeight = adLayoutParams.getAdHeight() + adLayoutParams.getExtraHeight();
        }

        if (adAppendView == null) {
            adAppendView = new ReaderAdAppendView(getContext());
            // Clears earlier content so that only the new view remains inside the container.
            adContainer.removeAllViews();
            FrameLayout.LayoutParams appendViewLayoutParams = new FrameLayout.LayoutParams(
                    adLayoutParams.getWidth(), adContainerHeight);
            appendViewLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            // 广告项自带容器时，将广告内容View放入该容器
            ViewGroup contentView = item.getContentView();
            if (contentView != null) {
                // The item's container is emptied and detached from any former parent first,
                // because Android lets a view have only one parent.
                contentView.removeAllViews();
                contentView.addView(adAppendView);
                ViewParent parent = contentView.getParent();
                if (parent != null) {
                    ((ViewGroup) parent).removeView(contentView);
                }
                adContainer.addView(contentView, appendViewLayoutParams);
            } else {
                adContainer.addView(adAppendView, appendViewLayoutParams);
            }
            // The listener is set only on a newly built view; a reused view keeps the one it
            // already has.
            adAppendView.setAdAppendViewListener(this);
        }
        // 负责根据当前广告的宽高调整视图边界
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        layoutParams.topMargin = adLayoutParams.getTopMargin();
        layoutParams.height = adLayoutParams.getHeight();
        layoutParams.width = adLayoutParams.getWidth();

        LinearLayout.LayoutParams containerLayoutParams = (LinearLayout.LayoutParams) adContainer.getLayoutParams();
        containerLayoutParams.height = adContainerHeight;

        if (readerPresenter != null) {
            adAppendView.setReaderPresenter(readerPresenter);
        }

        // Resets opacity and visibility before binding, so a container that was faded or hidden
        // earlier shows the new ad.
        setAlpha(1.0f);
        setVisibility(View.VISIBLE);
        adAppendView.bindData(info, item, adLayoutParams);
    }

    /**
     * Builds a read-page exposure event for the buy-vip element. The book id comes from the
     * presenter's current book, or is formatted from an empty string when no book info exists;
     * banner extras are added only when operation data carries a route url.
     */
    private void reportBuyVipExposure() {
        StatisticsManager.ExposureEventBuilder builder = new StatisticsManager.ExposureEventBuilder();
        builder.setPage("page_read")
                .setPageSpm(PageUtConstants.PAGE_SPM_READ)
                .setElementSpm(PageUtConstants.PAGE_SPM_READ + ".buy_vip.0")
                .setEventName("page_read_ad_buy_vip_expo");

        if (readerPresenter != null) {
            ReadBookInfo bookInfo = readerPresenter.getReadBookInfo();
            builder.setBookId(BookIdUtils.formatBookId(bookInfo != null ? bookInfo.getBookId() : ""));
        }

        ReaderOperateData data = OperateDataManager.INSTANCE.getReaderOperateData();
        if (data != null && !TextUtils.isEmpty(data.getRouteUrl())) {
            HashMap<String, String> spmMap = new HashMap<>();
            spmMap.put("resource_name", "NorvezaReadPageAdBanner");
            spmMap.put("module_id", data.getModuleId());
            spmMap.put("provider", "render");
            builder.putExtras(spmMap);
        }

        StatisticsManager.getInstance().track(builder);
    }

    public void hideAd() {
        // Hidden first; the append view's showing mark is read before the view is dropped, so the
        // presenter learns which ad was removed.
        setVisibility(View.GONE);
        if (adAppendView != null) {
            adContainer.removeAllViews();
            if (readerPresenter != null) {
                MarkInfo info = adAppendView.getShowingMarkInfo();
                if (info != null) {
                    readerPresenter.onAdRemoved(info);
                }
            }
            // Cleared so the next showAd builds a fresh view.
            adAppendView = null;
        }
        if (listener != null) {
            // Called even when no ad was showing.
            listener.onAdHidden();
        }
    }

    public void setReaderAdContainerListener(ReaderAdContainerListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAdItemClick(MarkInfo info, View view) {
        // Passed to the presenter unchanged; without a presenter the click is dropped.
        if (readerPresenter != null) {
            readerPresenter.onAdClick(info, view);
        }
    }

    @Override
    public void onAdDismiss() {
        if (readerPresenter != null) {
            readerPresenter.onAdDismiss();
        }
    }

    @Override
    public void onAdRetry() {
        if (readerPresenter != null) {
            readerPresenter.onAdRetry();
        }
    }

    @Override
    public void onAdImageLoaded(MarkInfo info, Bitmap drawable, int height) {
        if (readerPresenter != null) {
            readerPresenter.onAdImageLoaded(info, drawable, height);
        }
    }

    /**
     * Lets the owner of the container learn that hideAd ran.
     */
    public interface ReaderAdContainerListener {
        void onAdHidden();
    }
}
