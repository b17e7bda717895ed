/*
 * Shows the current user's dou tickets as a paged list with an optional banner header. onCreate
 * builds the views and calls requestTickets, which fetches one page on a background task and
 * passes the outcome to mHandler. handleMessage then renders the page, starts login and closes the
 * screen, or shows an error. renderData appends each page into ticketList, moves pageIndex forward
 * and tells the list whether more pages remain; scroll loading calls loadNextPage for the
 * following page. isRequesting stops requests from overlapping and is cleared in both handler
 * branches, and TicketAdapter styles each row by the item's state string.
 */
package com.norveza.douticket;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravadex.android.skin.attr.DynamicAttrs;
import com.norveza.account2.AccountManagerProvider;
import com.norveza.account2.AccountUtil;
import com.norveza.share.model.ShareParams;
import com.norveza.activity.ActionBarActivity;
import com.norveza.activity.viewport.EmptyView;
import com.norveza.android.ui.NetImageView;
import com.norveza.android.ui.pullrefresh.PullToRefreshBase;
import com.norveza.android.ui.pullrefresh.PullToRefreshListView;
import com.norveza.browser.BrowserActivity;
import com.norveza.browser.BrowserParams;
import com.norveza.common.AppPrefs;
import com.norveza.common.UrlConstants;
import com.norveza.controller.main.R;
import com.norveza.controller.network.data.Result;
import com.norveza.home.MainActivity;
import com.norveza.model.bean.gson.DouTicketBanner;
import com.norveza.model.bean.gson.DouTicketData;
import com.norveza.model.bean.gson.DouTicketDataItem;
import com.norveza.model.bean.gson.DouTicketInfo;
import com.norveza.net.ticket.DouTicketRequest;
import com.norveza.support.appconfig.AppConfigManager;
import com.norveza.support.global.app.MyTask;
import com.norveza.support.global.app.SafeHandler;

import java.util.List;

public class DouTicketActivity extends ActionBarActivity implements
        SafeHandler.MessageListener {

    private PullToRefreshListView listView;
    private TicketAdapter adapter;
    private EmptyView mEmptyView;
    private RelativeLayout headLayout;
    private View headLine;

    private SafeHandler mHandler;

    /**
     * totalPage is re-read from every rendered response; pageIndex is the 1-based page that the
     * next request asks for.
     */
    private int totalPage;
    private int pageIndex = 1;
    /**
     * Holds the latest response's data; while it is null no page has arrived, which decides
     * between the full error view and a toast on failure.
     */
    private DouTicketData ticketData;
    /**
     * Keeps every loaded item: the first page's list object is kept and later pages are appended
     * into it, and the adapter holds this same reference.
     */
    private List<DouTicketDataItem> ticketList;
    private boolean isRequesting = false;

    @Override
    public void handleMessage(Message msg) {
        // Only what 100 carries a response; any other code, including the -100 posted by
        // requestTickets on failure, falls to the default network-error branch.
        switch (msg.what) {
            default:
                stopRefresh();
                // With nothing loaded, the whole screen becomes the error view; once a page
                // exists, the list stays and only a toast appears.
                if (ticketData == null) {
                    // 弹出网络问题异常页面，进行提示并提供按钮事件
                    showErrorState();
                } else {
                    dismissNetErrorView();
                    showMsg(getString(R.string.net_error_text));
                }
                isRequesting = false;
                break;
            case 100:
                stopRefresh();
                // Without a "data" entry, this branch only stops the refresh and clears the flag,
                // so the screen is left as it was.
                if (msg.getData().containsKey("data")) {
                    final DouTicketInfo info = (DouTicketInfo) msg.getData()
                            .getSerializable("data");
                    // State 200 renders the page, 20001 starts a silent login and closes this
                    // screen, and any other state shows the error view plus the server's message.
                    if (200 == info.getState()) {
                        ticketData = info.getData();
                        renderData();
                    } else if (20001 == info.getState()) {
                        final ShareParams shareParams = new ShareParams.Builder().setPlatform(201).setSilent(true).build();
                        AccountManagerProvider.getInstance().startLogin(this, shareParams, null, -1);
                        DouTicketActivity.this.finish();
                    } else {
                        showErrorState();
                        showMsg(info.getMessage());
                    }
                }
                isRequesting = false;
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mHandler = new SafeHandler(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_dou_ticket);
        setTitle(getString(R.string.account_my_dou_ticket));
        initView();
        requestTickets();
        showLoadingView(getString(R.string.writer_loading));

        // 进入界面，清除提醒状态
        clearRemindState();
    }

    /**
     * 清除提醒状态
     */
    private void clearRemindState() {
        // Entering the screen resets both the per-user expiring-ticket flag and the global
        // ticket-added flag; each one is written only when it is set.
        String userId = AccountUtil.getCurrentUserId();
        if (TicketPreferences.isTicketRemind(userId)) {
            TicketPreferences.setTicketRemind(userId, false);
        }

        if(AppPrefs.isDouTicketAdded()){
            AppPrefs.setDouTicketAdded(false);
        }
    }

    public void initView() {
        listView = (PullToRefreshListView) findViewById(R.id.dou_ticket_pull_to_refresh_list);
        // Pull-down and pull-up refresh are off and only scroll loading is on; onPullUpToRefresh
        // below is the hook that fetches the next page.
        listView.setPullRefreshEnabled(false);
        listView.setPullLoadEnabled(false);
        listView.setScrollLoadEnabled(true);
        listView.setOnRefreshListener(new PullToRefreshBase.RefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadNextPage();
            }
        });

        adapter = new TicketAdapter(this);
        ListView listViewActual = listView.getListView();

        // The transparent cache hint and selector, no overscroll and no divider leave each row's
        // own background to draw the card look.
        listViewActual.setCacheColorHint(0);
        listViewActual.setSelector(new ColorDrawable(0x00000000));
        listViewActual.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listViewActual.setDivider(null);
        listViewActual.setAdapter(adapter);

        mEmptyView = (EmptyView) findViewById(R.id.dou_ticket_emptyview);
        mEmptyView.setIconImage(R.drawable.dou_ticket_null);
        mEmptyView.setEmptyText("暂无豆券\n敬请关注活动");
        mEmptyView.setButtonVisible(false);

        headLayout = (RelativeLayout) findViewById(R.id.rl_dou_ticket_head);
        headLine = findViewById(R.id.v_dou_ticket_head_line);
        TextView ruleView = (TextView) findViewById(R.id.dou_ticket_rules);
        ruleView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BrowserParams params = new BrowserParams("豆券规则",
                        UrlConstants.getToffeeRuleUrl());
                BrowserActivity.open(v.getContext(), params);
            }
        });

        TextView tvAvailTickets = (TextView)findViewById(R.id.tv_avail_tickets);
        // The header's available amount falls back to "0" when the user info gives a null or empty
        // total.
        String beanTotal = AccountManagerProvider.getInstance().getCurrentUserInfo().getBeanTotal();
        if(TextUtils.isEmpty(beanTotal)){
            beanTotal = "0";
        }
        tvAvailTickets.setText(getString(R.string.act_dou_ticket_avail_tickets, beanTotal));
    }

    @Override
    protected void onRetryClicked(View v) {
        // Retry only re-requests while pageIndex is still 1, i.e. before any page with tickets has
        // rendered.
        if (pageIndex == 1) {
            requestTickets();
        }
    }

    private void loadNextPage() {
        // Reuses requestTickets with the current pageIndex; the isRequesting guard drops scroll
        // events that arrive while a request is still running.
        requestTickets();
    }

    private void stopRefresh() {
        if (listView != null) {
            // Ends the list's loading state so the footer indicator stops.
            listView.reset();
        }
    }

    /**
     * Example: with totalPage 3, rendering page 1 makes pageIndex 2 and 3 >= 2 gives true; after
     * page 3 pageIndex is 4, giving false. It is also false while no items have loaded.
     */
    private boolean hasNext() {
        // 没有超过总页数
        return (ticketList != null) && !ticketList.isEmpty()
                && (totalPage >= pageIndex);
    }

    private void renderData() {
        dismissNetErrorView();
        dismissLoadingView();

        // The empty view is shown only when there is no list, or when the list is empty, there
        // is no banner and no earlier page has loaded tickets. A banner with zero tickets still
        // shows the list so the banner header is visible.
        if (ticketData == null || ticketData.getBeanList() == null
                || (ticketData.getBeanList().isEmpty() && ticketData.getBanner() == null
                && ticketList == null)) {
            listView.setVisibility(View.GONE);
            mEmptyView.show();
        } else {
            listView.setVisibility(View.VISIBLE);
            mEmptyView.dismiss();

            // totalPage is parsed from the response's string value on each render, so the latest
            // page's total wins.
            totalPage = Integer.parseInt(ticketData.getTotalPage());
            if (ticketData.getBeanList() != null && ticketData.getBeanList().size() > 0) {
                List<DouTicketDataItem> tempList = ticketData.getBeanList();
                // The first page's list object becomes ticketList, so setList hands the adapter
                // that same object every time and notifyDataSetChanged shows the appended rows.
                if (ticketList == null) {
                    ticketList = tempList;
                } else {
                    ticketList.addAll(tempList);
                }
                adapter.setList(ticketList);
                adapter.notifyDataSetChanged();
                // pageIndex moves forward only when the page had items; a page with no items
                // leaves it unchanged, so the next request asks for the same page again.
                pageIndex++;
                listView.setHasMoreData(hasNext());
            }

            // Called on every render, but the header-count check inside adds the banner only once.
            addBannerHeader();
        }
        // The top header with the rules link and the available total is shown even when the empty
        // view is shown.
        setHeaderVisibility(View.VISIBLE);
    }

    private void addBannerHeader() {
        if (ticketData == null) {
            return;
        }

        final DouTicketBanner bannerInfo = ticketData.getBanner();
        if (bannerInfo == null) {
            return;
        }

        String bannerUrl = bannerInfo.getBannerUrl();
        if (TextUtils.isEmpty(bannerUrl)) {
            return;
        }

        ListView listView = this.listView.getListView();
        // Because of the zero-header check, the banner comes from the first response that has a
        // banner URL, and banners in later pages are ignored.
        if ((listView != null) && listView.getHeaderViewsCount() == 0) {
            LayoutInflater inflater = LayoutInflater.from(this);
            View headerView = inflater.inflate(R.layout.item_dou_ticket_banner, listView, false);
            NetImageView bannerImage = (NetImageView) headerView.findViewById(R.id.banner_image);
            // The placeholder stays visible until the network image loads.
            bannerImage.setImageResource(R.drawable.img_default_placeholder);
            bannerImage.setImageUrl(bannerUrl);
            bannerImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String bannerJumpUrl = bannerInfo.getBannerJumpUrl();
                    if (!TextUtils.isEmpty(bannerJumpUrl)) {
                        // The jump path gets a leading slash and is resolved against the
                        // "bookstore" server URLs; only the first entry is used. Example: "a/b" is
                        // passed as "/a/b".
                        String[] serverUrls = AppConfigManager.getServerUrls("bookstore",
                                "/" + bannerJumpUrl);
                        String url = serverUrls[0];
                        BrowserParams params = new BrowserParams(bannerInfo.getTitle(), url);
                        BrowserActivity.open(view.getContext(), params);
                    }
                }
            });
            listView.addHeaderView(headerView);
        }
    }

    /**
     * Drops the call while an earlier request is still running; pageIndex is read on the
     * background thread when the task runs.
     */
    private void requestTickets() {
        if (isRequesting) {
            return;
        }

        isRequesting = true;
        MyTask.executeTask(new Runnable() {
            @Override
            public void run() {
                // success stays false when the HTTP code is not 200 or the body is null, and both
                // cases post -100 to the default error branch.
                boolean success = false;
                DouTicketRequest request = new DouTicketRequest();
                request.setPageIndex(pageIndex);
                Result<DouTicketInfo> result = request.getNetData();
                if (result.getCode() == 200) {
                    DouTicketInfo resultResult = result.getResult();
                    if (resultResult != null) {
                        request.sendSerializable(mHandler, resultResult);
                        success = true;
                    }
                }
                if (!success) {
                    mHandler.sendEmptyMessage(-100);
                }
            }
        }, false);
    }

    private void showErrorState() {
        // Shows only the network error view and hides loading, the empty view, the list and the
        // top header.
        showNetErrorView();
        dismissLoadingView();
        mEmptyView.dismiss();
        listView.setVisibility(View.GONE);
        setHeaderVisibility(View.GONE);
    }

    private void setHeaderVisibility(int visibility) {
        // Null checks let this run even if the layout lacks these views.
        if (headLayout != null) {
            headLayout.setVisibility(visibility);
        }
        if (headLine != null) {
            headLine.setVisibility(visibility);
        }
    }

    @Override
    protected void onBackFromExternal(String currentTab) {
        // Returning from an outside entry opens the main screen on the personal tab before the
        // usual back handling.
        MainActivity.startWithTab(this, "tag_personal");
        super.onBackFromExternal(currentTab);
    }

    /**
     * Binds ticket rows from the list that renderData passes to setList; being static, it keeps
     * only the Context given to it.
     */
    private static class TicketAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<DouTicketDataItem> list;
        private final Context context;
        private Typeface typeface;

        public TicketAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            // The digit typeface is loaded once here and reused for every price view.
            loadTypeface();
        }

        public void setList(List<DouTicketDataItem> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list != null ? list.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return (list != null && list.get(position) != null) ? list
                    .get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Cached in each row's tag so findViewById runs only when a view is first built.
         */
        private static class ViewHolder {
            private RelativeLayout layoutView; // 背景图片
            private TextView priceView; // 变化总金额
            private TextView douView;
            private TextView scenarioView; // 场景
            private TextView timeView; // 有效期
            private TextView commentView; // 备注
            private TextView sumView; // 总金额
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                // Inflating with a null parent means the row root's layout params from XML are not
                // applied.
                v = inflater.inflate(R.layout.item_dou_ticket, null);
            }

            // Checking the tag rather than convertView also covers a recycled view that has no
            // holder yet.
            ViewHolder holder = (ViewHolder) v.getTag();
            if (holder == null) {
                holder = new ViewHolder();
                holder.layoutView = (RelativeLayout) v
                        .findViewById(R.id.dou_ticket_layout);
                holder.priceView = (TextView) v
                        .findViewById(R.id.dou_ticket_price);
                holder.douView = (TextView) v
                        .findViewById(R.id.dou);
                holder.scenarioView = (TextView) v
                        .findViewById(R.id.dou_ticket_scenario);
                holder.timeView = (TextView) v.findViewById(R.id.dou_ticket_time);
                holder.commentView = (TextView) v
                        .findViewById(R.id.dou_ticket_comment);
                holder.sumView = (TextView) v.findViewById(R.id.dou_ticket_sum);
                v.setTag(holder);
            }

            // list cannot be null here, because getCount returns 0 when it is null and no rows are
            // requested.
            DouTicketDataItem item = list.get(position);

            String sum;
            int bg;
            // priceColor and otherColor have defaults, while timeColor is set by each branch
            // below.
            int priceColor = R.color.c9_1;
            int otherColor = R.color.c3;
            int timeColor;
            // State "1" uses the normal background, "4" the expire-soon background with c10_1 time
            // text, "3" the timeout background, and any other state the used background; "3" and
            // other states also grey the price. Every branch builds the same sum, e.g. beanPrice
            // "10" and SDou "3" give the formatted sum for 10, a comma, then the used text for 3.
            if ("1".equals(item.getStates())) {// 可消费
                sum = context.getResources().getString(
                        R.string.act_dou_ticket_sum, item.getBeanPrice());
                String usedBdou = item.getSDou();
                if (!TextUtils.isEmpty(usedBdou)) {
                    sum += ","
                            + context.getResources().getString(
                            R.string.act_dou_ticket_used, usedBdou);
                }

                bg = R.drawable.dou_ticket_bg;
                timeColor = R.color.c3;

            } else if ("4".equals(item.getStates())) {// 临期
                sum = context.getResources().getString(
                        R.string.act_dou_ticket_sum, item.getBeanPrice());
                String usedBdou = item.getSDou();
                if (!TextUtils.isEmpty(usedBdou)) {
                    sum += ","
                            + context.getResources().getString(
                            R.string.act_dou_ticket_used, usedBdou);
                }

                bg = R.drawable.dou_ticket_expire_soon;
                priceColor = R.color.c9_1;
                timeColor = R.color.c10_1;

            } else {
                sum = context.getResources().getString(
                        R.string.act_dou_ticket_sum, item.getBeanPrice());
                String usedBdou = item.getSDou();
                if (!TextUtils.isEmpty(usedBdou)) {
                    sum += ","
                            + context.getResources().getString(
                            R.string.act_dou_ticket_used, usedBdou);
                }

                if ("3".equals(item.getStates())) {// 过期
                    bg = R.drawable.dou_ticket_timeout;
                } else { // 其它状态
                    bg = R.drawable.dou_ticket_used;
                }
                priceColor = R.color.c3;
                timeColor = R.color.c3;
            }

            // Colors and background are set on every bind, because a recycled row may still carry
            // another state's styling.
            DynamicAttrs.setBackground(context, holder.layoutView, bg);
            DynamicAttrs.setTextColor(context, holder.priceView, priceColor);
            DynamicAttrs.setTextColor(context, holder.douView, priceColor);
            DynamicAttrs.setTextColor(context, holder.scenarioView, otherColor);
            DynamicAttrs.setTextColor(context, holder.timeView, timeColor);
            DynamicAttrs.setTextColor(context, holder.commentView, otherColor);
            DynamicAttrs.setTextColor(context, holder.sumView, otherColor);
            holder.priceView.setTypeface(typeface);

            holder.sumView.setText(sum);
            holder.priceView.setText(formatChanges(item));
            holder.scenarioView.setText(item.getScenario());

            // The validity row hides when either the start or the end time is missing.
            if ((item.getStartTime() == null) || (item.getExpiredTime() == null)) {
                holder.timeView.setVisibility(View.GONE);
            } else {
                holder.timeView.setVisibility(View.VISIBLE);
                holder.timeView.setText(item.getFromatStartTime() + "-"
                        + item.getFormatEndTime());
            }

            holder.commentView.setText(item.getComment());

            return v;
        }

        private void loadTypeface() {
            if (typeface == null) {
                try {
                    typeface = Typeface.createFromAsset(context.getAssets(),
                            "fonts/read_countdown_digit.ttf");
                } catch (Throwable e) {
                    // Any failure loading the asset falls back to the default typeface, so the
                    // price still shows.
                    typeface = Typeface.DEFAULT;
                }
            }
        }

        private String formatChanges(DouTicketDataItem item) {
            // A null item or an empty changes string both display "0".
            if (item == null) {
                return "0";
            }

            String changes = item.getChanges();
            String changeStr = "0";
            if (!TextUtils.isEmpty(changes)) {
                changeStr = changes;
            }
            return changeStr;
        }
    }

}
