package com.norveza.image.browser.ui;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.bravadex.android.core.imageloader.api.ImageLoader;
import com.norveza.android.ui.viewpager.ViewPagerItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片浏览的 ViewPager 适配器：每页一个 ImageBrowserView，由子类绑定数据
 */
public abstract class BaseImagePagerAdapter<T> extends PagerAdapter {

    private final Context context;
    private final List<T> data = new ArrayList<>();
    private final SparseArray<View> itemViews = new SparseArray<>();
    private ImageLoader imageLoader;

    public BaseImagePagerAdapter(Context context) {
        this.context = context;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public void setData(List<T> list) {
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * 该位置当前显示的页，未创建时为 null
     */
    public View getItemView(int position) {
        return itemViews.get(position);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        final ImageBrowserView view = new ImageBrowserView(context, null);
        view.setImageLoader(imageLoader);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(v, position);
            }
        });
        view.addOnImageLoadListener(new ImageBrowserView.OnImageLoadListener() {
            @Override
            public void onFinish(boolean loadSuc) {
                loadFinish();
            }
        });
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        itemViews.put(position, view);
        bindView(view, data.get(position), position);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        if (itemViews.get(position) == view) {
            itemViews.remove(position);
        }
        if (view instanceof ViewPagerItem) {
            ((ViewPagerItem) view).recycle();
        }
    }

    protected abstract void bindView(ImageBrowserView view, T data, int position);

    /**
     * 点击某页
     */
    protected void onItemClick(View v, int position) {
    }

    /**
     * 某页图片加载结束
     */
    protected void loadFinish() {
    }
}
