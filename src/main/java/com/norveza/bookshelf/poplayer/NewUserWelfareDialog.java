/*
 * Shows the new-user welfare popup with a coin amount, a price, a description and an optional
 * action button. When the base class asks for content, initView binds the views and click
 * listeners, initData fills them from NewUserWelfareDialogData (dismissing if that is null), and
 * an exposure event is tracked. show() hides the base close images and turns off outside-touch and
 * back-key cancelling, so the user closes it through the dialog's own close image or the action
 * button. The action button may require a logged-in VIP before opening the jump URL. Both buttons
 * report a click tagged with the dialog's position before closing.
 */
package com.norveza.bookshelf.poplayer;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import com.norveza.account.ResultCallback;
import com.norveza.account2.AccountManagerProvider;
import com.norveza.account2.AccountUtil;
import com.norveza.share.model.ShareParams;
import com.norveza.analytics.TrackerIds;
import com.norveza.analytics.TrackerManager;
import com.norveza.android.ui.NetImageView;
import com.norveza.android.ui.NightSupportImageView;
import com.norveza.bookshelf.util2.BookShelfConfig;
import com.norveza.controller.main.R;
import com.norveza.database.model.DbUserInfo;
import com.norveza.operate.dialog.BaseOperateDialog;
import com.norveza.operate.dialog.NewUserWelfareDialogData;
import com.norveza.router.SqRouter;

import java.util.Arrays;

/**
 * Desc：<p>新人福利弹窗</p>
 */
public class NewUserWelfareDialog extends BaseOperateDialog<NewUserWelfareDialogData> implements View.OnClickListener {
    /**
     * close按钮
     */
    private NightSupportImageView closeImage;

    /**
     * 金币字体
     */
    private TextView goldText;
    /**
     * 现价字体
     */
    private TextView priceText;
    /**
     * 底部文案
     */
    private TextView descText;

    /**
     * Kept for resource lookups, loading the animation and starting the login flow.
     */
    private Context mContext;
    /**
     * 弹窗操作按钮图标
     */
    private NetImageView btnIcon;

    private NewUserWelfareDialogData welfareData;

    /**
     * Set only when the button animation starts; closeDialog cancels it and clears it to null.
     */
    private ScaleAnimation scaleAnimation;

    public NewUserWelfareDialog(Context context, NewUserWelfareDialogData dialogData, String subDialogType4BI) {
        super(context, dialogData, subDialogType4BI);
        mContext = context;
        this.welfareData = dialogData;
    }

    @Override
    public void show() {
        super.show();
        View closeImg = findViewById(com.norveza.controller.main.R.id.bottomCloseImg);
        View closeImg1 = findViewById(com.norveza.controller.main.R.id.rightTopCloseImg);
        if (closeImg != null) {
            closeImg.setVisibility(View.GONE);
        }
        if (closeImg1 != null) {
            closeImg1.setVisibility(View.GONE);
        }
        //禁止外部点击和返回取消弹窗
        setCanceledOnTouchOutside(false);
        // Together with the line above, neither an outside touch nor the back key can cancel the
        // popup.
        setCancelable(false);
    }

    @Override
    public View onCreateContentView(ViewGroup rootView) {
        View view = LayoutInflater.from(getMActivity()).inflate(R.layout.view_dialog_new_user_welfare, rootView);
        // initView must run before initData, which writes to those views. The exposure event is
        // sent each time the content view is created.
        initView(view);
        initData();
        reportExpose();
        return view;
    }

    /**
     * 埋点曝光
     */
    private void reportExpose() {
        TrackerManager.ExposeEvent event = new TrackerManager.ExposeEvent();
        event.setPageId("page_main")
                .setSpmCnt(TrackerIds.SPM_13045461)
                .setActionId("page_main_new_users_a_red_envelope_expose")
                .putParam("from_tag", positionTag())
                .prepare();
        TrackerManager.getInstance().track(event);
    }

    /**
     * 转化位置字段值
     */
    private String positionTag() {
        final int[] position = getDialogData().getMPosition();
        // A position array of {1, 3} becomes "[1, 3]". A null array sends a null from_tag.
        return position != null ? Arrays.toString(position) : null;
    }

    /**
     * 按钮点击上报
     */
    private void reportClick(String clickId) {
        TrackerManager.CtrlEvent event = new TrackerManager.CtrlEvent();
        event.setPageId("page_main")
                .setSpmCnt(TrackerIds.SPM_13045461)
                .setActionId(clickId)
                .putParam("from_tag", positionTag())
                .prepare();
        TrackerManager.getInstance().track(event);
    }

    /**
     * 数据源绑定
     */
    private void initData() {
        if (welfareData != null) {
            //弹窗底部图标
            String btnImageUrl = welfareData.getBtnImageUrl();
            if (!TextUtils.isEmpty(btnImageUrl)) {
                btnIcon.setImageUrl(btnImageUrl);
            } else {
                btnIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_new_user_dialog_ok));
            }
            String descTitle = mContext.getResources().getString(R.string.user_welfare_dialog_desc);
            String descContentBottom = welfareData.getDescContentBottom();
            // An empty server description falls back to the resource string; empty gold or price
            // values leave the layout's text.
            descText.setText(!TextUtils.isEmpty(descContentBottom) ? descContentBottom : descTitle);
            String gold = welfareData.getGold();
            if (!TextUtils.isEmpty(gold)) {
                goldText.setText(gold);
            }
            String price = welfareData.getPrice();
            if (!TextUtils.isEmpty(price)) {
                SpannableString spannableString = new SpannableString(price);
                // Both spans cover every character but the last. For "9.9元", "9.9" turns red at
                // 40dp while "元" keeps the TextView's style; a one-character price gets an empty
                // range.
                spannableString.setSpan(new ForegroundColorSpan(Color.RED), 0, spannableString.length() - 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                spannableString.setSpan(new AbsoluteSizeSpan(40, true), 0, spannableString.length() - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                priceText.setText(spannableString);
            }
            // Visibility is set before the animation starts, because startBtnAnimation skips a
            // hidden icon.
            if (welfareData.isShowBtn()) {
                btnIcon.setVisibility(View.VISIBLE);
            } else {
                btnIcon.setVisibility(View.GONE);
            }
            if (welfareData.isMotion()) {
                startBtnAnimation(btnIcon);
            }
        } else {
            // With no data, the dialog is dismissed while its content is still being built.
            dismiss();
        }
    }

    /**
     * 初始化界面资源
     */
    private void initView(View contentView) {
        //金币字段
        goldText = contentView.findViewById(R.id.new_people_welfare_gold);
        //现价字段
        priceText = contentView.findViewById(R.id.new_people_welfare_price);
        //按钮图标
        btnIcon = contentView.findViewById(R.id.btn_icon);
        //关闭按钮
        closeImage = contentView.findViewById(R.id.new_welfare_close_image);
        //底部提示语
        descText = contentView.findViewById(R.id.user_welfare_dialog_desc);

        btnIcon.setOnClickListener(this);
        closeImage.setOnClickListener(this);
    }

    /**
     * 图标开始动画
     */
    private void startBtnAnimation(NetImageView iconImage) {
        // A hidden icon gets no animation, so scaleAnimation stays null and the cancel step has
        // nothing to do.
        if (iconImage.getVisibility() != View.VISIBLE) {
            return;
        }
        scaleAnimation = (ScaleAnimation) AnimationUtils.loadAnimation(mContext, R.anim.new_user_dialog_btn_scale);
        iconImage.startAnimation(scaleAnimation);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_icon) {
            int preAction = welfareData.getPreAction();
            // A positive preAction gates the jump on the account. A non-anonymous VIP opens the
            // URL at once. Anyone else starts a login with platform 201, needLogin set and code
            // 100, and the URL opens only if the callback returns 0.
            if (preAction > 0) {
                DbUserInfo userInfo = AccountManagerProvider.getInstance().getUserInfo();
                if (!AccountUtil.isAnonymous(userInfo) && AccountUtil.isVip(userInfo)) {
                    openJumpUrl();
                } else {
                    ShareParams loginParams = new ShareParams.Builder()
                            .setPlatform(201)
                            .setNeedLogin(true).build();

                    AccountManagerProvider.getInstance().login(mContext, loginParams, new ResultCallback() {
                        @Override
                        public void onResult(int resultCode) {
                            if (resultCode == 0) {
                                openJumpUrl();
                            }
                        }
                    }, 100);
                }
            } else {
                openJumpUrl();
            }
            // The click is reported and the dialog closed right after the login starts, without
            // waiting for the callback. The callback can still open the URL later, since
            // openJumpUrl reads only fields.
            reportClick("new_users_a_red_envelope_clk");
            closeDialog();
        } else if (v.getId() == R.id.new_welfare_close_image) {
            reportClick("new_users_a_red_envelope_close_clk");
            closeDialog();
        }
    }

    /**
     * 打开跳转链接
     */
    private void openJumpUrl() {
        // Nothing opens when the jump URL is empty.
        if (mContext != null && !TextUtils.isEmpty(welfareData.getJumpUrl())) {
            SqRouter.create().openUrl(welfareData.getJumpUrl());
        }
    }

    private void closeDialog() {
        // The animation is cancelled before dismissing, so the scale animation stops on the icon.
        cancelAnimation();
        dismiss();

    }

    private void cancelAnimation() {
        if (scaleAnimation != null) {
            scaleAnimation.cancel();
            scaleAnimation = null;
        }
    }

    @Override
    protected int getDialogType() {
        // Type code reported to the base class, taken from BookShelfConfig.
        return BookShelfConfig.viewTypeFour;
    }
}
