package com.norveza.android.ui.viewpager;

/**
 * ViewPager 的一页；移出 ViewPager 时释放它持有的资源
 */
public interface ViewPagerItem {

    void recycle();
}
