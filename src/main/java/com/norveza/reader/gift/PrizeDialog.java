/*
 * Shows a prize dialog that cannot be cancelled, with text lines and an action button laid over a
 * background image. After an orientation change, each show resets the image area and waits for a
 * global layout pass. That pass scales the image area to the background's aspect ratio and places
 * the content, button and tips as fractions of it. Night-mode colours are reapplied on every show.
 * Only the close view or the caller dismisses the dialog.
 */
package com.norveza.reader.gift;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.bravadex.android.skin.attr.NightModeHelper;
import com.bravadex.android.skin.base.SkinDialog;
import com.bravadex.android.skin.data.setting.SkinSettingManager;
import com.norveza.controller.main.R;

/**
 * 奖品弹窗
 */
public class PrizeDialog extends SkinDialog {
    private View rootView;
    private View closeView;
    private View prizeContentView;
    private TextView ticketView;
    private TextView addView;
    private TextView bookView;
    private TextView tipView;
    private TextView extraTipView;
    private TextView mButton;
    private FrameLayout imagesLayout;
    private int dialogWidth;
    private int dialogHeight;
    private int orientation;

    public PrizeDialog(Context context) {
        super(context);
        // Neither a touch outside nor the back key closes the dialog.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getWindow() != null) {
            // The transparent window background leaves only the layout's own image visible.
            getWindow().setBackgroundDrawable(new ColorDrawable(0));
            getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        rootView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_read_page_prize, null);
        setContentView(rootView);
        prizeContentView = findViewById(R.id.prize_content);
        ticketView = findViewById(R.id.prize_ticket);
        addView = findViewById(R.id.prize_add);
        bookView = findViewById(R.id.prize_book);
        tipView = findViewById(R.id.prize_tip);
        extraTipView = findViewById(R.id.extra_prize_tip);
        mButton = findViewById(R.id.extra_prize_button);
        imagesLayout = findViewById(R.id.images);
        closeView = findViewById(R.id.close);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // removeOnGlobalLayoutListener exists only from API 16, so older devices keep the
                // listener.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    try {
                        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
                    } catch (Exception ignored) {

                    }
                }
                dismiss();
            }
        });
    }

    /**
     * Fits the image area to the space left after the close strip and runs only when that space
     * differs from the last size seen.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            int newWidth = rootView.getWidth();
            // The close view sits above the image, so its height is excluded from the space the
            // image may fill.
            int newHeight = rootView.getHeight() - closeView.getHeight();
            if (dialogWidth != newWidth || dialogHeight != newHeight) {
                dialogWidth = newWidth;
                dialogHeight = newHeight;
                adjustLayout();
                rootView.requestLayout();
            }
        }
    };

    @Override
    public void show() {
        // super.show comes first so onCreate has run and the views exist before they are touched.
        super.show();
        if (isOrientationChanged()) {
            // Resetting to MATCH_PARENT lets the next layout pass measure the full space before
            // adjustLayout shrinks it again.
            ViewGroup.LayoutParams params = imagesLayout.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
        applyNightMode();
    }

    /**
     * 判断屏幕方向是否改变，如果改变，则返回true
     */
    private boolean isOrientationChanged() {
        // Stores the current orientation as a side effect, so a second call returns false. The
        // field starts at 0, so the first show counts as a change unless the configuration reports
        // 0.
        Configuration newConfig = getContext().getResources().getConfiguration();
        int oldOrientation = orientation;
        orientation = newConfig.orientation;

        return orientation != oldOrientation;
    }

    private void adjustLayout() {


        Drawable background = ContextCompat.getDrawable(getContext(), R.drawable.read_page_prize_bg);
        int w = background.getIntrinsicWidth();
        int h = background.getIntrinsicHeight();
        // Keeps the background's aspect ratio inside the available box. Example with a 580x820
        // drawable and a 1000x1000 box: 1.72 > 1.22, so the width becomes 1000*580/820 = 707 and
        // the height stays 1000.
        if (dialogWidth * 1.0f / w > dialogHeight * 1.0f / h) {
            dialogWidth = dialogHeight * w / h;
        } else {
            dialogHeight = dialogWidth * h / w;
        }
        ViewGroup.LayoutParams params = imagesLayout.getLayoutParams();
        params.width = dialogWidth;
        params.height = dialogHeight;

        ViewGroup.MarginLayoutParams contentParams = (ViewGroup.MarginLayoutParams) prizeContentView.getLayoutParams();
        // Positions are fractions of a 580-wide, 820-high frame, scaled by the fitted size with
        // integer division.
        contentParams.width = dialogWidth * 400 / 580; //展示区域 400 * 328
        contentParams.height = dialogHeight * 328 / 820;
        contentParams.leftMargin = dialogWidth * 90 / 580;
        // The close strip's height is added because dialogHeight excludes it, while the margin is
        // measured from the top of the root.
        contentParams.topMargin = dialogHeight * 98 / 820 + closeView.getHeight(); //需要考虑关闭区域

        ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) mButton.getLayoutParams();
        margin.topMargin = dialogHeight * 590 / 820;
        mButton.requestLayout();

        ((ViewGroup.MarginLayoutParams) tipView.getLayoutParams()).bottomMargin = dialogHeight * 320 / 820;
        tipView.requestLayout();

        ((ViewGroup.MarginLayoutParams) extraTipView.getLayoutParams()).bottomMargin = dialogHeight * 60 / 820;
        extraTipView.requestLayout();
        // Landscape uses smaller text, and the button is sized to 0.66 of its background's
        // intrinsic size; portrait lets the button wrap its content.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ticketView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
            addView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            mButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            Drawable drawable = mButton.getBackground();
            if (drawable != null) {
                margin.width = (int) (drawable.getIntrinsicWidth() * 0.66);
                margin.height = (int) (drawable.getIntrinsicHeight() * 0.66);
            }
        } else {
            ticketView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 37);
            addView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
            mButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            margin.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            margin.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
    }

    private void applyNightMode() {
        if (SkinSettingManager.getInstance().isNightMode()) {
            ticketView.setTextColor(0xFF643E1A);
            addView.setTextColor(0xFF643E1A);
            bookView.setTextColor(0xFF643E1A);
            tipView.setTextColor(0xFFA96B4A);
            extraTipView.setTextColor(0x99A96B4A);
            mButton.setTextColor(0xFF643E1A);
        } else {
            ticketView.setTextColor(0xFFA7682D);
            addView.setTextColor(0xFFA7682D);
            bookView.setTextColor(0xFFA7682D);
            tipView.setTextColor(0xFFFEE39F);
            extraTipView.setTextColor(0x99FEE39F);
            mButton.setTextColor(0xFFA7682D);
        }


        Drawable background = ContextCompat.getDrawable(getContext(), R.drawable.read_page_prize_button);
        if (null != background) {
            // mutate gives this button its own drawable state, so the colour filter does not
            // change other users of the same resource.
            background = background.mutate();
            // A null filter in day mode clears any night filter set on an earlier show.
            background.setColorFilter(SkinSettingManager.getInstance().isNightMode() ? NightModeHelper.getColorFilter() : null);
            ViewCompat.setBackground(mButton, background);
        }
    }

    public void setPrizeText(String prizeText, String prizeText2, String prizeTipText) {
        ticketView.setText(prizeText);
        bookView.setText(prizeText2);
        // With both texts empty, the view visibilities are left as the previous call set them.
        if (TextUtils.isEmpty(prizeText) && TextUtils.isEmpty(prizeText2)) {
            //什么都不显示
        } else if (TextUtils.isEmpty(prizeText)) {
            // With only the book text, the ticket line and its join line are hidden and the book
            // line uses the larger size.
            ticketView.setVisibility(View.GONE);
            addView.setVisibility(View.GONE);
            bookView.setVisibility(View.VISIBLE);

            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                bookView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            } else {
                bookView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
            }
        } else if (TextUtils.isEmpty(prizeText2)) {
            // With only the ticket text, the ticket line is shown alone.
            ticketView.setVisibility(View.VISIBLE);
            addView.setVisibility(View.GONE);
            bookView.setVisibility(View.GONE);
        } else {
            ticketView.setVisibility(View.VISIBLE);
            addView.setVisibility(View.VISIBLE);
            bookView.setVisibility(View.VISIBLE);
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                bookView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            } else {
                bookView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
            }
        }
        // The tip text is set in every case, including when both prize texts are empty.
        tipView.setText(prizeTipText);
    }

    public void setButtonText(String buttonText, String extraText) {
        mButton.setText(buttonText);
        extraTipView.setText(extraText);
    }

    public void setButtonClickListener(View.OnClickListener onClickListener) {
        // Replaces any earlier listener, so the button acts on the prize of the latest show.
        mButton.setOnClickListener(onClickListener);
    }
}
