package com.norveza.android.ui.viewpager;

import androidx.viewpager.widget.ViewPager;

/**
 * 绑定到ViewPager、随页面切换更新的指示器
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

    void setViewPager(ViewPager view);

    void bindViewPager(ViewPager view, int initialPosition);

    void setCurrentItem(int item);
}
