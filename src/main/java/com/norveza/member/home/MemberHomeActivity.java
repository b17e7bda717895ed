/*
 * Runs the VIP purchase page. It reads tracking parameters and a page source from the launch
 * intent, then hosts a FeedContainerLayout that MemberHomeFeed feeds and MemberHomeAdapter
 * renders. showMemberPrice records the chosen package and pay mode and fills the price bar. The
 * buy button acts only after that, passing through login and then MemberPayHelper. A successful
 * payment reloads the feed. onDestroy unregisters the watcher and resets shared result and
 * tracking state.
 */
package com.norveza.member.home;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bravadex.android.utils.watcher.WatcherManager;
import com.norveza.activity.ActionBarActivity;
import com.norveza.analytics.TrackerIds;
import com.norveza.base.ExtensionsKt;
import com.norveza.base.toast.ToastHelper;
import com.norveza.common.UrlConstants;
import com.norveza.controller.main.binding.MemberHomePageBinding;
import com.norveza.feed.container.FeedContainerLayout;
import com.norveza.member.MemberBuyStats;
import com.norveza.member.MemberHomeLauncher;
import com.norveza.member.MemberResultCallback;
import com.norveza.member.data2.MemberHomeFeed;
import com.norveza.member.pay.MemberPayHelper;
import com.norveza.member.bean.MemberHomeInfo;
import com.norveza.member.bean.MemberInfo;
import com.norveza.router.PageUrls;
import com.norveza.router.SqRouter;
import com.norveza.user.LoginManager;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

import kotlin.Unit;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberHomeActivity extends ActionBarActivity implements MemberHomeView {

    private static final String TAG = "MemberHomeActivity";

    private MemberHomePageBinding binding;

    private FeedContainerLayout feedContainer;
    private MemberHomeFeed dataSource;
    private MemberHomeAdapter adapter;
    /**
     * Set only by showMemberPrice. Until then it is null, and onBuyClicked returns early.
     */
    private MemberInfo memberInfo;
    private MemberHomeInfo.PayMode payMode;
    private MemberPayHelper paymentManager;

    /**
     * Never null after onCreate: a missing or unparsable scheme_original_biz extra leaves an empty
     * JSONObject.
     */
    private JSONObject trackParams;
    /**
     * Falls back to "checkout" when the intent carries no page extra.
     */
    private String pageSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = MemberHomePageBinding.inflate(getLayoutInflater());
        setContentView(binding.getRootView());

        setTitleSupportFont();
        setTitle("VIP会员");
        getBdActionBar().setLeftZoneOnClickListener(this::onBackClicked);

        // Starting from "" means that with no intent the isEmpty check skips parsing.
        // TextUtils.isEmpty also treats a null extra as empty.
        String schemeOrgBiz = "";
        Intent intent = getIntent();
        if (intent != null) {
            pageSource = intent.getStringExtra("page");
            schemeOrgBiz = intent.getStringExtra("scheme_original_biz");
        }
        if (!TextUtils.isEmpty(schemeOrgBiz)) {
            // Malformed JSON is caught and leaves trackParams null, which the next check replaces
            // with an empty object.
            try {
                trackParams = new JSONObject(schemeOrgBiz);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (trackParams == null) {
            trackParams = new JSONObject();
        }

        Log.d(TAG, "onCreate: trackParams" + trackParams);
        MemberBuyStats.trackWindowExpo(trackParams);

        if (TextUtils.isEmpty(pageSource)) {
            pageSource = "checkout";
        }

        feedContainer = new FeedContainerLayout();
        View feedContainerView = feedContainer.createView(this, binding.getRootView());
        // A height of 0 with weight 1 makes the feed take all vertical space left over by the
        // other children. Index 0 inserts it before the views already in the root layout.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        lp.weight = 1;
        binding.getRootView().addView(feedContainerView, 0, lp);


        dataSource = new MemberHomeFeed("", pageSource);
        adapter = new MemberHomeAdapter(this);
        feedContainer.setPullRefreshEnabled(true);
        feedContainer.setScrollLoadEnabled(false);
        feedContainer.setAdapter(adapter);
        feedContainer.setDataManager(dataSource);
        // The empty-state callbacks reuse the net error view, so an empty feed looks the same as a
        // network failure.
        feedContainer.setLoadingListener(new FeedContainerLayout.LoadingListener() {
            @Override
            public void showNetErrorView() {
                MemberHomeActivity.this.showNetErrorView();
            }

            @Override
            public void showLoadingView(String text) {
                MemberHomeActivity.this.showLoadingView(text);
            }

            @Override
            public void showEmptyView() {
                MemberHomeActivity.this.showNetErrorView();
            }

            @Override
            public void dismissNetErrorView() {
                MemberHomeActivity.this.dismissNetErrorView();
            }

            @Override
            public void dismissEmptyView() {
                MemberHomeActivity.this.dismissNetErrorView();
            }

            @Override
            public void dismissLoadingView() {
                MemberHomeActivity.this.dismissLoadingView();
            }
        });
        // The first load passes 0. Retry and the reload after payment pass 1.
        feedContainer.loadData(0);

        binding.vipAgreementSecondText.setOnClickListener(this::onProtocolClicked);
        paymentManager = new MemberPayHelper(this, trackParams);
        ExtensionsKt.setOnSingleAndCheckNetClickListener(binding.openVipBtn, this::onBuyClicked);

        // Paired with the unregister at the start of onDestroy.
        WatcherManager.register(this);
    }

    private void onBackClicked(View v) {
        MemberBuyStats.trackCloseClick();
        finish();
    }

    private void onProtocolClicked(View v) {
        String url = PageUrls.buildWebpageUrl("会员服务协议", UrlConstants.getMemberProtocol());
        SqRouter.createWithActivity(this).openUrl(url);
    }

    /**
     * Does nothing until showMemberPrice has supplied both package and pay mode. The confirm-buy
     * event is tracked before login, and startPayment then receives the login outcome.
     */
    private Unit onBuyClicked(View v) {
        if (memberInfo == null || payMode == null) return null;
        MemberBuyStats.trackConfirmBuy(memberInfo, payMode, trackParams);
        LoginManager.login(this, this::startPayment);
        return null;
    }

    /**
     * When isLogin is false, nothing happens. Otherwise it pays with a fresh copy from
     * buildPayInfo and passes the pay mode id as a string. Every result is forwarded to
     * MemberHomeLauncher. Success reloads the feed; failure shows the returned message as a toast.
     */
    private void startPayment(boolean isLogin) {
        if (isLogin) {
            MemberInfo info = buildPayInfo();
            paymentManager.pay(info, String.valueOf(payMode.getPayModeId()),
                    new MemberResultCallback() {
                        @Override
                        public void onResult(boolean status, int code, String msg) {
                            Log.d(TAG, "onFinish: code= " + code + ", msg= " + msg);
                            MemberHomeLauncher.setResult(status, code, msg);
                            if (status) {
                                feedContainer.loadData(1);
                            } else {
                                ToastHelper.showShortToast(msg);
                            }
                        }
                    });
        }
    }

    @Override
    protected void onRetryClicked(View view) {
        super.onRetryClicked(view);
        feedContainer.loadData(1);
    }

    /**
     * Unregisters first, then reports the stored result. It then clears the two static
     * MemberBuyStats flags, so the next time the page opens the tracking starts fresh.
     */
    @Override
    protected void onDestroy() {
        WatcherManager.unregister(this);
        MemberHomeLauncher.notifyResultAndReset();
        MemberBuyStats.isPayModeClicked = false;
        MemberBuyStats.productExposeLogged = false;
        super.onDestroy();
    }

    /**
     * Copies the selected package into a new MemberInfo. When the current pay mode has a discount,
     * that discount's money and productId replace the package's. For example, a package at 30 with
     * a matching discount at 25 pays 25 under the discount's product id. It relies on
     * this.memberInfo being set, which the onBuyClicked guard ensures.
     */
    private MemberInfo buildPayInfo() {
        MemberInfo memberInfo = new MemberInfo();
        memberInfo.setAutoRenew(this.memberInfo.isAutoRenew());
        memberInfo.setBizCode(this.memberInfo.getBizCode());
        memberInfo.setOrgMoney(this.memberInfo.getOrgMoney());
        memberInfo.setPlayId(this.memberInfo.getPlayId());
        memberInfo.setPlayTitle(this.memberInfo.getPlayTitle());

        memberInfo.setMoney(this.memberInfo.getMoney());
        memberInfo.setProductId(this.memberInfo.getProductId());
        MemberInfo.PayModeDiscounts discounts = findSelectedDiscount();
        if (discounts != null) {
            memberInfo.setMoney(discounts.getMoney());
            memberInfo.setProductId(discounts.getProductId());
        }

        return memberInfo;
    }

    /**
     * Returns the first non-null discount entry whose payModeId equals the selected pay mode's id.
     * It returns null when nothing is selected, when there is no discount block, when the list is
     * empty, or when no entry matches.
     */
    private MemberInfo.PayModeDiscounts findSelectedDiscount() {
        if (payMode == null || memberInfo == null) {
            return null;
        }
        MemberInfo.PayModeDiscount discount = memberInfo.getPayModeDiscount();
        if (discount != null) {
            List<MemberInfo.PayModeDiscounts> discounts = discount.getPayModeDiscountList();
            if (discounts.isEmpty()) {
                return null;
            }
            int currentId = payMode.getPayModeId();
            int len = discounts.size();
            for (int i = 0; i < len; i++) {
                MemberInfo.PayModeDiscounts info = discounts.get(i);
                if (info == null) {
                    continue;
                }
                if (info.getPayModeId() == currentId) {
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * Builds a three-part price text: "¥" at 18dp and the price at 25dp, both orange, then the
     * saved amount at 10dp in dark grey. The saved amount is orgMoney minus the discounted money.
     * For example, orgMoney 30 and money 25 give "¥25", then the saved-amount label and "¥5".
     */
    @Override
    public void showMemberPrice(MemberInfo memberInfo, MemberHomeInfo.PayMode payMode) {
        this.memberInfo = memberInfo;
        this.payMode = payMode;

        float orgMoney = memberInfo.getOrgMoney();
        float money = memberInfo.getMoney();
        MemberInfo.PayModeDiscounts discounts = findSelectedDiscount();
        if (discounts != null) {
            money = discounts.getMoney();
        }

        SpannableStringBuilder spannable = new SpannableStringBuilder();
        int pos = 0;
        spannable.append("¥");
        spannable.setSpan(new AbsoluteSizeSpan(18, true), pos, spannable.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#FF8F33")), pos, spannable.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        pos = spannable.length();
        spannable.append(formatPrice(money));
        spannable.setSpan(new AbsoluteSizeSpan(25, true), pos, spannable.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#FF8F33")), pos, spannable.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        pos = spannable.length();
        spannable.append(" 已优惠¥").append(formatPrice(orgMoney - money));
        spannable.setSpan(new AbsoluteSizeSpan(10, true), pos, spannable.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#222222")), pos, spannable.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        binding.priceView.setText(spannable);
    }

    /**
     * DecimalFormat ".##" with ROOT symbols rounds to at most two decimals and always uses '.', so
     * BigDecimal can parse the result. stripTrailingZeros with toPlainString avoids exponents: 100
     * stays "100", and the ".5" that DecimalFormat gives for 0.5 becomes "0.5".
     */
    private String formatPrice(float price) {
        String rounded = new DecimalFormat(".##", DecimalFormatSymbols.getInstance(Locale.ROOT)).format(price);
        return new BigDecimal(rounded).stripTrailingZeros().toPlainString();
    }

    @Override
    public Pair<String, String> getPageUTParams() {
        return new Pair<>("page_vip_member_buy", TrackerIds.SPM_12855056);
    }

}
