/*
 * Renders the content of a reach toast or popup from a ReachPopupInfo and forwards taps to a
 * ReachPopupListener. The layout is inflated once in the constructor. bindData then chooses the
 * text layout or the picture layout by popup type, applies day or night colours, and fills the
 * title, text, button and image, hiding each part whose data is empty. One image load feeds both
 * the small rounded image and the big picture. Taps arriving before setClickListener is called are
 * dropped.
 */
package com.norveza.reach;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravadex.android.core.imageloader.api.OnLoadImageListener;
import com.bravadex.android.core.imageloader.model.ImageLoadResult;
import com.bravadex.android.utils.DisplayUtils;
import com.norveza.android.ui.NetImageView;
import com.norveza.android.ui.RoundedBitmapDrawable;
import com.norveza.controller.main.R;
import com.norveza.skin.intent.SkinConfigUtil;
import com.norveza.support.global.app.AppContextHolder;

class OperateReachToastView extends LinearLayout implements View.OnClickListener {

    private View textContentLayout;
    private View picContentLayout;
    private TextView titleText;
    private TextView subTitleText;
    private NetImageView leftImage;
    private TextView rightButton;
    private ImageView closeButton;
    private NetImageView bigImage;
    private ImageView bottomCloseButton;

    /**
     * Receives taps forwarded by onClick; it stays null until setClickListener is called.
     */
    private ReachPopupController.ReachPopupListener clickListener;
    /**
     * Root container, whose background is cleared or set to the card shadow depending on the popup
     * type.
     */
    private View mRootView;

    public OperateReachToastView(Context context) {
        this(context, null);
    }

    public OperateReachToastView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OperateReachToastView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @Override
    public void onClick(View v) {
        if (clickListener == null) {
            return;
        }

        int id = v.getId();
        // Both close buttons report onClose("3", ""), and the text area and the right button both
        // report onToastClick. Only the big image reports onPopupClick.
        if (id == R.id.operate_close_btn) {
            clickListener.onClose("3", "");
        } else if (id == R.id.operate_right_Btn) {
            clickListener.onToastClick();
        } else if (id == R.id.operate_toast_text_content) {
            clickListener.onToastClick();
        } else if (id == R.id.operate_bottom_close_btn) {
            clickListener.onClose("3", "");
        } else if (id == R.id.operate_big_image) {
            clickListener.onPopupClick();
        }
    }

    /**
     * A null popupInfo leaves the view unchanged. A type other than the three handled keeps
     * whatever visibility the layout or an earlier bind left, and gets the non-bottom-toast theme.
     */
    public void bindData(ReachConfig.ReachPopupInfo popupInfo, OperateReachPopType type) {
        if (popupInfo == null) {
            return;
        }

        // 先显示布局
        if (type == OperateReachPopType.BOTTOM_TOAST) {
            // Bottom toast: text layout with a close button and no root background.
            textContentLayout.setVisibility(View.VISIBLE);
            picContentLayout.setVisibility(View.GONE);
            closeButton.setVisibility(View.VISIBLE);
            mRootView.setBackground(null);
        } else if (type == OperateReachPopType.TOP_TOAST) {
            // Top toast: text layout without a close button, on a shadowed card.
            textContentLayout.setVisibility(View.VISIBLE);
            picContentLayout.setVisibility(View.GONE);
            closeButton.setVisibility(View.GONE);
            mRootView.setBackgroundResource(R.drawable.bg_card_shadow);
        } else if (type == OperateReachPopType.COMMON_POPUP) {
            // Common popup: picture layout; the close button's visibility is not touched here.
            textContentLayout.setVisibility(View.GONE);
            picContentLayout.setVisibility(View.VISIBLE);
            mRootView.setBackground(null);
        }

        // 再设置背景
        applyTheme(type, SkinConfigUtil.isNightModeEnabled());

        // 更新展示数据
        if (!TextUtils.isEmpty(popupInfo.getText())) {
            // Every field below is shown only when non-empty, so a later bind that omits a field
            // also hides a view an earlier bind made visible.
            subTitleText.setVisibility(View.VISIBLE);
            subTitleText.setText(popupInfo.getText());
        } else {
            subTitleText.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(popupInfo.getImgUrl())) {
            leftImage.setVisibility(View.VISIBLE);
            // The single load serves both images: the small one gets a rounded drawable and the
            // big one the raw bitmap.
            leftImage.loadImage(popupInfo.getImgUrl(), new OnLoadImageListener() {
                @Override
                public void onLoadImage(Object o, ImageLoadResult imageLoadResult) {
                    // A failed load only hides the picture layout; the left image view stays
                    // visible.
                    if (imageLoadResult == null || imageLoadResult.bitmap == null) {
                        picContentLayout.setVisibility(View.GONE);
                        return;
                    }

                    leftImage.setImageDrawable(createRoundDrawable(imageLoadResult.bitmap));
                    bigImage.setImageBitmap(imageLoadResult.bitmap);
                }
            });
        } else {
            // With no image URL, a common popup ends up with both content layouts hidden.
            leftImage.setVisibility(View.GONE);
            picContentLayout.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(popupInfo.getTitle())) {
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(popupInfo.getTitle());
        } else {
            titleText.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(popupInfo.getPositiveBtnText())) {
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setText(popupInfo.getPositiveBtnText());
        } else {
            rightButton.setVisibility(View.GONE);
        }
    }

    public void setClickListener(ReachPopupController.ReachPopupListener listener) {
        this.clickListener = listener;
    }

    private void initView(Context context) {
        // Inflates with this view as root, so the layout's children become children of this
        // LinearLayout.
        LayoutInflater.from(context).inflate(R.layout.operate_reach_toast_view, this);

        mRootView = findViewById(R.id.read_operate_root_view);
        textContentLayout = findViewById(R.id.operate_toast_text_content);
        picContentLayout = findViewById(R.id.operate_toast_pic_content);
        titleText = findViewById(R.id.operate_text_title);
        subTitleText = findViewById(R.id.operate_sub_title);
        leftImage = findViewById(R.id.operate_left_image);
        rightButton = findViewById(R.id.operate_right_Btn);
        closeButton = findViewById(R.id.operate_close_btn);
        bigImage = findViewById(R.id.operate_big_image);
        bottomCloseButton = findViewById(R.id.operate_bottom_close_btn);

        // Listeners go only on the text area, the right button, both close buttons and the big
        // image.
        textContentLayout.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        bigImage.setOnClickListener(this);
        bottomCloseButton.setOnClickListener(this);
    }

    /**
     * Called after the layout is chosen, with the night flag from SkinConfigUtil. Bottom toasts
     * get a grey background and a white-framed capsule button; every other type gets a plain toast
     * background and an orange-framed button.
     */
    private void applyTheme(OperateReachPopType type, boolean night) {
        if (night) {
            titleText.setTextColor(getResources().getColor(R.color.read_activity_dialog_text_dark));

            if (type == OperateReachPopType.BOTTOM_TOAST) {
                textContentLayout.setBackgroundResource(R.drawable.grey_bg_toast_corner_dark);
                rightButton.setTextColor(getResources().getColor(R.color.read_activity_dialog_text_dark));
                rightButton.setBackgroundResource(R.drawable.white_frame_capsule_button_night_bg);
            } else {
                textContentLayout.setBackgroundResource(R.drawable.bg_toast_corner_dark);
                rightButton.setTextColor(getResources().getColor(R.color.read_activity_dialog_positive_btn_dark_1));
                rightButton.setBackgroundResource(R.drawable.orange_frame_capsule_button_night_bg);
            }
        } else {
            titleText.setTextColor(getResources().getColor(R.color.read_activity_dialog_back_dark));

            if (type == OperateReachPopType.BOTTOM_TOAST) {
                textContentLayout.setBackgroundResource(R.drawable.grey_bg_toast_corner_light);
                rightButton.setTextColor(getResources().getColor(R.color.read_activity_dialog_text_light));
                rightButton.setBackgroundResource(R.drawable.white_frame_capsule_button_bg);
            } else {
                textContentLayout.setBackgroundResource(R.drawable.bg_toast_corner_light);
                rightButton.setTextColor(getResources().getColor(R.color.read_activity_dialog_positive_btn_light));
                rightButton.setBackgroundResource(R.drawable.orange_frame_capsule_button_bg);
            }
        }
    }

    /**
     * Wraps the loaded bitmap for the small image: circular, with a 4dp corner radius converted to
     * pixels through the application context.
     */
    private RoundedBitmapDrawable createRoundDrawable(Bitmap bitmap) {
        RoundedBitmapDrawable drawable =
                new RoundedBitmapDrawable(getContext().getResources(), bitmap);
        drawable.setCircular(true);
        drawable.setCornerRadius(DisplayUtils.dip2px(AppContextHolder.getApplication(), 4.0F));
        return drawable;
    }
}
