/*
 * One guide page: it inflates an image, a dot indicator and a start button, and offers chainable
 * setters that each return this, as createPage uses them. The click listener is wrapped so that a
 * null listener is safe to pass. enterMainPage finishes the hosting activity after opening the
 * main screen, and does nothing when the context is not an Activity.
 */
package com.norveza.activity.introduction;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bravadex.android.utils.DisplayUtils;
import com.norveza.home.MainActivity;
import com.norveza.android.ui.viewpager.PointPageIndicator;
import com.bravadex.android.utils.NetworkUtils;
import com.norveza.common.AppPrefs;
import com.norveza.controller.main.R;

public class IntroductionPage extends RelativeLayout {
    private PointPageIndicator pageIndicator;
    protected ImageView startButton;

    protected IntroductionLayout.ScrollController scrollStateListener;
    /**
     * Shared by all instances. markGuideShown sets it, and nothing here resets it.
     */
    private static boolean guideShown = false;

    public IntroductionPage(Context context) {
        super(context);
        init();
    }

    public IntroductionPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public IntroductionPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The layout is inflated straight into this view, so the lookups that follow find its
        // children.
        LayoutInflater.from(getContext()).inflate(R.layout.boot_load_guide_item, this);
        pageIndicator = (PointPageIndicator) findViewById(R.id.point_page_indicator);
        startButton = (ImageView) findViewById(R.id.newbie_guide_button);
    }

    public IntroductionPage setOnNextClickListener(final View.OnClickListener onNextListener) {
        // The proxy lets a null listener be passed; clicks then do nothing.
        startButton.setOnClickListener(new ClickListenerProxy(onNextListener));
        return this;
    }

    public IntroductionPage setStartButtonVisible(boolean visible) {
        startButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public IntroductionPage setGuideImage(int img) {
        ImageView imageView = (ImageView) findViewById(R.id.newbie_guide_img);
        imageView.setImageResource(img);
        return this;
    }

    public IntroductionPage setupIndicator(int size, int index, int visibility) {
        Context context = getContext();
        // Spacing of 8dp and a bottom margin of 16dp are converted to pixels. The cast assumes the
        // indicator's layout params support margins. A repeat call overwrites all of these
        // settings.
        pageIndicator.setSpacing(DisplayUtils.dip2px(context, 8.0f));
        ((MarginLayoutParams) pageIndicator.getLayoutParams()).bottomMargin = DisplayUtils.dip2px(context, 16.0f);
        pageIndicator.setIndicatorDrawableResIds(R.drawable.icon_page_normal, R.drawable.icon_page_active);
        pageIndicator.setCount(size);
        pageIndicator.setCurrentIndex(index);
        pageIndicator.setVisibility(visibility);
        return this;
    }

    private class ClickListenerProxy implements OnClickListener {
        private OnClickListener listener;

        ClickListenerProxy(OnClickListener l) {
            listener = l;
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onClick(v);
            }
        }

    }

    /**
     * Unlike the activity's version, this opens the book instead of the ad screen. It switches to
     * the bookstore tab only when online.
     */
    public void enterMainPage(boolean isShowBookCity) {
        Context context = getContext();
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (isShowBookCity) {
                if (NetworkUtils.isNetworkConnected()) {
                    MainActivity.startWithTab(activity, "tag_bookstore");
                } else {
                    MainActivity.startWithOpenBook(activity, true);
                }
            } else {
                MainActivity.startWithOpenBook(activity, true);
            }
            AppPrefs.setNewVersionTipShown(true);
            activity.finish();
        }
    }

    public void setViewPagerScrollState(IntroductionLayout.ScrollController scrollStateListener) {
        this.scrollStateListener = scrollStateListener;
    }

    public static void markGuideShown() {
        guideShown = true;
    }
}
