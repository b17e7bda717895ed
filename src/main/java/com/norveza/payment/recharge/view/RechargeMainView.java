/*
 * Hosts the recharge panel: a scrollable banner, a header product, a grid of prices and a grid of
 * payment modes, with a submit button. Taps on the header and on the price grid exclude each
 * other: selecting the header clears the grid's choice, and tapping a price deselects the header.
 * submitRecharge reads the checked payment mode and either the header product or the grid's
 * selected price, reports the ids to OnRechargeClickListener, then hands both to the controller.
 * Grid taps and submission go through rechargeController, while the source and the external
 * listener go to a RechargeSession created at construction.
 */
package com.norveza.payment.recharge.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravadex.android.skin.attr.DynamicAttrs;
import com.bravadex.android.skin.data.setting.SkinSettingManager;
import com.bravadex.android.utils.ClickUtils;
import com.norveza.android.ui.HeightAdapterImageView;
import com.norveza.android.ui.WrapContentGridView;
import com.norveza.android.ui.widget.NorvezaScrollView;
import com.norveza.bean.OrderInfo2;
import com.norveza.bean.PayMode;
import com.norveza.bean.ProductInfo;
import com.norveza.payment.R;
import com.norveza.payment.callback.PaymentCallback;
import com.norveza.payment.callback.PaymentDefaults;
import com.norveza.payment.callback.PaymentDialogCallback;
import com.norveza.payment.recharge.RechargeSession;
import com.norveza.payment.recharge.RechargeView2;

/**
 * 充值主面板View
 */
public class RechargeMainView extends RelativeLayout implements View.OnClickListener, AdapterView.OnItemClickListener {

    private Context mContext;
    private NorvezaScrollView scrollView;
    private HeightAdapterImageView bannerImage;
    private LinearLayout priceLayout;
    private WrapContentGridView moneyGrid;
    private GridView modeGrid;
    private RechargeHeaderView headerView;
    private TextView rechargeButton;
    private PriceAdapter moneyAdapter;
    private PayModeAdapter modeAdapter;

    private float bannerRatio = 0.f;
    private boolean showBanner = false;

    /**
     * Supplies the header product and the banner data. While it is null, submitting with the
     * header selected passes a null order, and banner taps do nothing.
     */
    private ProductInfo headerData;
    // 连接外部的回调接口
    private PaymentCallback externalListener;
    /**
     * Created in initData, which runs after initView, so it does not exist while the views are set
     * up. setSourceParams and setCallExternalListener write to it.
     */
    private RechargeSession rechargeRequest;
    /**
     * Receives grid-tap context, submissions and listener setters. setRechargeListener,
     * setPaymentListener and submitRecharge skip their call while it is null.
     */
    private RechargeView2 rechargeController;
    private LinearLayout customFooter;
    private RechargeTipsView tipsView;

    /**
     * 充值提交监听
     */
    public interface OnRechargeClickListener {
        /**
         * 充值按钮点击
         *
         * @param priceId   所选价格 ID，未从价格列表中选择时为null
         * @param payModeId 支付方式id
         */
        void onRechargeClick(String priceId, String payModeId);
    }

    private OnRechargeClickListener onRechargeClickListener;

    public RechargeMainView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RechargeMainView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
        initData();
    }

    public void setSourceParams(String sourceParams) {
        rechargeRequest.setSource(sourceParams);
    }

    private void initData() {
        rechargeRequest = new RechargeSession();
    }

    private void initView(Context context) {
        mContext = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_rechargemain, this);

        scrollView = findViewById(R.id.recharge_main_scrollview);
        bannerImage = findViewById(R.id.recharge_banner_image);
        priceLayout = findViewById(R.id.main_price_layout);
        moneyGrid = findViewById(R.id.gridview_recharge_money);
        modeGrid = findViewById(R.id.gridview_recharge_mode);
        rechargeButton = findViewById(R.id.btn_recharge_now);
        View bottom_btn_layout = findViewById(R.id.bottom_button_layout);
        headerView = findViewById(R.id.price_head_view);
        DynamicAttrs.setBackground(getContext(), bottom_btn_layout, R.color.bookshelf_content_bg);
        customFooter = findViewById(R.id.recharge_main_custom_footer);

        tipsView = findViewById(R.id.recharge_tipsview);

        // The theme is read once at inflation, and for each theme the panel and the price grid
        // share one background colour.
        SkinSettingManager instance = SkinSettingManager.getInstance();
        boolean isNightMode = instance.isNightMode();
        if (isNightMode) {
            this.setBackgroundResource(R.color.recharge_main_background_night);
            moneyGrid.setBackgroundResource(R.color.recharge_main_background_night);
        } else {
            this.setBackgroundResource(R.color.bookshelf_bg);
            moneyGrid.setBackgroundResource(R.color.bookshelf_bg);
        }

        // This view handles every click itself and tells the sources apart by identity in onClick
        // and onItemClick.
        headerView.setOnClickListener(this);
        modeGrid.setOnItemClickListener(this);
        moneyGrid.setOnItemClickListener(this);
        rechargeButton.setOnClickListener(this);
        bannerImage.setOnClickListener(this);

        modeAdapter = new PayModeAdapter(context);
        moneyAdapter = new PriceAdapter(context);
        modeGrid.setAdapter(modeAdapter);
        moneyGrid.setAdapter(moneyAdapter);
    }

    /**
     * 加载完banner监听
     */
    private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener =
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Layout can pass while the banner is still 0 high, so the listener waits for
                    // a positive height and then removes itself, so the margin is set once. The
                    // price block's top margin becomes 64% of the banner height, truncated: a 301
                    // px banner gives (int) 192.64 = 192 px.
                    int height = bannerImage.getHeight();
                    if (height > 0) {
                        bannerImage.getViewTreeObserver()
                                .removeGlobalOnLayoutListener(mOnGlobalLayoutListener);
                        setRechargeHeaderParams((int) (height * 0.64));
                    }
                }
            };

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        if (v == rechargeButton) {
            submitRecharge();
        } else if (v == headerView) {
            // Selecting the header clears the price grid's choice, so only one source of order
            // remains selected.
            headerView.setHeaderSelected(true);
            if (moneyAdapter != null) {
                moneyAdapter.clearSelection();
            }
        } else if (v == bannerImage) {
            onBannerClicked();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent == modeGrid) {
            handleModeClick(position);
        } else if (parent == moneyGrid) {
            // A price tap deselects the header after selecting the grid item, the mirror of the
            // header branch in onClick; mode taps leave the header alone.
            handleMoneyClick(position);
            if (headerView != null) {
                headerView.setHeaderSelected(false);
            }
        }
    }

    /**
     * Passes the controller's page source and display mode along with the position, so
     * rechargeController must be set before any grid tap.
     */
    private void handleMoneyClick(int position) {
        moneyAdapter.selectItem(position, rechargeController.getPageSource(), rechargeController.getDisplayMode());
    }

    private void handleModeClick(int position) {
        modeAdapter.selectMode(position, rechargeController.getPageSource(), rechargeController.getDisplayMode());
    }

    /**
     * The listener is kept here for banner taps and is also forwarded to the session.
     */
    public void setCallExternalListener(PaymentCallback listener) {
        externalListener = listener;
        rechargeRequest.setCallExternalListener(listener);
    }

    public void setRechargeListener(PaymentDefaults listener) {
        if (rechargeController != null) {
            rechargeController.setRechargeListener(listener);
        }
    }

    /**
     * 设置充值回调
     *
     * @param listener 充值回调
     */
    public void setPaymentListener(PaymentDialogCallback listener) {
        if (rechargeController != null) {
            rechargeController.setPaymentListener(listener);
        }
    }

    public void setOnRechargeClickListener(OnRechargeClickListener onRechargeClickListener) {
        this.onRechargeClickListener = onRechargeClickListener;
    }

    public void setOnScrollChangeListener(NorvezaScrollView.OnScrollChangedListener changeListener) {
        if (scrollView != null) {
            scrollView.setOnScrollChangedListener(changeListener);
        }
    }

    /**
     * Delegates to the controller, which must already be set.
     */
    public int getMaxDialogHeight() {
        return rechargeController.getMaxHeight();
    }

    private boolean isHeaderSelected() {
        // Reads the flag that RechargeHeaderView.setHeaderSelected stores, through
        // View.isSelected.
        return headerView != null && headerView.isSelected();
    }

    /**
     * 设置充值价格块距离banner 的距离
     */
    private void setRechargeHeaderParams(int height) {
        if (priceLayout != null) {
            // Casts to FrameLayout.LayoutParams, so priceLayout's parent must be a FrameLayout.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) priceLayout.getLayoutParams();
            layoutParams.topMargin = height;
            priceLayout.setLayoutParams(layoutParams);
        }
    }

    //是否准备完成
    private boolean isPresenterReady() {
        // False while the controller is missing or reports recharge as disabled; submitRecharge
        // then sends no grid order.
        return rechargeController != null && rechargeController.isRechargeEnabled();
    }

    /**
     * 设置banner显示与否
     */
    public void setIsShowRechargeBanner(boolean isBanner) {
        showBanner = isBanner;
    }


    /**
     * Proceeds only when ClickUtils.isFastClick() returns true and a payment mode is checked. With
     * the header selected, the order comes from the header product and priceId stays null,
     * matching the listener contract. Otherwise, once the controller is ready, the price grid's
     * selected item supplies both values. The click listener is told before the controller starts
     * the recharge, even when orderInfo is null.
     */
    private void submitRecharge() {
        if (!ClickUtils.isFastClick()) {
            return;
        }
        PayMode payMode = modeAdapter.getSelectedMode();
        if (payMode == null) {
            return;
        }

        OrderInfo2 orderInfo = null;
        String selectedPriceId = null;
        if (isHeaderSelected()) {
            orderInfo = headerData != null ? buildOrderInfo(headerData.getHeaderProduct()) : null;
        } else if (isPresenterReady()) {
            orderInfo = moneyAdapter.getSelectedItem();
            selectedPriceId = orderInfo.getPriceId();
        }

        if (onRechargeClickListener != null) {
            onRechargeClickListener.onRechargeClick(selectedPriceId, payMode.getModeId());
        }

        if (rechargeController != null) {
            rechargeController.startRecharge(payMode, orderInfo);
        }
    }

    /**
     * Copies the product's fields into a new order; the dou amount goes into setShudou.
     */
    private OrderInfo2 buildOrderInfo(ProductInfo.Product product) {
        OrderInfo2 order = new OrderInfo2();
        order.setTransmitKey(product.getTransmitKey());
        order.setPriceId(product.getPriceId());
        order.setShudou(product.getDou());
        order.setPrice(product.getPrice());
        order.setPrompt(product.getPrompt());
        order.setExtra(product.getExtra());
        return order;
    }

    /**
     * Banner taps are dropped until headerData exists, and they are forwarded only when an
     * external listener is set.
     */
    private void onBannerClicked() {
        if (headerData == null) {
            return;
        }
        if (externalListener != null) {
            externalListener.onBannerClick(mContext, headerData.getBannerData());
        }
    }

}
