/*
 * Overlay that fills its parent, starts hidden and clickable, and shows a loading message from the
 * include_loading layout. Callers change the message with setLoadingMsg and can set a background
 * image or the transparent centre style. They then toggle it with show or showCenterLoading and
 * dismiss; both show methods also raise it above its siblings.
 */
package com.norveza.android.ui.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravadex.android.skin.attr.DynamicAttrs;
import com.bravadex.android.skin.core.SkinResourceUtils;
import com.norveza.android.ui.NightSupportImageView;
import com.norveza.controller.ui.R;

/**
 * 通用LoadingView
 */
public class LoadingView extends RelativeLayout {

    private TextView mTextView;
    private NightSupportImageView bgImageView;

    public LoadingView(Context context) {
        super(context);
        init(context);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.include_loading, this);
        // Fills the parent unless new params are set when the view is added.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        DynamicAttrs.setBackgroundSingleColor(context, this, R.color.c5_1);
        // Hidden until show or showCenterLoading is called.
        setVisibility(GONE);
        // Because it is clickable, the overlay consumes touches, so views beneath it do not react
        // while it is visible.
        setClickable(true);
        mTextView = findViewById(R.id.tv_loading);
    }

    /**
     * 设置透明背景
     */
    public void setTransparentBackground() {
        setBackgroundColor(getResources().getColor(R.color.transparent));
    }

    /**
     * 设置loadingView背景图
     *
     * @param drawable 背景图drawable
     */
    public void setLoadingBackground(final Drawable drawable) {
        // Posting runs the change on the UI thread's queue, so it may be called from any thread,
        // and calls apply in order.
        post(new Runnable() {
            @Override
            public void run() {
                if (bgImageView == null) {
                    ensureBgView();
                }

                if (bgImageView == null) {
                    return;
                }

                if (drawable != null) {
                    bgImageView.setImageDrawable(drawable);
                    bgImageView.setVisibility(VISIBLE);
                } else {
                    bgImageView.setImageDrawable(null);
                    bgImageView.setVisibility(GONE);
                }
            }
        });
    }

    private void ensureBgView() {
        if (bgImageView == null) {
            bgImageView = new NightSupportImageView(getContext());
            bgImageView.setId(R.id.loading_bg_view);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            bgImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            bgImageView.setVisibility(GONE);
            // Index 0 puts the image beneath the inflated loading content, so the text is still
            // drawn on top.
            addView(bgImageView, 0, params);
        }
    }

    /**
     * 设置加载提示文字
     *
     * @param msg 提示文字
     */
    public void setLoadingMsg(String msg) {
        mTextView.setText(msg);
    }

    /**
     * 设置加载提示文字
     *
     * @param msg   提示文字
     * @param color 文字颜色
     */
    public void setLoadingMsg(String msg, int color) {
        mTextView.setText(msg);
        mTextView.setTextColor(color);
    }

    /**
     * 设置加载提示文字
     *
     * @param res 提示文字id
     */
    public void setLoadingMsg(int res) {
        mTextView.setText(res);
    }

    /**
     * 显示
     */
    public void show() {
        setVisibility(VISIBLE);
        bringToFront();
    }

    /**
     * 中间显示样式
     */
    public void showCenterLoading() {
        // This replaces the background colour, and later show calls do not restore it.
        setTransparentBackground();
        View center_bg = findViewById(R.id.center_bg);
        // The centre background is applied only when the inflated layout contains that view.
        if (center_bg != null) {
            center_bg.setBackgroundResource(R.drawable.common_center_loading_bg_shape);
        }
        mTextView.setTextColor(SkinResourceUtils.getColor(R.color.c5_1));
        setVisibility(VISIBLE);
        bringToFront();
    }

    /**
     * 隐藏
     */
    public void dismiss() {
        setVisibility(GONE);
    }

    @Override
    public boolean isShown() {
        return getVisibility() == VISIBLE;
    }

}
