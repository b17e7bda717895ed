/*
 * Renders a reach popup from a ReachConfig's popup info and reports button taps as a type string
 * plus extra info. setContent reads the popup info once and keeps it for onClick. It picks dark or
 * light styling from the special read skin flag. It shows each text, image and button only when
 * its value is non-empty. The top image loads asynchronously and is swapped for a rounded drawable
 * when a bitmap arrives; with no image url, the title is pushed down instead.
 */
package com.norveza.reader.operate;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravadex.android.core.imageloader.api.OnLoadImageListener;
import com.bravadex.android.core.imageloader.model.ImageLoadResult;
import com.bravadex.android.utils.DisplayUtils;
import com.norveza.android.ui.NetImageView;
import com.norveza.android.ui.RoundedBitmapDrawable;
import com.norveza.controller.main.R;
import com.norveza.reach.ReachConfig;
import com.norveza.skin.intent.SkinConfigUtil;
import com.norveza.support.global.app.AppContextHolder;

public class ReaderOperateReachDialogView extends LinearLayout implements View.OnClickListener{
    private TextView titleView;

    private TextView descView;

    private TextView subTitleView;
    
    private NetImageView topImage;

    private TextView leftButton;

    private TextView rightButton;

    private ImageView closeButton;

    private View contentView;

    public ReaderOperateReachDialogView(Context context) {
        this(context, null);
    }

    public ReaderOperateReachDialogView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReaderOperateReachDialogView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * While it is null, onClick ignores taps. It is set through setOperateDialogViewListener.
     */
    private ReaderOperateDialogManager.DialogButtonListener listener;

    @Override
    public void onClick(View v) {

        if (listener == null) {
            return;
        }

        if (v.getId() == R.id.operate_left_Btn) {
            // If no popup info is stored yet, both buttons report empty type and extra info
            // strings instead of throwing.
            listener.onButtonClick(reachContent  != null ? reachContent.getNegativeBtnType() : "", reachContent  != null ? reachContent.getNegativeBtnExtInfo() : "");
        } else if (v.getId() == R.id.operate_right_Btn) {
            listener.onButtonClick(reachContent  != null ? reachContent.getPositiveBtnType() : "", reachContent  != null ? reachContent.getPositiveBtnExtInfo() : "");
        } else if (v.getId() == R.id.operate_close_btn){
            // The close button sends a fixed type with empty extra info, whatever popup info is
            // stored.
            listener.onButtonClick("4", ""); // 4 表示关闭
        }

    }

    public void setOperateDialogViewListener(ReaderOperateDialogManager.DialogButtonListener listener) {
        this.listener = listener;
    }

    /**
     * Taken from the last setContent call that had a non-null config. It can be null, and onClick
     * reads button types and extra info from it.
     */
    private ReachConfig.ReachPopupInfo reachContent;

    /**
     * A null config returns before anything changes. Null popup info also returns before any view
     * change, but it has already cleared reachContent, so later taps send empty strings.
     */
    public void setContent(ReachConfig config) {
        if (config == null) {
            return;
        }
        reachContent = config.getPopupInfo();
        if (reachContent == null) {
            return;
        }
        // Styling follows the special read skin flag, not the night-mode flag that
        // ReaderActivityDialogView uses.
        setDayMode(SkinConfigUtil.isSpecialReadSkin());
        if (!TextUtils.isEmpty(reachContent.getSubTitle())) {
            subTitleView.setVisibility(VISIBLE);
            subTitleView.setText(reachContent.getSubTitle());
        } else {
            subTitleView.setVisibility(GONE);
        }

        if (!TextUtils.isEmpty(reachContent.getText())) {
            descView.setVisibility(VISIBLE);
            descView.setText(reachContent.getText());
        } else {
            descView.setVisibility(GONE);
        }

        if (!TextUtils.isEmpty(reachContent.getImgUrl())) {
            topImage.setVisibility(VISIBLE);
            // The view is made visible before loading. The callback replaces the image only when a
            // result with a bitmap arrives.
            topImage.loadImage(reachContent.getImgUrl(), new OnLoadImageListener() {
                @Override
                public void onLoadImage(Object o, ImageLoadResult imageLoadResult) {
                    if (imageLoadResult != null && imageLoadResult.bitmap != null) {
                        topImage.setImageDrawable(createRoundedDrawable(imageLoadResult.bitmap));
                    }
                }
            });
        } else {
            // The cast needs the title's parent to be a RelativeLayout, or it throws
            // ClassCastException. The 25dp top margin is converted to pixels with the application
            // context.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
            layoutParams.topMargin = DisplayUtils.dip2px(AppContextHolder.getApplication(), 25f);
            titleView.setLayoutParams(layoutParams);
            topImage.setVisibility(GONE);

        }

        if (!TextUtils.isEmpty(reachContent.getTitle())) {
            titleView.setVisibility(VISIBLE);
            titleView.setText(reachContent.getTitle());
        } else {
            titleView.setVisibility(GONE);
        }

        if (!TextUtils.isEmpty(reachContent.getPositiveBtnText())) {
            rightButton.setVisibility(VISIBLE);
            rightButton.setText(reachContent.getPositiveBtnText());
        } else {
            rightButton.setVisibility(GONE);
        }

        if (!TextUtils.isEmpty(reachContent.getNegativeBtnText())) {
            leftButton.setVisibility(VISIBLE);
            leftButton.setText(reachContent.getNegativeBtnText());
        } else {
            leftButton.setVisibility(GONE);
        }
    }

    /**
     * Inflates into this view with attach set to true. All three buttons share this view as their
     * click listener, so onClick separates them by id.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.dialog_reader_operate_reach_view, this);
        contentView = findViewById(R.id.operate_content);
        titleView = findViewById(R.id.operate_text_title);
        subTitleView = findViewById(R.id.operate_sub_title);
        descView = findViewById(R.id.operate_desc);
        topImage = findViewById(R.id.operate_top_image);
        leftButton = findViewById(R.id.operate_left_Btn);
        rightButton = findViewById(R.id.operate_right_Btn);
        closeButton = findViewById(R.id.operate_close_btn);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    /**
     * true selects the night title color, button backgrounds and content background, and false
     * selects the light ones. The left button's text color, descView and subTitleView are not
     * changed here.
     */
    private void setDayMode(boolean isSpecialReadMode) {
        if (isSpecialReadMode) {
            titleView.setTextColor(getResources().getColor(R.color.read_operate_reach_title_night_color));
            leftButton.setBackgroundResource(R.drawable.reader_grey_capsule_button_bg_night);
            rightButton.setTextColor(getResources().getColor(R.color.read_activity_dialog_positive_btn_dark_1));
            rightButton.setBackgroundResource(R.drawable.reader_orange_capsule_button_bg_night);
            contentView.setBackgroundResource(R.drawable.operate_reach_reader_dialog_bg_dark);
        } else {
            titleView.setTextColor(getResources().getColor(R.color.read_operate_reach_title_color));
            leftButton.setBackgroundResource(R.drawable.reader_grey_capsule_button_bg);
            rightButton.setTextColor(getResources().getColor(R.color.read_activity_dialog_positive_btn_light));
            rightButton.setBackgroundResource(R.drawable.reader_orange_capsule_button_bg);
            contentView.setBackgroundResource(R.drawable.operate_reach_reader_dialog_bg_light);
        }
    }

    /**
     * Wraps the loaded bitmap using the view's resources. It is marked circular and then given a
     * 4dp corner radius converted to pixels, in that order.
     */
    private RoundedBitmapDrawable createRoundedDrawable(Bitmap bitmap) {

            final Resources res = getContext().getResources();
            RoundedBitmapDrawable drawable = new RoundedBitmapDrawable(res, bitmap);
            drawable.setCircular(true);
            drawable.setCornerRadius(DisplayUtils.dip2px(AppContextHolder.getApplication(), 4f));

        return drawable;
    }
}
