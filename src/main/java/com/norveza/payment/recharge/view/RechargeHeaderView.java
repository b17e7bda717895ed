/*
 * Shows the featured product above the price grid. The constructor loads a digit typeface,
 * inflates the layout and applies day or night colours once. setData then fills the price, mark,
 * original price, dou amount and prompt, hiding any optional field that is null or empty.
 * setHeaderSelected toggles the check mark and the selected background, and also records the state
 * on this view; RechargeMainView reads that state through isSelected() to decide whether the
 * header product is being bought.
 */
package com.norveza.payment.recharge.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravadex.android.skin.attr.DynamicAttrs;
import com.bravadex.android.skin.attr.NightModeHelper;
import com.bravadex.android.skin.data.setting.SkinSettingManager;
import com.norveza.bean.ProductInfo;
import com.norveza.payment.R;

/**
 * 充值面板中，充值价格列表Head View
 */
public class RechargeHeaderView extends FrameLayout {

    /**
     * Starts null; the constructor sets it before initView applies it to the price and dou texts.
     */
    private Typeface digitTypeface;
    private View mRootView;
    private TextView priceText;
    private TextView originPriceText;
    private TextView douText;
    private TextView markText;
    private TextView promptText;
    private View selectedView;
    private LinearLayout douLayout;

    public RechargeHeaderView(Context context) {
        this(context, null);
    }

    public RechargeHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RechargeHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Must run before initView, which passes digitTypeface to setTypeface.
        initTypeface();
        initView();
    }

    private void initTypeface() {
        if (digitTypeface == null) {
            // Any failure loading the font asset, including a missing file, falls back to
            // Typeface.DEFAULT.
            try {
                digitTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/read_countdown_digit.ttf");
            } catch (Throwable ignored) {
                digitTypeface = Typeface.DEFAULT;
            }
        }
    }

    private void initView() {
        // attachToRoot true makes the layout a child of this view, so the findViewById calls below
        // can reach its views.
        LayoutInflater.from(getContext()).inflate(R.layout.recharge_header_layout, this, true);
        mRootView = findViewById(R.id.header_layout);
        markText = findViewById(R.id.mark_text);
        douLayout = findViewById(R.id.dou_layout);
        priceText = findViewById(R.id.price_text);
        originPriceText = findViewById(R.id.origin_price_text);
        douText = findViewById(R.id.dou_text);
        promptText = findViewById(R.id.prompt_text);
        selectedView = findViewById(R.id.selected_view);

        priceText.setTypeface(digitTypeface);
        douText.setTypeface(digitTypeface);

        // Night mode is read once here, and this class does not set these colours again later.
        SkinSettingManager skinSettingManager = SkinSettingManager.getInstance();
        boolean isNightMode = skinSettingManager.isNightMode();

        mRootView.setBackgroundResource(isNightMode ? R.drawable.recharge_item_shape_selector_night : R.drawable.recharge_item_shape_selector);
        markText.setTextColor(isNightMode ? getResources().getColor(R.color.recharge_prompt_text_dark) :
                getResources().getColor(R.color.recharge_prompt_text_light));

        markText.setBackgroundDrawable(
                NightModeHelper.getNightDrawable(R.drawable.bg_recharge_header_mark));

        DynamicAttrs.setTextColor(getContext(), priceText, R.color.c1);

        promptText.setTextColor(isNightMode ? getResources().getColor(R.color.recharge_header_prompt_text_color_dark) :
                getResources().getColor(R.color.recharge_header_prompt_text_color_light));

        selectedView.setBackgroundDrawable(
                NightModeHelper.getNightDrawable(R.drawable.recharge_item_price_select));
    }

    /**
     * data must be non-null. An optional field whose text is null or empty is hidden with GONE, so
     * it takes no space.
     */
    public void setData(ProductInfo.Product data) {
        priceText.setText(data.getPrice());

        if (!TextUtils.isEmpty(data.getMarkText())) {
            markText.setText(data.getMarkText());
            markText.setVisibility(VISIBLE);
        } else {
            markText.setVisibility(GONE);
        }

        if (!TextUtils.isEmpty(data.getOriginPrice())) {
            originPriceText.setVisibility(VISIBLE);
            // ORing the strike-through flag into the existing flags keeps the other paint flags,
            // and the flag stays set on repeated calls.
            originPriceText.getPaint().setFlags(originPriceText.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); // 中划线
            originPriceText.setText(
                    getResources().getString(R.string.recharge_header_origin_price, data.getOriginPrice()));
        } else {
            originPriceText.setVisibility(GONE);
        }

        if (!TextUtils.isEmpty(data.getDou())) {
            douText.setText(data.getDou());
            douText.setVisibility(VISIBLE);
        } else {
            douText.setVisibility(GONE);
        }

        // When a prompt is shown, the dou block loses vertical centring; without a prompt, it is
        // centred vertically in the header.
        if (!TextUtils.isEmpty(data.getPrompt())) {
            promptText.setText(data.getPrompt());
            promptText.setVisibility(VISIBLE);
            setDouLayoutParams(false);
        } else {
            promptText.setVisibility(GONE);
            setDouLayoutParams(true);
        }
    }

    /**
     * Casts to RelativeLayout.LayoutParams, so douLayout's parent must be a RelativeLayout.
     * addRule with 0 removes the CENTER_VERTICAL rule, and setLayoutParams is called again so the
     * changed params take effect in the next layout.
     */
    private void setDouLayoutParams(boolean useCenter) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) douLayout.getLayoutParams();
        if (useCenter) {
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        } else {
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, 0);
        }
        douLayout.setLayoutParams(layoutParams);
    }

    /**
     * super.setSelected stores the header selection that isSelected() reports, while
     * mRootView.setSelected separately drives the background state.
     */
    public void setHeaderSelected(boolean selected) {
        // 更新显示对号
        if (selected) {
            selectedView.setVisibility(View.VISIBLE);
        } else {
            selectedView.setVisibility(View.GONE);
        }

        mRootView.setSelected(selected);

        super.setSelected(selected);
    }
}
