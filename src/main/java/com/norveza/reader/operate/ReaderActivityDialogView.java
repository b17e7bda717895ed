/*
 * Builds the reader's activity dialog content from a ReaderActivityData and turns its button taps
 * into listener calls. The constructor inflates either a vertical or a horizontal layout and wires
 * all three buttons. setContent recolors the view for the current night-mode setting. It then
 * shows each text, image and button only when its value is non-empty. Taps are ignored until a
 * listener is set.
 */
package com.norveza.reader.operate;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norveza.android.ui.NetImageView;
import com.norveza.controller.main.R;
import com.norveza.operation.beans.ReaderActivityData;
import com.norveza.skin.intent.SkinConfigUtil;

public class ReaderActivityDialogView extends LinearLayout implements View.OnClickListener{

    private TextView titleView;

    private TextView descView;

    /**
     * Shown and hidden together with topImage.
     */
    private View topImageHint;

    private NetImageView topImage;

    private NetImageView imageView;

    private TextView leftButton;

    private TextView rightButton;

    private ImageView closeButton;

    private View contentView;

    /**
     * isVertical selects which layout initView inflates. Both layouts have to supply every id that
     * initView looks up, because the fields are used without null checks.
     */
    public ReaderActivityDialogView(Context context, boolean isVertical) {
        this(context, null, isVertical);
    }

    public ReaderActivityDialogView(Context context, AttributeSet attrs, boolean isVertical) {
        this(context, attrs, 0, isVertical);
    }

    public ReaderActivityDialogView(Context context, AttributeSet attrs, int defStyleAttr, boolean isVertical) {
        super(context, attrs, defStyleAttr);
        initView(context, isVertical);
    }

    /**
     * Set after construction through setOperateDialogViewListener. While it is null, onClick drops
     * every tap.
     */
    private ReaderActivityPopup.OperateDialogListener listener;

    @Override
    public void onClick(View v) {

        if (listener == null) {
            return;
        }

        // The close button is treated like the left button, so closing with it and choosing
        // continue both reach onContinueRead. The right button reaches onGoToActivity, and any
        // other id does nothing.
        if (v.getId() == R.id.operate_left_Btn || v.getId() == R.id.operate_close_btn) {
            listener.onContinueRead();
        } else if (v.getId() == R.id.operate_right_Btn) {
            listener.onGoToActivity();
        }
    }

    public void setOperateDialogViewListener(ReaderActivityPopup.OperateDialogListener listener) {
        this.listener = listener;
    }

    /**
     * A null content returns before anything changes, colors included. Every part has its
     * visibility set on both branches. So a second call with fewer fields hides the parts that are
     * now empty; for example, an empty negative title hides the left button.
     */
    public void setContent(ReaderActivityData content) {
        if (content == null) {
            return;
        }
        // setDayMode receives whether night mode is on, and true selects the dark palette. Colors
        // are reapplied on each call, so a mode switch between calls shows up on the next one.
        setDayMode(SkinConfigUtil.isNightModeEnabled());
        if (!TextUtils.isEmpty(content.getTitle())) {
            titleView.setVisibility(VISIBLE);
            titleView.setText(content.getTitle());
        } else {
            titleView.setVisibility(GONE);
        }

        if (!TextUtils.isEmpty(content.getActivityDesc())) {
            descView.setVisibility(VISIBLE);
            descView.setText(content.getActivityDesc());
        } else {
            descView.setVisibility(GONE);
        }

        if (!TextUtils.isEmpty(content.getTopImageUrl())) {
            topImage.setVisibility(VISIBLE);
            topImageHint.setVisibility(VISIBLE);
            topImage.setImageUrl(content.getTopImageUrl());
        } else {
            topImage.setVisibility(GONE);
            topImageHint.setVisibility(GONE);

        }

        if (!TextUtils.isEmpty(content.getImageUrl())) {
            imageView.setVisibility(VISIBLE);
            imageView.setImageUrl(content.getImageUrl());
        } else {
            imageView.setVisibility(GONE);
        }

        if (!TextUtils.isEmpty(content.getPositiveBtnTitle())) {
            rightButton.setVisibility(VISIBLE);
            rightButton.setText(content.getPositiveBtnTitle());
        } else {
            rightButton.setVisibility(GONE);
        }

        if (!TextUtils.isEmpty(content.getNegativeBtnTitle())) {
            leftButton.setVisibility(VISIBLE);
            leftButton.setText(content.getNegativeBtnTitle());
        } else {
            leftButton.setVisibility(GONE);
        }
    }

    /**
     * Inflates into this LinearLayout with attach set to true, so findViewById on this view finds
     * the layout's children. All three buttons share this view as their click listener, and
     * onClick tells them apart by id.
     */
    private void initView(Context context, boolean isVertical) {
        LayoutInflater.from(context).inflate(isVertical ? R.layout.dialog_reader_operate : R.layout.dialog_reader_operate_horizontal, this);
        contentView = findViewById(R.id.operate_content);
        titleView = findViewById(R.id.text_title);
        imageView = findViewById(R.id.operate_image);
        descView = findViewById(R.id.text_desc);
        topImageHint = findViewById(R.id.operate_top_img_hint);
        topImage = findViewById(R.id.operate_top_image);
        leftButton = findViewById(R.id.operate_left_Btn);
        rightButton = findViewById(R.id.operate_right_Btn);
        closeButton = findViewById(R.id.operate_close_btn);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    /**
     * Only the title, both buttons and the content background change here. The description keeps
     * the color its layout gives it.
     */
    private void setDayMode(boolean isNightMode) {
        if (isNightMode) {
            titleView.setTextColor(getResources().getColor(R.color.read_activity_dialog_text_dark));
            leftButton.setTextColor(getResources().getColor(R.color.read_activity_dialog_text_dark));
            rightButton.setTextColor(getResources().getColor(R.color.read_activity_dialog_positive_btn_dark));
            contentView.setBackgroundResource(R.drawable.operate_reader_dialog_bg_dark_shape);
            rightButton.setBackgroundResource(R.drawable.operate_reader_positive_btn_bg_dark_shape);
        } else {
            titleView.setTextColor(getResources().getColor(R.color.read_activity_dialog_text_light));
            leftButton.setTextColor(getResources().getColor(R.color.read_activity_dialog_text_light));
            rightButton.setTextColor(getResources().getColor(R.color.read_activity_dialog_positive_btn_light));
            contentView.setBackgroundResource(R.drawable.operate_reader_dialog_bg_light_shape);
            rightButton.setBackgroundResource(R.drawable.operate_reader_positive_btn_bg_light_shape);
        }
    }
}
