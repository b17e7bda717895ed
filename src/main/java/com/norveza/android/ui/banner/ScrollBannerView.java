/*
 * Fixed-height notice bar that holds a list of banner views stacked vertically and, when two or
 * more are given, slides them up one at a time on a timer. A SafeHandler message repeats every
 * slideInterval while not paused, and each tick animates all views up by the first view's height.
 * SlideEndListener then moves the former first view to the bottom and to the end of bannerViews.
 * onResume and onPause, also driven by setVisibility, toggle the paused flag and timer and pass
 * the calls on to any PausableView banners.
 */
package com.norveza.android.ui.banner;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import com.bravadex.android.skin.core.SkinThemeManager;
import com.bravadex.android.skin.observer.ISkinView;
import com.norveza.controller.ui.R;
import com.norveza.support.global.app.SafeHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知公告滚动条
 */
public class ScrollBannerView extends ScrollBannerBaseView implements ISkinView, SafeHandler.MessageListener {
    //轮播的间隔（毫秒）
    private long slideInterval = 5 * 1000;

    //是否暂停状态（默认是true，在onResume中设置为false）
    private boolean paused = true;

    //是否自动滚动
    private boolean autoPlay = true;

    /**
     * Current display order; index 0 is the view on top, and the list rotates after each slide.
     */
    private List<View> bannerViews = new ArrayList<>();

    private ValueAnimator mValueAnimator;

    /**
     * Created together with the animator and pointed at the view being slid out before each start.
     */
    private SlideEndListener slideListener;

    private SafeHandler mHandler;

    public ScrollBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public ScrollBannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 初始化，加载布局并注册换肤监听
     */
    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.top_banner_layout, this, true);
        setOrientation(VERTICAL);

        mHandler = new SafeHandler(this);

        SkinThemeManager.getInstance().attachObserver(this);
    }

    /**
     * An empty or null list is ignored, leaving the previous banners in place.
     */
    public synchronized void setBannerViewList(List<View> list) {
        if (list == null || list.isEmpty()) {
            return;
        }

        int size = list.size();
        // A single banner turns off auto play, which also makes onResume and onPause leave the
        // paused flag untouched.
        if (size == 1) {
            autoPlay = false;
        } else if (size >= 2) {
            autoPlay = true;
        }

        bannerViews.clear();
        bannerViews.addAll(list);

        removeAllViews();
        for (View view : bannerViews) {
            // Each banner is given the same fixed height as the bar itself, and a stale
            // translation is cleared.
            view.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.bookshelf_banner_height)));
            view.setTranslationY(0);
            addView(view);
        }
        // Replacing the list while resumed restarts the timer at a full interval.
        if (!paused) {
            startAutoPlay();
        }
    }

    @Override
    public void onThemeUpdate() {

    }

    public void onResume() {
        if (autoPlay) {
            // A repeated resume returns here without notifying the PausableView banners again.
            if (!paused) {
                return;
            }
            paused = false;
            startAutoPlay();
        }
        for (View v : bannerViews) {
            if (v instanceof PausableView) {
                PausableView adapter = (PausableView) v;
                adapter.onResume();
            }
        }
    }

    public void onPause() {
        if (autoPlay) {
            if (paused) {
                return;
            }
            paused = true;
            stopAutoPlay();
        }
        for (View v : bannerViews) {
            if (v instanceof PausableView) {
                PausableView adapter = (PausableView) v;
                adapter.onPause();
            }
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // Showing the bar resumes it and any other visibility pauses it.
        super.setVisibility(visibility);
        if (visibility == VISIBLE) {
            onResume();
        } else {
            onPause();
        }
    }

    /**
     * 开始轮播
     */
    public void startAutoPlay() {
        if (autoPlay == false || bannerViews.size() <= 1) {
            return;
        }
        // Any pending tick is cleared first, so repeated calls keep one timer, not several.
        mHandler.removeMessages(1);
        mHandler.sendEmptyMessageDelayed(1, slideInterval);
    }

    /**
     * 结束轮播
     */
    public void stopAutoPlay() {
        if (autoPlay) {
            mHandler.removeMessages(1);
        }
    }

    /**
     * 设置轮播时间（秒）
     */
    public void setSplitRefreshTime(long time) {
        // Takes seconds, so 3 becomes 3000 ms; the value is used when the next tick is scheduled.
        slideInterval = time * 1000;
    }

    /**
     * 向上滚动到下一条
     */
    private synchronized void slideToNext() {
        if (bannerViews == null || bannerViews.isEmpty()) {
            return;
        }
        View firstView = bannerViews.get(0);
        int height = firstView.getHeight();
        // A view not laid out yet has height 0, and the slide is skipped; handleMessage still
        // schedules the next tick.
        if (height > 0) {
            initAnimator(height);
            slideListener.setView(firstView);
            mValueAnimator.start();
        }
    }

    private void initAnimator(final int height) {
        // The animator is built only once, so the height captured on the first slide is used for
        // every later slide.
        if (mValueAnimator == null) {
            mValueAnimator = ValueAnimator.ofInt(0, height);
            mValueAnimator.setInterpolator(new DecelerateInterpolator());
            mValueAnimator.setDuration(200);
            mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int offset = (int) animation.getAnimatedValue();
                    int size = bannerViews.size();
                    for (int i = 0; i < size; i++) {
                        // With height 60 and offset 30, view 0 sits at -30 and view 1 at 30.
                        bannerViews.get(i).setY(height * i - offset);
                    }
                }
            });
            slideListener = new SlideEndListener();
            mValueAnimator.addListener(slideListener);
        }
    }

    private class SlideEndListener extends AnimatorListenerAdapter {

        private View view;

        public void setView(View view) {
            this.view = view;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            if (view != null && bannerViews != null) {
                int size = bannerViews.size();
                int height = view.getHeight();
                // With 3 views of height 60, the slid-out view lands at y 120, below the other
                // two.
                view.setY((size - 1) * height);
                // Remove and re-add rotate the list, so the next slide starts from the new top
                // view.
                bannerViews.remove(view);
                bannerViews.add(view);
            }
        }
    }

    @Override
    public void handleMessage(Message msg) {
        if (paused) {
            return;
        }
        if (bannerViews == null || bannerViews.size() <= 1) {
            return;
        }
        slideToNext();
        // Rescheduling happens only after the paused and size checks pass, so onPause ends the
        // chain.
        mHandler.sendEmptyMessageDelayed(1, slideInterval);
    }
}
