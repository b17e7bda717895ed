package com.norveza.android.ui.viewpager;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * 可循环滑动的ViewPager：开启循环后页面首尾相接，对外的页码（getCurrentItem、setCurrentItem和
 * 页面切换回调）都是真实页码。
 */
public class CircularViewPager extends ViewPager {

    /** 循环时内部页数为真实页数的倍数，从中间一轮开始 */
    private static final int LOOPS = 1000;

    private boolean mCircularEnabled;
    private PagerAdapter mRealAdapter;
    private boolean mWrapped;

    public CircularViewPager(Context context) {
        super(context);
    }

    public CircularViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 在setAdapter之前调用 */
    public void setCircularEnabled(boolean enabled) {
        mCircularEnabled = enabled;
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        if (super.getAdapter() instanceof CircularAdapter) {
            ((CircularAdapter) super.getAdapter()).release();
        }
        mRealAdapter = adapter;
        mWrapped = mCircularEnabled && adapter != null;
        super.setAdapter(mWrapped ? new CircularAdapter(adapter) : adapter);
        if (mWrapped) {
            setCurrentItem(0, false);
        }
    }

    /** 真实页数 */
    public int getCount() {
        return mRealAdapter != null ? mRealAdapter.getCount() : 0;
    }

    @Override
    public int getCurrentItem() {
        return toReal(super.getCurrentItem());
    }

    @Override
    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        if (mWrapped && (item < 0 || item >= getCount())) {
            // 超出真实页码范围的是ViewPager内部翻页传入的内部页码
            super.setCurrentItem(item, smoothScroll);
            return;
        }
        super.setCurrentItem(toInner(item), smoothScroll);
    }

    /**
     * 按方向翻一页，direction大于0向后，小于0向前；循环时越过首尾接到另一端。
     */
    public void scrollByDirection(int direction, boolean smoothScroll) {
        int count = getCount();
        if (count <= 0 || direction == 0) {
            return;
        }
        int step = direction > 0 ? 1 : -1;
        if (mWrapped) {
            super.setCurrentItem(super.getCurrentItem() + step, smoothScroll);
        } else {
            super.setCurrentItem((super.getCurrentItem() + step + count) % count, smoothScroll);
        }
    }

    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        super.setOnPageChangeListener(listener != null ? new RealPageListener(listener) : null);
    }

    @Override
    public void addOnPageChangeListener(@NonNull OnPageChangeListener listener) {
        super.addOnPageChangeListener(new RealPageListener(listener));
    }

    @Override
    public void removeOnPageChangeListener(@NonNull OnPageChangeListener listener) {
        super.removeOnPageChangeListener(new RealPageListener(listener));
    }

    private int toReal(int inner) {
        int count = getCount();
        return mWrapped && count > 0 ? inner % count : inner;
    }

    private int toInner(int real) {
        int count = getCount();
        if (!mWrapped || count <= 1) {
            return real;
        }
        return LOOPS / 2 * count + ((real % count) + count) % count;
    }

    private class RealPageListener implements OnPageChangeListener {
        private final OnPageChangeListener mListener;

        RealPageListener(OnPageChangeListener listener) {
            mListener = listener;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            mListener.onPageScrolled(toReal(position), positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            mListener.onPageSelected(toReal(position));
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            mListener.onPageScrollStateChanged(state);
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof RealPageListener && ((RealPageListener) o).mListener.equals(mListener);
        }

        @Override
        public int hashCode() {
            return mListener.hashCode();
        }
    }

    /** 把真实页面重复LOOPS轮；只有一页时不循环 */
    private static class CircularAdapter extends PagerAdapter {
        private final PagerAdapter mAdapter;
        private final DataSetObserver mObserver;

        CircularAdapter(PagerAdapter adapter) {
            mAdapter = adapter;
            mObserver = new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }
            };
            mAdapter.registerDataSetObserver(mObserver);
        }

        void release() {
            mAdapter.unregisterDataSetObserver(mObserver);
        }

        @Override
        public int getCount() {
            int count = mAdapter.getCount();
            return count > 1 ? count * LOOPS : count;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            return mAdapter.instantiateItem(container, position % mAdapter.getCount());
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            int count = mAdapter.getCount();
            mAdapter.destroyItem(container, count > 0 ? position % count : position, object);
        }

        @Override
        public boolean isViewFromObject(@NonNull android.view.View view, @NonNull Object object) {
            return mAdapter.isViewFromObject(view, object);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            return mAdapter.getItemPosition(object);
        }
    }
}
