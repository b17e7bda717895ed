package com.norveza.android.ui.viewpager;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

/**
 * 以View为页面的PagerAdapter：子类创建页面视图（可以是已存在的视图）并绑定数据。
 * 开启复用后，移出的页面视图留作下一个页面使用，只重新绑定数据。
 */
public abstract class PageAdapter extends PagerAdapter {

    private boolean mRecycleEnabled;
    private final ArrayList<View> mRecycledViews = new ArrayList<>();

    protected abstract View createPageView(ViewGroup parent, int position);

    protected abstract void bindPageView(View view, int position);

    public void setRecycleEnabled(boolean enabled) {
        mRecycleEnabled = enabled;
        if (!enabled) {
            mRecycledViews.clear();
        }
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = mRecycleEnabled && !mRecycledViews.isEmpty()
                ? mRecycledViews.remove(mRecycledViews.size() - 1) : createPageView(container, position);
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        bindPageView(view, position);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
        if (mRecycleEnabled) {
            mRecycledViews.add((View) object);
        }
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
