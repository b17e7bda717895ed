package com.norveza.android.ui.viewpager;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

/**
 * 以View为页面的PagerAdapter：子类给出页数，创建页面视图并绑定数据。
 */
public abstract class BasePagerAdapter extends PagerAdapter {

    public abstract int getItemCount();

    protected abstract View createItemView(ViewGroup container, int position);

    protected abstract void bindItemView(View itemView, int position);

    @Override
    public int getCount() {
        return getItemCount();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View itemView = createItemView(container, position);
        bindItemView(itemView, position);
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    /** 数据变化后重新创建所有页面。 */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
