/*
 * Inflates the image preview toolbar, which holds an index label and a save button, and forwards
 * save clicks to a single ActionListener. The save button gets its click handler only after a
 * non-null listener is set. Callers set the index text and its color, whether saving is enabled,
 * and whether the label is visible.
 */
package com.norveza.image.browser.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravadex.android.utils.ClickUtils;
import com.norveza.controller.ui.R;

/**
 * 图片预览工具栏
 */
public class ImageActionView extends RelativeLayout implements View.OnClickListener {

    public enum Action {
        SAVE_IMAGE,  // 保存图片
        SHARE,       // 分享
    }

    private TextView indexText;

    private ImageView saveButton;

    private ActionListener actionListener;

    public ImageActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ImageActionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_image_func, this, true);
        setGravity(Gravity.CENTER);

        indexText = (TextView) findViewById(R.id.progress);
        saveButton = (ImageView) findViewById(R.id.save);
    }

    /**
     * A null listener is ignored, and any earlier listener is kept.
     */
    public void setActionListener(ActionListener actionListener) {
        if (actionListener == null)
            return;

        this.actionListener = actionListener;
        saveButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (actionListener == null)
            return;

        // A click goes through only when ClickUtils.isFastClick() returns true; any other click is
        // dropped.
        if (!ClickUtils.isFastClick()) {
            return;
        }

        // Only the save button's id is dispatched, so SHARE is never sent from this method.
        if (view.getId() == R.id.save) {
            actionListener.onAction(Action.SAVE_IMAGE);
        }
    }

    /**
     * Night mode switches the index label to the night text color; otherwise the label is white.
     */
    public void setNightMode(boolean enable) {
        if (enable) {
            indexText.setTextColor(getResources().getColor(R.color.night_text_color));
        } else {
            indexText.setTextColor(getResources().getColor(R.color.common_white));
        }
    }

    public void setSaveEnable(boolean enable) {
        saveButton.setEnabled(enable);
    }

    /**
     * 显示 "当前第几张/共几张"，index 从 0 开始
     */
    public void setIndexText(int index, int count) {
        // For index 2 and count 5 the label reads "3/5".
        indexText.setText((index + 1) + "/" + count);
    }

    public void setIndexTextVisible(boolean visible) {
        indexText.setVisibility(visible ? VISIBLE : GONE);
    }

    public interface ActionListener {
        void onAction(Action action);
    }

}
