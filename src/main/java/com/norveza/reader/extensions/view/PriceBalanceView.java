/*
 * Shows a price text at the left and a balance text at the right of one row, with a ticket balance
 * appended when there is one. setPriceInfo fills both from string resources and lays them out at
 * once. onLayout repeats the placement when the bounds change, and updateParams reapplies the skin
 * text color.
 */
package com.norveza.reader.extensions.view;

import android.content.Context;
import android.text.Layout;
import android.text.TextUtils;

import com.bravadex.android.readsdk.api.ReaderParams;
import com.bravadex.android.readsdk.util.DeviceUtils;
import com.bravadex.android.readsdk.view2.StatusItem;
import com.bravadex.android.readsdk.view2.TextWidget;
import com.norveza.controller.main.R;
import com.norveza.y4.skin.ReaderSkinResources;

/**
 * 价格、余额
 */

public class PriceBalanceView extends StatusItem {

    private TextWidget titleLabel;
    private TextWidget balanceLabel;
    private Context mContext;

    public PriceBalanceView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    /**
     * Ticket text is appended only for a non-empty value that parses to a number above zero.
     */
    public void setPriceInfo(String price, String balance, String ticketBalance) {
        titleLabel.setText(mContext.getString(R.string.reader_price_balance_price_text, price));
        String balanceStr = mContext.getString(R.string.reader_price_balance_balance_text, balance);
        if (!TextUtils.isEmpty(ticketBalance)) {
            balanceStr += buildTicketText(ticketBalance);
        }
        balanceLabel.setText(balanceStr);

        layoutLabels();
    }

    /**
     * 构建票余额文本，余额不大于0或无法解析时返回空串
     * @param ticketBalance 票余额
     */
    private String buildTicketText(String ticketBalance) {
        if (!TextUtils.isEmpty(ticketBalance)) {
            try {
                // "0" and "-1" yield an empty string because they fail the check. "abc" throws
                // NumberFormatException, which is caught, so it also yields an empty string.
                Float num = Float.valueOf(ticketBalance);
                if (num > 0) {
                    return mContext.getResources().getString(com.norveza.y4.R.string.buy_page_ticket_balance,
                            ticketBalance);
                }
            } catch (NumberFormatException e) {
            }
        }
        return "";
    }

    private void initView() {
        titleLabel = new TextWidget(mContext);
        titleLabel.setAlignment(Layout.Alignment.ALIGN_NORMAL);
        titleLabel.setTextSize(14);
        titleLabel.setTextColor(ReaderSkinResources.getColorC2());

        balanceLabel = new TextWidget(mContext);
        balanceLabel.setAlignment(Layout.Alignment.ALIGN_OPPOSITE);
        balanceLabel.setTextSize(14);
        balanceLabel.setTextColor(ReaderSkinResources.getColorC2());

        addWidget(titleLabel);

        addWidget(balanceLabel);
    }

    public void updateParams(ReaderParams params) {
        titleLabel.setTextColor(ReaderSkinResources.getColorC2());
        balanceLabel.setTextColor(ReaderSkinResources.getColorC2());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (!changed) {
            return;
        }

        layoutLabels();
    }

    //布局文字
    private void layoutLabels() {
        titleLabel.setAlignment(Layout.Alignment.ALIGN_NORMAL);
        balanceLabel.setAlignment(Layout.Alignment.ALIGN_NORMAL);

        // Both labels are 18dp high and sit at the top of the item.
        titleLabel.setBounds(0, 0, titleLabel.getMeasuredWidth(), DeviceUtils.dip2px(mContext, 18f));

        // The balance is right-aligned but never starts closer than 5dp after the end of the
        // title. A width of 300, a title of 200, a balance of 120 and 5dp = 15px give 180, which
        // is below 215, so the balance starts at 215.
        int balanceBound = getWidth() - balanceLabel.getMeasuredWidth();
        if (balanceBound < titleLabel.getMeasuredWidth() + DeviceUtils.dip2px(mContext, 5f)) {
            balanceBound = titleLabel.getMeasuredWidth() + DeviceUtils.dip2px(mContext, 5f);
        }

        balanceLabel.setBounds(balanceBound, 0, balanceLabel.getMeasuredWidth(), DeviceUtils.dip2px(mContext, 18f));
    }
}
