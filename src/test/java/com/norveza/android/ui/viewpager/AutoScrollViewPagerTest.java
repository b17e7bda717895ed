package com.norveza.android.ui.viewpager;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The bookstore banner: a circular auto-scrolling pager moves one page per interval, runs from the
 * last banner on to the first, and reports real banner positions to its indicator's listener.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoScrollViewPagerTest {

    static class BannerAdapter extends BasePagerAdapter {
        @Override
        public int getItemCount() {
            return 3;
        }

        @Override
        protected View createItemView(ViewGroup container, int position) {
            TextView view = new TextView(container.getContext());
            view.setText("banner " + position);
            return view;
        }

        @Override
        protected void bindItemView(View itemView, int position) {
        }
    }

    @Test
    public void autoScrollWrapsFromTheLastBannerToTheFirst() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AutoScrollViewPager pager = new AutoScrollViewPager(activity);
        PointPageIndicator indicator = new PointPageIndicator(activity);
        FrameLayout root = new FrameLayout(activity);
        root.addView(pager, new FrameLayout.LayoutParams(300, 200));
        root.addView(indicator);
        activity.setContentView(root);

        pager.setCircularEnabled(true);
        pager.setAdapter(new BannerAdapter());
        indicator.setViewPager(pager);
        final List<Integer> selected = new ArrayList<>();
        indicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selected.add(position);
            }
        });
        pager.setCurrentItem(0, false);
        ShadowLooper.idleMainLooper();
        assertEquals(3, pager.getCount());

        pager.startAutoScroll();
        for (int i = 0; i < 3; i++) {
            ShadowLooper.idleMainLooper(pager.getInterval(), TimeUnit.MILLISECONDS);
        }
        pager.stopAutoScroll();

        assertEquals(Arrays.asList(1, 2, 0), selected);
        assertEquals(0, pager.getCurrentItem());
    }
}
