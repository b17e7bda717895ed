package com.norveza.msgcenter.msgnotice;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravadex.android.skin.attr.DynamicAttrs;
import com.bravadex.android.skin.core.SkinResourceUtils;
import com.bravadex.android.utils.NetworkUtils;
import com.norveza.android.ui.NetImageView;
import com.norveza.base.toast.ToastHelper;
import com.norveza.controller.main.R;
import com.norveza.router.SqRouter;

public class NoticeItemView extends RelativeLayout {

    private Context mContext;
    private TextView mTitleView;
    private TextView timeView;
    private TextView contentView;
    private NetImageView imageView;
    private TextView gapText;
    private View gapView;

    public NoticeItemView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.view_msg_notice, this);
        gapView = findViewById(R.id.gap_view);
        gapText = (TextView) findViewById(R.id.gap_text);
        mTitleView = (TextView) findViewById(R.id.title);
        timeView = (TextView) findViewById(R.id.time);
        contentView = (TextView) findViewById(R.id.content);
        imageView = (NetImageView) findViewById(R.id.image);
    }

    public void bind(final NoticeItem item, boolean isHeader, boolean isFirst) {
        if (item == null) {
            return;
        }
        if (item.isDeleted()) {
            mTitleView.setTextColor(SkinResourceUtils.getColor(com.norveza.skin.R.color.c3));
        } else {
            mTitleView.setTextColor(SkinResourceUtils.getColor(com.norveza.skin.R.color.c1));
        }
        mTitleView.setText(item.getTitle());
        timeView.setText(TimeFormatter.formatTime(item.getTimeStamp()));
        String detail = !TextUtils.isEmpty(item.getJumpUrl()) ? getResources().getString(R.string.msg_detail) : "";
        contentView.setText(buildDescSpan(item.getDesc(), detail));
        contentView.setVisibility(TextUtils.isEmpty(item.getDesc()) ? GONE : VISIBLE);

        String imageUrl = item.getImageUrl();
        if (!TextUtils.isEmpty(imageUrl)) {
            imageView.setVisibility(VISIBLE);
            imageView.setImageResource(R.drawable.icon_msg_notice_default);
            imageView.setImageUrl(imageUrl);
        } else {
            imageView.setVisibility(GONE);
        }

        if (isHeader) {
            gapText.setVisibility(VISIBLE);
            gapView.setVisibility(GONE);
        } else if (!isFirst) {
            gapText.setVisibility(GONE);
            gapView.setVisibility(VISIBLE);
        } else {
            gapText.setVisibility(GONE);
            gapView.setVisibility(GONE);
        }

        if (!TextUtils.isEmpty(item.getJumpUrl())) {
            DynamicAttrs.setBackgroundSingleColor(getContext(), this, R.drawable.item1_drawable_color);
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openJump(mContext, item.getJumpUrl());
                }
            });
        } else {
            DynamicAttrs.setBackgroundSingleColor(getContext(), this, R.drawable.item1_shape_selector_n);
            setOnClickListener(null);
        }
    }

    private void openJump(Context context, String jumpUrl) {
        if (!NetworkUtils.isNetworkConnected()) {
            ToastHelper.showShortToast(mContext.getString(R.string.net_error_text));
            return;
        }
        if (TextUtils.isEmpty(jumpUrl)) {
            return;
        }
        SqRouter.create().openUrl(jumpUrl);
    }

    protected static Spanned buildDescSpan(String content, String detail) {
        String allContent = content + detail;
        SpannableStringBuilder span = new SpannableStringBuilder(allContent);
        span.setSpan(new ForegroundColorSpan(SkinResourceUtils.getColor(com.norveza.skin.R.color.c3)),
                content.length(), content.length() + detail.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }
}
