/*
 * Builds the batch monthly-membership purchase panel. bindData stores the product info and
 * callbacks, then fills three product grids (normal, super, united), a privilege strip of up to
 * three entries and a notice banner shown once per notice id. Normal and super grids share a
 * single selection: picking an item asks the helper for new payment info and passes it to the
 * request handler, while united items open their link instead. Bottom tips and the auto-renew
 * toggle follow only a selected super item. Binding, taps, scrolls and the toggle each send a
 * statistics event.
 */
package com.norveza.payment.monthly;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bravadex.android.skin.data.setting.SkinSettingManager;
import com.bravadex.android.skin.core.SkinResourceUtils;
import com.bravadex.android.utils.DisplayUtils;
import com.bravadex.android.utils.NumberUtils;
import com.norveza.android.ui.MarqueeTextView;
import com.norveza.android.ui.NetImageView;
import com.norveza.android.ui.WrapContentGridView;
import com.norveza.android.utils.preference.PreferenceUtils;
import com.norveza.base.common.utils.CommonUtils;
import com.norveza.statistics.PageUtConstants;
import com.norveza.statistics.StatisticsManager;
import com.norveza.payment.R;
import com.norveza.payment.utils.PaymentScreenUtils;
import com.norveza.payment.utils.PaymentUrls;
import com.norveza.payment.callback.MonthlyPayParams;
import com.norveza.payment.callback.PaymentHelper;
import com.norveza.payment.view.CustomHorizontalScrollView;

import java.util.List;

/**
 * 批量包月的 View：顶部公告 + 权益列表 + 普通、超级、联合包月商品列表 + 底部文字提示与自动续费
 */
class MonthlyPayBatchView extends FrameLayout implements View.OnClickListener {

    /**
     * Type tags passed to selectProduct; anything other than NORMAL_TYPE is handled as the super
     * grid.
     */
    private static final String NORMAL_TYPE = "normal";

    private static final String SUPER_TYPE = "super";

    private Context mContext;

    private boolean mIsVerticalScreen = true;

    private String mBookId;

    /**
     * Set in bindData only when the notice has text and its id differs from the id saved on close;
     * initView reads it to show or hide the banner.
     */
    private boolean showNotice;

    private View noticeBackView;

    private MarqueeTextView noticeText;

    private ImageView noticeCloseButton;

    /**
     * Source of every list, the notice and the privilege entries; bindData sets it before any init
     * step reads it.
     */
    private MonthlyPayConfig.MonthlyProductInfo productInfo;

    private MonthlyPayParams monthlyPayParams;

    private WrapContentGridView monthGridView;

    private WrapContentGridView superGridView;

    private WrapContentGridView unitedGridView;

    private View privilegeDescriptionLayout;

    private View showMorePrivilege;

    private LinearLayout privilegeDetailLayout;

    private LinearLayout normalPatchLayout;

    private LinearLayout superPatchLayout;

    private LinearLayout unitedPatchLayout;

    private TextView superPatchTips;

    private ProductListAdapter monthAdapter;

    private ProductListAdapter superAdapter;

    private UnitedProductAdapter unitedAdapter;

    /**
     * Set only by the two-argument constructor; when it is null, product taps, the toggle and the
     * upgrade-rule link skip building payment info or opening pages, but statistics are still
     * sent.
     */
    private PaymentHelper payHelper;

    private PayRequestHandler payRequestHandler;

    /**
     * Opens privilege pages only, separate from payHelper, and is supplied through bindData.
     */
    private PaymentHelper activityLauncher;

    private CustomHorizontalScrollView monthScrollView;
    private CustomHorizontalScrollView superScrollView;
    private CustomHorizontalScrollView unitedScrollView;

    private View superBottomTipsLayout;

    private TextView superBottomTipsText;

    private ImageView superBottomTipsIcon;

    // 自动续费区域
    private View superBottomRenewLayout;
    private TextView autoRenewText;
    /**
     * Its tag holds the super item last shown by updateBottomTips, so a toggle can rebuild payment
     * info for that item.
     */
    private ToggleButton superVipCheckbox;

    /**
     * Only this constructor supplies payHelper; the XML-style constructors leave it null.
     */
    public MonthlyPayBatchView(Context context, PaymentHelper helper) {
        super(context);
        payHelper = helper;
        init(context);
    }

    public MonthlyPayBatchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MonthlyPayBatchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Call once after construction, and pass a non-null info, since the init steps after the
     * notice check read it directly. initAdapters must run first because the grid setup attaches
     * the adapters and initView reads their selections.
     */
    public void bindData(MonthlyPayConfig.MonthlyProductInfo info,
                  boolean verticalScreen,
                  String bookId,
                  MonthlyPayParams monthlyPayParams,
                  PayRequestHandler payRequestHandler,
                  PaymentHelper activityLauncher) {
        productInfo = info;
        mIsVerticalScreen = verticalScreen;
        mBookId = bookId;
        this.monthlyPayParams = monthlyPayParams;
        this.payRequestHandler = payRequestHandler;
        this.activityLauncher = activityLauncher;
        if (productInfo != null) {
            MonthlyPayConfig.PatchNotice patchNotice = productInfo.getPatchNotice();
            if (patchNotice != null) {
                String notice = patchNotice.getInfo();
                String patchNoticeId = patchNotice.getId();
                // The saved id is the one written by closeNotice. For example, after the notice
                // with id "a" is closed it stays hidden, and a later notice with id "b" shows
                // again.
                String showedNoticeId = PreferenceUtils.getString("com.norveza.controller_preferences", "norveza_monthly_patch_notice_id", "");
                if (!TextUtils.isEmpty(notice) && !TextUtils.equals(patchNoticeId, showedNoticeId)) {
                    showNotice = true;
                }
            }
        }
        initAdapters();
        initPrivilegeList();
        initMonthGrid();
        initSuperGrid();
        initUnitedGrid();
        initView();
    }

    @Override
    public void onClick(View v) {
        // The close button is wired to this listener in init; the tips layout is wired only while
        // a selected super item is auto-renew.
        if (v.getId() == R.id.patch_notice_close) {
            closeNotice();
        } else if (v.getId() == R.id.super_bottom_tips_layout) {
            // 跳转升级规则说明
            if (payHelper != null) {
                // The numeric code is passed through unchanged to the helper along with the rule
                // page title and URL.
                payHelper.openActivity(mContext, 2001,
                        getResources().getString(R.string.monthlypay_upgrade_rule_title),
                        PaymentUrls.getUpgradeRuleUrl());
            }
            StatisticsManager.StatBuilder builder = new StatisticsManager.StatBuilder();
            builder.setPageName("page_vip_member_buy").setSpmPrefix(PageUtConstants.SPM_PREFIX).setEventName("upgrade_rule_clk");
            StatisticsManager.getInstance().send(builder);
        }
    }

    private void init(Context context) {
        mContext = context;
        // Inflates with attachToRoot set to true, so this FrameLayout becomes the layout's parent
        // and every lookup below searches that tree.
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.view_monthly_pay_patch, this, true);

        noticeBackView = rootView.findViewById(R.id.patch_notice_back);
        noticeText = (MarqueeTextView) rootView.findViewById(R.id.patch_notice);
        noticeCloseButton = (ImageView) rootView.findViewById(R.id.patch_notice_close);
        superPatchTips = (TextView) rootView.findViewById(R.id.super_patch_tips);

        monthGridView = rootView.findViewById(R.id.gridview_month);
        superGridView = rootView.findViewById(R.id.gridview_super);
        unitedGridView = rootView.findViewById(R.id.gridview_united);

        privilegeDescriptionLayout = rootView.findViewById(R.id.privilege_description_layout);
        showMorePrivilege = rootView.findViewById(R.id.show_more_privilege);
        privilegeDetailLayout = rootView.findViewById(R.id.privilege_detail_layout);

        normalPatchLayout = (LinearLayout) rootView.findViewById(R.id.normal_patch_linearlayout);
        superPatchLayout = (LinearLayout) rootView.findViewById(R.id.super_patch_linearlayout);
        unitedPatchLayout = (LinearLayout) rootView.findViewById(R.id.united_patch_linearlayout);
        monthScrollView = (CustomHorizontalScrollView) rootView.findViewById(R.id.month_scroll_view);
        superScrollView = (CustomHorizontalScrollView) rootView.findViewById(R.id.super_month_scroll_view);
        unitedScrollView = (CustomHorizontalScrollView) rootView.findViewById(R.id.united_month_scroll_view);

        superBottomTipsLayout = rootView.findViewById(R.id.super_bottom_tips_layout);
        superBottomTipsText = (TextView) rootView.findViewById(R.id.super_bottom_tips_text);
        superBottomTipsIcon = (ImageView) rootView.findViewById(R.id.super_bottom_tips_icon);

        superBottomRenewLayout = rootView.findViewById(R.id.super_bottom_renew_layout);
        autoRenewText = (TextView) rootView.findViewById(R.id.preference_auto_renew_text);
        superVipCheckbox = (ToggleButton) rootView.findViewById(R.id.preference_super_vip_checkbox);
        superVipCheckbox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isChecked = superVipCheckbox.isChecked();
                // Records the new state through MonthlyPayConfig before payment info is rebuilt,
                // so the rebuilt info can see the current choice.
                MonthlyPayConfig.setAutoRenewChecked(isChecked);
                // The tag check skips the rebuild when no auto-renew super item has been shown
                // yet.
                if (payHelper != null && superVipCheckbox.getTag() instanceof MonthlyPayConfig.ProductItem) {
                    MonthlyPayConfig.ProductItem productItem = (MonthlyPayConfig.ProductItem) superVipCheckbox.getTag();
                    payRequestHandler.onPaymentInfoChanged(payHelper.getMonthlyPaymentInfo(mBookId, mIsVerticalScreen,
                            productInfo, productItem));
                }

                StatisticsManager.StatBuilder builder = new StatisticsManager.StatBuilder();
                builder.setPageName("page_vip_member_buy").setSpmPrefix(PageUtConstants.SPM_PREFIX).setEventName("upgrade_autopay_switch")
                        .addParam("switch", (isChecked ? "on" : "off"));
                StatisticsManager.getInstance().send(builder);
            }
        });

        noticeCloseButton.setOnClickListener(this);
    }

    private void initAdapters() {
        monthAdapter = new ProductListAdapter(mContext);
        // Each list is handed to its adapter and reported as exposed right away, at bind time,
        // whether or not the user ever scrolls to it.
        monthAdapter.setData(productInfo.getMonthlyInfoList());
        reportMonthlyExposure(productInfo.getMonthlyInfoList());
        superAdapter = new ProductListAdapter(mContext);
        superAdapter.setData(productInfo.getSuperMonthlyInfoList());
        reportMonthlyExposure(productInfo.getSuperMonthlyInfoList());

        unitedAdapter = new UnitedProductAdapter(mContext);
        unitedAdapter.setData(productInfo.getUnitedInfoList());
        reportUnitedExposure(productInfo.getUnitedInfoList());
    }

    private void initPrivilegeList() {
        final List<MonthlyPayConfig.PrivilegeItem> privilegeItems = productInfo.getPrivilegeList();
        // A null or empty list hides the whole privilege section and leaves the "more" link
        // unwired.
        if (privilegeItems == null || privilegeItems.isEmpty()) {
            privilegeDescriptionLayout.setVisibility(GONE);
            return;
        }

        privilegeDescriptionLayout.setVisibility(VISIBLE);
        showMorePrivilege.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openPrivilegeDetail(PaymentUrls.getPrivilegeUrl());
            }
        });

        // Shows at most the first three entries; the rest are reachable only through the "more"
        // link.
        for (int i = 0; i < privilegeItems.size() && i < 3; i++) {
            // inflate with a parent attaches the row and returns the parent rather than the row,
            // so the new row is fetched as the last child.
            LayoutInflater.from(getContext()).inflate(R.layout.view_monthly_pay_privilege_item, privilegeDetailLayout);
            View view = privilegeDetailLayout.getChildAt(privilegeDetailLayout.getChildCount() - 1);
            final MonthlyPayConfig.PrivilegeItem privilegeItem = privilegeItems.get(i);
            NetImageView iconImageView = (NetImageView) view.findViewById(R.id.privilege_image);
            iconImageView.setImageUrl(privilegeItem.icon);
            TextView descTextView = (TextView) view.findViewById(R.id.privilege_text);
            descTextView.setText(privilegeItem.desc);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each row opens its own schema, while the "more" link opens the shared
                    // privilege URL.
                    openPrivilegeDetail(privilegeItem.schema);
                }
            });
        }
    }

    /**
     * Sends the click event whether or not a launcher was supplied.
     */
    private void openPrivilegeDetail(String detailUrl) {
        if (activityLauncher != null) {
            activityLauncher.openActivity(mContext, 1008,
                    mContext.getString(R.string.monthly_privilege_title), detailUrl);
        }
        StatisticsManager.StatBuilder builder = new StatisticsManager.StatBuilder();
        builder.setPageName("page_vip_member_buy").setSpmPrefix(PageUtConstants.SPM_PREFIX).setEventName("privilege_click").setSpm(PageUtConstants.SPM_PREFIX + "privilege.click");
        StatisticsManager.getInstance().send(builder);
    }

    private void initView() {
        if (showNotice) {
            noticeBackView.setVisibility(VISIBLE);
            // Only reached when showNotice is true, and that requires a non-null patch notice, so
            // getPatchNotice() is non-null here.
            noticeText.setText(productInfo.getPatchNotice().getInfo());
        } else {
            noticeBackView.setVisibility(GONE);
        }

        // Each section is shown only when its list is non-null and non-empty, matching the checks
        // before the grids are sized.
        if (productInfo.getMonthlyInfoList() != null && !productInfo.getMonthlyInfoList().isEmpty()) {
            normalPatchLayout.setVisibility(VISIBLE);
        } else {
            normalPatchLayout.setVisibility(GONE);
        }

        if (productInfo.getSuperMonthlyInfoList() != null && !productInfo.getSuperMonthlyInfoList().isEmpty()) {
            superPatchLayout.setVisibility(VISIBLE);
        } else {
            superPatchLayout.setVisibility(GONE);
        }

        if (productInfo.getUnitedInfoList() != null && !productInfo.getUnitedInfoList().isEmpty()) {
            unitedPatchLayout.setVisibility(VISIBLE);
        } else {
            unitedPatchLayout.setVisibility(GONE);
        }

        // A selected normal item hides the bottom tips; otherwise the super adapter's selection,
        // possibly null, decides them, and a null selection hides both bottom areas.
        MonthlyPayConfig.ProductItem normalSelectedItem = monthAdapter.getSelectedItem();
        if (normalSelectedItem != null) {
            updateBottomTips(false, normalSelectedItem);
        } else {
            MonthlyPayConfig.ProductItem superSelectedItem = superAdapter.getSelectedItem();
            updateBottomTips(true, superSelectedItem);
        }
    }

    /**
     * Saving the id makes bindData suppress this same notice from now on; reached only from the
     * banner's close button, so the notice exists.
     */
    private void closeNotice() {
        PreferenceUtils.putString("com.norveza.controller_preferences",
                "norveza_monthly_patch_notice_id", productInfo.getPatchNotice().getId());
        noticeBackView.setVisibility(GONE);
    }

    private void initMonthGrid() {
        monthGridView.setAdapter(monthAdapter);
        if (productInfo != null && productInfo.getMonthlyInfoList() != null) {
            // Sizes the grid as one row with a column for every product, so the row can be wider
            // than the screen.
            setGridLayout(monthGridView, productInfo.getMonthlyInfoList().size(), false);
        }
        monthGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MonthlyPayConfig.ProductItem productItem = monthAdapter.getProductItem(position);
                selectProduct(NORMAL_TYPE, position, productItem);
                // Payment info is rebuilt for the tapped item even when the adapter returns null
                // for that position; only the statistics event is skipped for a null item.
                if (payHelper != null) {
                    payRequestHandler.onPaymentInfoChanged(payHelper.getMonthlyPaymentInfo(mBookId, mIsVerticalScreen,
                            productInfo, productItem));
                }

                if (productItem != null) {
                    StatisticsManager.StatBuilder builder = new StatisticsManager.StatBuilder();
                    builder.setPageName("page_vip_member_buy").setSpmPrefix(PageUtConstants.SPM_PREFIX).setEventName("product_click")
                            .addParam("position_id", String.valueOf(position))
                            .addParam("vip_product", productItem.getProductId())
                            .addParam("vip_product_name", productItem.getProductName());
                    StatisticsManager.getInstance().send(builder);
                }
            }
        });
        monthScrollView.setScrollViewListener(new CustomHorizontalScrollView.ScrollViewListener() {
            @Override
            public void onScroll() {

                // Fires on every scroll callback, so one swipe can send several slide events.
                trackProductSlide("normal_month");
            }

            @Override
            public void onScrollStop() {

            }
        });

    }

    private void initSuperGrid() {
        superGridView.setAdapter(superAdapter);
        if (productInfo != null && productInfo.getSuperMonthlyInfoList() != null) {
            // Same single-row sizing as the normal grid, using the standard item width.
            setGridLayout(superGridView, productInfo.getSuperMonthlyInfoList().size(), false);
        }
        superGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MonthlyPayConfig.ProductItem productItem = superAdapter.getProductItem(position);
                // Selecting here clears the normal grid's selection and shows the bottom tips for
                // this item.
                selectProduct(SUPER_TYPE, position, productItem);
                if (payHelper != null) {
                    payRequestHandler.onPaymentInfoChanged(payHelper.getMonthlyPaymentInfo(mBookId, mIsVerticalScreen,
                            productInfo, productItem));
                }

                if (productItem != null) {
                    StatisticsManager.StatBuilder builder = new StatisticsManager.StatBuilder();
                    builder.setPageName("page_vip_member_buy").setSpmPrefix(PageUtConstants.SPM_PREFIX).setEventName("product_click")
                            .setSpm(PageUtConstants.SPM_PREFIX + "product.click")
                            .addParam("position_id", String.valueOf(position))
                            .addParam("vip_product", productItem.getProductId())
                            .addParam("vip_product_name", productItem.getProductName());
                    StatisticsManager.getInstance().send(builder);
                }
            }
        });
        superScrollView.setScrollViewListener(new CustomHorizontalScrollView.ScrollViewListener() {
            @Override
            public void onScroll() {

                trackProductSlide("super_month");
            }

            @Override
            public void onScrollStop() {

            }
        });
    }

    private void initUnitedGrid() {
        unitedGridView.setAdapter(unitedAdapter);
        if (productInfo != null && productInfo.getUnitedInfoList() != null) {
            // Passes true so setGridLayout uses the wider two-per-screen united sizing.
            setGridLayout(unitedGridView, productInfo.getUnitedInfoList().size(), true);
        }

        unitedGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MonthlyPayConfig.ProductItem productItem = unitedAdapter.getProductItem(position);
                // United items do not take part in the normal/super selection; a tap opens the
                // item's jump URL with an empty title.
                if (productItem != null && payHelper != null) {
                    payHelper.openActivity(mContext, 2000,
                            "", productItem.getJumpUrl());
                }

                if (productItem != null) {
                    StatisticsManager.StatBuilder builder = new StatisticsManager.StatBuilder();
                    builder.setPageName("page_vip_member_buy").setSpmPrefix(PageUtConstants.SPM_PREFIX).setEventName("unite_product_clk")
                            .setSpm(PageUtConstants.SPM_PREFIX + "unite_product.select")
                            .addParam("position_id", String.valueOf(position))
                            .addParam("cp_id", productItem.getCpId())
                            .addParam("activity_name", productItem.getActivityName())
                            .addParam("product_price", String.valueOf(productItem.getMoney()))
                            .addParam("activity_id", productItem.getActivityId())
                            .addParam("unite_product_id", productItem.getProductId());
                    StatisticsManager.getInstance().send(builder);
                }
            }
        });

        unitedScrollView.setScrollViewListener(new CustomHorizontalScrollView.ScrollViewListener() {
            @Override
            public void onScroll() {
                trackProductSlide("united_month");
            }

            @Override
            public void onScrollStop() {

            }
        });
    }

    /**
     * Shared by all three grids; the module name is the only thing that tells their slide events
     * apart.
     */
    private void trackProductSlide(String moduleName) {
        StatisticsManager.StatBuilder builder = new StatisticsManager.StatBuilder();
        builder.setPageName("page_vip_member_buy").setSpmPrefix(PageUtConstants.SPM_PREFIX).setEventName("product_slide")
                .addParam("module_name", moduleName);
        StatisticsManager.getInstance().send(builder);

    }

    /**
     * Keeps at most one selection across the normal and super grids. For example, tapping normal
     * position 1 selects it, clears the super selection and hides the bottom tips, because show is
     * false for the normal type.
     */
    private void selectProduct(String type, int position, MonthlyPayConfig.ProductItem productItem) {
        boolean isNormalType = TextUtils.equals(type, NORMAL_TYPE);
        if (isNormalType) {
            monthAdapter.setSelectedPosition(position);
            superAdapter.clearSelection();
        } else {
            superAdapter.setSelectedPosition(position);
            monthAdapter.clearSelection();
        }
        updateBottomTips(!isNormalType, productItem);
    }

    /**
     * show is true only for a super selection. Tips appear when the item has tip text, and the
     * rule link is active only when the item is auto-renew. The renew toggle depends only on
     * isAutoRenew, so it can show even when there is no tip text.
     */
    private void updateBottomTips(boolean show, MonthlyPayConfig.ProductItem item) {
        if (show && item != null) {
            if (TextUtils.isEmpty(item.getBottomTips())) {
                superBottomTipsLayout.setVisibility(GONE);
            } else {
                superBottomTipsLayout.setVisibility(VISIBLE);
                superBottomTipsText.setTextColor(SkinResourceUtils.getColor(R.color.bookshelf_c2));
                superBottomTipsText.setText(item.getBottomTips());
                if (item.isAutoRenew()) {
                    int drawable = R.drawable.monthlypay_dialog_upgrade_tips_icon;
                    if (SkinSettingManager.getInstance().isNightMode()) {
                        drawable = R.drawable.monthlypay_dialog_upgrade_tips_night_icon;
                    }
                    superBottomTipsIcon.setImageResource(drawable);
                    // Clearing the listener in the else branch stops an earlier auto-renew item's
                    // rule link from staying active after a switch to a plain item.
                    superBottomTipsLayout.setOnClickListener(this);
                } else {
                    superBottomTipsIcon.setImageDrawable(null);
                    superBottomTipsLayout.setOnClickListener(null);
                }
            }

            if (item.isAutoRenew()) {
                superBottomRenewLayout.setVisibility(VISIBLE);
                NumberUtils.parseFloat(CommonUtils.formatDecimal(item.getRenewPrice(), 2));

                autoRenewText.setText(item.getAutoRenewText());
                autoRenewText.setTextColor(SkinResourceUtils.getColor(R.color.bookshelf_c2));

                int background = R.drawable.monthlypay_dialog_btn_toggle_background_shape_selector;
                if (SkinSettingManager.getInstance().isNightMode()) {
                    background = R.drawable.monthlypay_dialog_btn_toggle_background_shape_night_selector;
                }
                superVipCheckbox.setBackgroundResource(background);
                // The toggle starts from the item's own checked state each time a new super item
                // is shown.
                superVipCheckbox.setChecked(item.isAutoRenewChecked());
                // Stores the item so the toggle's listener can rebuild payment info for it.
                superVipCheckbox.setTag(item);
            } else {
                superBottomRenewLayout.setVisibility(GONE);
            }
        } else {
            superBottomTipsLayout.setVisibility(GONE);
            superBottomRenewLayout.setVisibility(GONE);
        }
    }

    /**
     * Sets a fixed grid width so all num items sit in one row with no stretching. Standard items
     * take a third of a 3.7 split of the screen width, capped at 120dp. United items take half of
     * the width left after padding and one gap, lose 10dp when there are more than two so the next
     * one peeks in, and are capped at 180dp.
     */
    private void setGridLayout(GridView gridView, int num, boolean isUniteProduct) {
        int screenWidth = PaymentScreenUtils.getScreenWidth(mContext);

        int maxItemWidth = DisplayUtils.dip2px(mContext, 120);
        int minItemWidth = DisplayUtils.dip2px(mContext, 180);
        int itemGap = (int) getResources().getDimension(R.dimen.monthly_pay_item_gap);
        int paddingLeft = (int) getResources().getDimension(R.dimen.monthly_pay_list_padding_left);
        int paddingRight = (int) getResources().getDimension(R.dimen.monthly_pay_list_padding_right);

        // Example at 1080px wide and density 3: 1080 / 3.7 gives 291, which is under the 120dp cap
        // of 360px, so 291 is kept.
        int itemWidth = (int) (screenWidth / 3.7);
        if (itemWidth > maxItemWidth) {
            itemWidth = maxItemWidth;
        }

        //联合图片块的动态尺寸
        if (isUniteProduct) {
            itemGap = (int) getResources().getDimension(R.dimen.monthly_pay_united_item_gap);
            // Example with 1080px width, 48px padding on each side and a 30px gap: (1080 - 96 -
            // 30) / 2 = 477; with three items, subtract 30 to get 447; that is below the 180dp cap
            // of 540px, so 447 is used.
            itemWidth = (screenWidth - paddingLeft - paddingRight - itemGap) / 2;
            if (num > 2) {
                itemWidth -= DisplayUtils.dip2px(mContext, 10);
            }
            if (itemWidth > minItemWidth) {
                itemWidth = minItemWidth;
            }
        }
        // Example: four standard items of 291px with a 24px gap and 48px padding on each side give
        // 1164 + 72 + 96 = 1332px, wider than a 1080px screen. With num 0 the result is the
        // padding minus one gap.
        int gridWidth = itemWidth * num + itemGap * (num - 1) + paddingLeft + paddingRight;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridWidth, LayoutParams.WRAP_CONTENT);
        gridView.setLayoutParams(params);
        gridView.setNumColumns(num);
        gridView.setColumnWidth(itemWidth);
        gridView.setHorizontalSpacing(itemGap);
        gridView.setPadding(paddingLeft, 0, paddingRight, 0);
        // NO_STRETCH keeps each column at the computed itemWidth instead of filling the set grid
        // width.
        gridView.setStretchMode(GridView.NO_STRETCH);
    }

    /**
     * Sends one exposure event per item with its list index as position; items flagged as
     * experience activities send a second, separate exposure event.
     */
    private void reportMonthlyExposure(List<MonthlyPayConfig.ProductItem> list) {
        if (list != null) {
            int length = list.size();
            for (int index = 0; index < length; index++) {
                MonthlyPayConfig.ProductItem productItem = list.get(index);
                StatisticsManager.ExposureEventBuilder builder = new StatisticsManager.ExposureEventBuilder();
                builder.setPageName("page_vip_member_buy").setSpmPrefix(PageUtConstants.SPM_PREFIX)
                        .setEventName("page_vip_member_buy_product_expo")
                        .addParam("position_id", String.valueOf(index))
                        .addParam("vip_product", productItem.getProductId())
                        .addParam("vip_product_name", productItem.getProductName())
                        .addParam("is_vip_experience", String.valueOf(productItem.isVipExperienceAct()));
                StatisticsManager.getInstance().send(builder);
                if(productItem.isVipExperienceAct()){
                    StatisticsManager.ExposureEventBuilder nxBuilder = new StatisticsManager.ExposureEventBuilder();
                    nxBuilder.setPageName("page_vip_member_buy").setSpmPrefix(PageUtConstants.SPM_PREFIX)
                            .setEventName("page_vip_member_buy_nx")
                            .addParam("position_id", String.valueOf(index))
                            .addParam("vip_product", productItem.getProductId())
                            .addParam("vip_product_name", productItem.getProductName());
                    StatisticsManager.getInstance().send(nxBuilder);
                }
            }
        }
    }

    /**
     * Same per-index exposure reporting for united items, carrying their partner and activity
     * fields instead of the experience flag.
     */
    private void reportUnitedExposure(List<MonthlyPayConfig.ProductItem> list) {
        if (list != null) {
            int length = list.size();
            for (int index = 0; index < length; index++) {
                MonthlyPayConfig.ProductItem productItem = list.get(index);
                StatisticsManager.ExposureEventBuilder builder = new StatisticsManager.ExposureEventBuilder();
                builder.setPageName("page_vip_member_buy").setSpmPrefix(PageUtConstants.SPM_PREFIX)
                        .setEventName("page_vip_member_buy_unite_product_expo")
                        .addParam("position_id", String.valueOf(index))
                        .addParam("cp_id", productItem.getCpId())
                        .addParam("product_price", String.valueOf(productItem.getMoney()))
                        .addParam("activity_id", productItem.getActivityId())
                        .addParam("unite_product_id", productItem.getProductId())
                        .addParam("activity_name", productItem.getActivityName());
                StatisticsManager.getInstance().send(builder);
            }
        }
    }
}
