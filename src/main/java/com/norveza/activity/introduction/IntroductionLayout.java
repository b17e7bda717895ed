/*
 * A FrameLayout that first shows only the first page and then replaces it with a full ViewPager.
 * The constructor registers a one-shot pre-draw listener, which posts inflatePages. addPages must
 * therefore run before that posted task, or the pager is never built. The adapter asks the
 * PageBuilder for every page view, passing the total count and the position. Pager-dependent calls
 * such as setCanScroll do nothing until the pager exists.
 */
package com.norveza.activity.introduction;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.norveza.android.ui.viewpager.PointPageIndicator;
import com.norveza.android.ui.viewpager.WrapContentHeightViewPager;
import com.norveza.controller.main.R;
import com.norveza.introduction.GuiderItem;

import java.util.ArrayList;
import java.util.List;

public class IntroductionLayout extends FrameLayout implements ViewTreeObserver.OnPreDrawListener {
    private WrapContentHeightViewPager viewPager;
    /**
     * Items are appended on each addPages call, and duplicates are kept. The adapter works from
     * its own copy.
     */
    private List<GuiderItem> pages = new ArrayList<>();
    private PageBuilder pageBuilder;

    public IntroductionLayout(Context context) {
        super(context);
        init(context);
    }

    public IntroductionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public IntroductionLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Registered in every constructor, so it fires on the first draw after this view is
        // attached.
        getViewTreeObserver().addOnPreDrawListener(this);
    }

    @Override
    public boolean onPreDraw() {
        // One-shot. Returning false skips this draw pass, and the inflation is posted to run after
        // it.
        getViewTreeObserver().removeOnPreDrawListener(this);

        post(new Runnable() {
            @Override
            public void run() {
                inflatePages(getContext());
            }
        });
        return false;
    }

    private void inflatePages(final Context context) {
        // Since the listener is already gone, nothing retries if pages or the builder are missing
        // at this point.
        if (pageBuilder == null || pages.isEmpty()) {
            return;
        }
        // This removes the first-page preview that addPages added.
        removeAllViews();
        LayoutInflater.from(context).inflate(
                R.layout.view_introduction_layout, this);
        this.viewPager = (WrapContentHeightViewPager) findViewById(R.id.guide_viewpager);
        PointPageIndicator pointPageIndicator = (PointPageIndicator) findViewById(R.id.guide_viewpager_indicator);
        // The indicator is hidden even though it is wired up; each IntroductionPage draws its own
        // dots.
        pointPageIndicator.setVisibility(View.GONE);

        pointPageIndicator.setCount(pages.size());
        pointPageIndicator.setViewPager(viewPager);
        GuidePagerAdapter pagerAdapter = new GuidePagerAdapter(context, pages, pageBuilder);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Builds page views on demand through the PageBuilder. Each position is built again as the
     * pager needs it.
     */
    private static class GuidePagerAdapter extends PagerAdapter {
        private List<GuiderItem> pages = new ArrayList<>();
        private Context mContext;
        private PageBuilder pageBuilder;

        GuidePagerAdapter(Context context, List<GuiderItem> pages, PageBuilder pageBuilder) {
            mContext = context;
            this.pages.addAll(pages);
            this.pageBuilder = pageBuilder;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as the page key, so identity comparison is
            // enough.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // size is the full count, so the builder can detect the last page. Page 0 is built
            // again here, separate from the preview.
            View view = pageBuilder.createView(mContext, pages.get(position), getCount(), position);
            if (view.getParent() != null) {
                container.removeView(view);
            }
            container.addView(view);

            return view;
        }
    }

    /**
     * Null or empty lists and a null builder are ignored. The preview receives the accumulated
     * count, so a second call would report the combined size.
     */
    public void addPages(List<GuiderItem> list, PageBuilder builder) {
        if (list == null || list.isEmpty() || builder == null) {
            return;
        }
        this.pages.addAll(list);
        this.pageBuilder = builder;

        addView(builder.createView(getContext(), list.get(0), this.pages.size(), 0));
    }

    /**
     * Returns this for chaining. Before the pager is inflated, the call has no effect.
     */
    public IntroductionLayout setCanScroll(boolean canScroll) {
        if (viewPager != null) {
            viewPager.setCanScroll(canScroll);
        }
        return this;
    }

    /**
     * index and size let the builder tell the position of a page, for example whether it is the
     * last.
     */
    public interface PageBuilder {
        View createView(Context context, GuiderItem item, int size, int index);
    }

    /**
     * Hook for turning pager swiping on or off; IntroductionPage stores one.
     */
    public interface ScrollController {
        void setCanScroll(boolean canScroll);
    }
}
