/*
 * Bottom purchase bar for a reading gift. It shows either a book-selection tip with a buy button,
 * or a message that buying is not needed. bindGift stores the gift and runs updateBottomState,
 * which applies visibility and then updateSelectedCount and updatePrice. A buy button click hands
 * the stored balance and selection state to a BuyHelper. Success loads the gift's browser URL
 * through the listener; failure asks the listener to reload. Nothing updates until a gift is
 * bound.
 */
package com.norveza.readgift.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravadex.android.skin.data.setting.SkinSettingManager;
import com.bravadex.android.utils.ClickUtils;
import com.norveza.base.common.utils.ToastUtils;
import com.norveza.controller.main.R;
import com.norveza.readgift.BuyHelper;
import com.norveza.readgift.model.GiftInfo;

public class ReadGiftBottomView extends RelativeLayout implements View.OnClickListener {
    private Context mContext;

    private LinearLayout selectBookTipLayout;
    private TextView selectBookNumTip;
    private TextView selectBookActivityTip;
    private TextView buyButton;
    private TextView noNeedBuyTip;

    private GiftInfo giftData;
    /**
     * Number of books the gift needs. It is copied from the gift for unpaid gifts and compared
     * with the selection to enable buying.
     */
    private int requiredBookCount;
    /**
     * Balance last passed to updatePrice. It is forwarded to BuyHelper on click.
     */
    private float balance;
    /**
     * Becomes true on the first updateSelectedCount call after a gift is bound and is never reset.
     */
    private boolean hasSelection;

    private BuyHelper buyHelper;
    private ReadGiftBottomViewListener listener;

    public interface ReadGiftBottomViewListener {
        void onReloadRequested();
        void loadBrowserUrl(String targetUrl);
    }

    public ReadGiftBottomView(Context context) {
        this(context, null);
    }

    public ReadGiftBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.readgift_bottom_view, this, true);
        initView();
    }

    private void initView() {
        selectBookTipLayout = (LinearLayout) findViewById(R.id.select_book_tip_ll);
        selectBookNumTip = (TextView) findViewById(R.id.select_book_num_tip);
        selectBookActivityTip = (TextView) findViewById(R.id.select_book_activity_tip);
        buyButton = (TextView) findViewById(R.id.buy_button);
        noNeedBuyTip = (TextView) findViewById(R.id.no_need_buy_tip);
        // Theme colors need the views looked up first, so applyTheme must follow the findViewById
        // calls.
        applyTheme();
        buyButton.setOnClickListener(this);
    }

    public void setReadGiftBottomViewListener(ReadGiftBottomViewListener listener) {
        this.listener = listener;
    }

    public void bindGift(GiftInfo giftInfo, float bookBalancePrice, int selectCount) {
        // Comparison is by reference. Binding a different GiftInfo object drops the cached
        // BuyHelper so the next click builds one for the new gift, even when the gift id matches.
        if (giftInfo != this.giftData) {
            buyHelper = null;
        }
        this.giftData = giftInfo;
        updateBottomState(bookBalancePrice, selectCount);
    }

    public void updateSelectedCount(int selectCount) {
        if (giftData == null) {
            return;
        }
        hasSelection = true;
        // The button is enabled only for an exact match. For example, 3 required and 2 selected
        // leaves it disabled, and so does 4 selected.
        boolean isEnable = requiredBookCount == selectCount;
        buyButton.setEnabled(isEnable);

        // A positive count shows the count between two sized tip fragments. Zero or a negative
        // count shows the not-selected text.
        if (selectCount > 0) {
            String tip1 = mContext.getResources().getString(R.string.read_gift_select_book_tip_start);
            String tip2 = mContext.getResources().getString(R.string.read_gift_select_book_tip_end);
            Spanned tip = buildSelectCountText(tip1, String.valueOf(selectCount), tip2);
            selectBookNumTip.setText(tip);
        } else {
            selectBookNumTip.setText(mContext.getResources().getString(R.string.read_gift_not_select_book_tip));
        }
    }

    private void updateBottomState(float bookBalancePrice, int selectCount) {
        if (giftData == null) {
            return;
        }
        boolean isPaid = giftData.isPaid();
        boolean isActivityFinish = giftData.isActivityFinished();
        // A gift is selectable only when it is neither paid nor finished. When both hold, the
        // finished message wins because it is checked first.
        boolean canSelect = !isPaid && !isActivityFinish;

        if (isActivityFinish) {
            noNeedBuyTip.setText(mContext.getResources().getString(R.string.read_gift_activity_finish));
        } else if (isPaid) {
            noNeedBuyTip.setText(mContext.getResources().getString(R.string.read_gift_bottom_haspaid));
        }
        noNeedBuyTip.setVisibility(canSelect ? GONE : VISIBLE);
        selectBookTipLayout.setVisibility(canSelect ? VISIBLE : GONE);
        buyButton.setVisibility(canSelect ? VISIBLE : GONE);

        // A finished but unpaid gift still refreshes its tip, count and price even though those
        // views are hidden. A paid gift keeps whatever values they held before.
        if (!isPaid) {
            String bookChooseTip = giftData.getActivityTip();
            if (!TextUtils.isEmpty(bookChooseTip)) {
                selectBookActivityTip.setText(bookChooseTip);
            }

            requiredBookCount = giftData.getRequiredBookCount();
            updateSelectedCount(selectCount);
            updatePrice(bookBalancePrice);
        }
    }

    public void updatePrice(float bookBalancePrice) {
        if (giftData == null) {
            return;
        }
        // The balance is stored before the gift price is parsed, so a click later uses it even
        // when the price text is unusable.
        balance = bookBalancePrice;

        String beanPrice = giftData.getBeanPrice();
        float beanPriceValue = 0;
        try {
            // An unparseable bean price leaves the value at 0, which forces the regular price
            // text.
            beanPriceValue = Float.parseFloat(beanPrice);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // Example: bean price "30" with balance 50 shows the bean price text. With balance 20, or
        // a bean price of 0, it shows giftData.getPrice() instead.
        if (beanPriceValue > 0 && bookBalancePrice >= beanPriceValue) {
            buyButton.setText(mContext.getResources().getString(R.string.buy_bean_price_tip, beanPrice));
        } else {
            buyButton.setText(mContext.getResources().getString(R.string.buy_price_tip, giftData.getPrice()));
        }

    }

    public void applyTheme() {
        boolean isNightMode = SkinSettingManager.getInstance().isNightMode();
        // Each mode uses a selector drawable and a color state list, so the button's disabled look
        // comes from resources rather than code.
        int buttonBgId = isNightMode ? R.drawable.bg_readgift_buy_btn_dark_selector : R.drawable.bg_readgift_buy_btn_light_selector;
        buyButton.setBackgroundResource(buttonBgId);
        Resources resources = mContext.getResources();
        selectBookNumTip.setTextColor(resources.getColor(R.color.readgift_bookselect_num_tip));
        int activtiyTipColor = isNightMode ? resources.getColor(R.color.readgift_activity_tip_dark) : resources.getColor(R.color.readgift_activity_tip_light);
        selectBookActivityTip.setTextColor(activtiyTipColor);
        ColorStateList textColorStateList = isNightMode ?
                resources.getColorStateList(R.color.readgift_buy_btn_textcolor_dark_selector) : resources.getColorStateList(R.color.readgift_buy_btn_textcolor_light_selector);
        buyButton.setTextColor(textColorStateList);
        noNeedBuyTip.setTextColor(isNightMode ? resources.getColor(R.color.readgift_cannot_buy_tips_dark)
                : resources.getColor(R.color.readgift_cannot_buy_tips_light));
        setBackgroundColor(isNightMode ? resources.getColor(R.color.readgift_bottom_bg_dark)
                : resources.getColor(R.color.readgift_bottom_bg_light));
    }

    /**
     * The count text is split into three spans: the leading tip, the count, and the trailing tip.
     * For a leading tip of length 4 and count "12", the spans cover 0 to 4, 4 to 6, and 6 to the
     * end.
     */
    private Spanned buildSelectCountText(String tip1, String selectCount, String tip2) {
        String content = tip1 + selectCount + tip2;
        int length = content.length();
        SpannableString spText = new SpannableString(content);
        int tipSize1 = getResources().getDimensionPixelSize(R.dimen.readgift_select_count_tip);
        int countSize = getResources().getDimensionPixelSize(R.dimen.readgift_select_count_num);
        int tipSize2 = getResources().getDimensionPixelSize(R.dimen.readgift_select_count_tip);
        int tip1End = tip1.length();
        // the trailing tip is sized from the end of the count
        int tip2Start = tip1End + selectCount.length();
        spText.setSpan(new AbsoluteSizeSpan(tipSize1), 0, tip1End, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spText.setSpan(new AbsoluteSizeSpan(countSize), tip1End, tip2Start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spText.setSpan(new AbsoluteSizeSpan(tipSize2), tip2Start, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spText;
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        if (v.getId() == R.id.buy_button) {
            // Clicks rejected by ClickUtils.isFastClick are dropped.
            if (!ClickUtils.isFastClick()) {
                return;
            }
            // The helper is built on the first click with the gift bound at that moment, then
            // reused until a different gift is bound.
            if (buyHelper == null) {
                buyHelper = new BuyHelper(mContext, giftData);
            }
            buyHelper.startBuy(balance, hasSelection);
            // The listener is replaced on every click, so only the latest anonymous listener
            // receives results.
            buyHelper.setBuyListener(new BuyHelper.BuyListener() {
                @Override
                public void onBuyResult(boolean isPaid, String resultToast) {
                    // Only a paid result loads the post-purchase page and shows the optional
                    // toast. An unpaid result with no failure does nothing.
                    if (isPaid) {
                        loadAfterPurchase();
                        if (!TextUtils.isEmpty(resultToast)) {
                            ToastUtils.showToast(resultToast);
                        }
                    }
                }

                @Override
                public void onBuyFailed() {
                    if (listener != null) {
                        listener.onReloadRequested();
                    }
                }
            });
        }
    }

    /**
     * Needs both a listener and a bound gift. The gift's browser URL goes to the listener, and the
     * activity there ignores an empty URL.
     */
    private void loadAfterPurchase() {
        if (listener == null) {
            return;
        }
        if (giftData == null) {
            return;
        }
        String browserUrl = giftData.getBrowserUrl();
        listener.loadBrowserUrl(browserUrl);
    }

}
