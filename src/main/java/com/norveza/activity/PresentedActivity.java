/*
 * Shows a list of recharge bonus records. The activity hosts a fragment that fetches the records
 * on a background thread and passes the result back to the UI thread through a message handler.
 * Code 100 carries the result and code -100 signals failure. The fragment switches among a loading
 * view, a network error view, an empty view and the pull-to-refresh list. A retry returns it to
 * the loading view and fetches the records again.
 */
package com.norveza.activity;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravadex.android.utils.ViewHolderUtils;
import com.norveza.activity.b.RechargesEventsRequest;
import com.norveza.android.http.HttpResponse;
import com.norveza.android.ui.ItemListAdapter;
import com.norveza.android.ui.pullrefresh.PullToRefreshListView;
import com.norveza.android.ui.state.StateViewFactory;
import com.norveza.app.LoadingStateFragment;
import com.norveza.base.common.MessageHandler;
import com.norveza.base.common.MyTask;
import com.norveza.common.a.EventStatistics;
import com.norveza.controller.main.R;
import com.norveza.model.bean.RechargesEventInfo;
import com.norveza.model.bean.RechargesEventsData;

import java.util.List;

/**
 * 充值赠送记录
 */
public class PresentedActivity extends ActionBarActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The nested fragment does all loading and rendering, so the activity only supplies the
        // content view and the title.
        setContentView(StateViewFactory.createViewIfNeed(new RechargeEventsFragment(),null,this));
        setTitle(getString(R.string.present_record));
    }

    private static class RechargeEventsFragment extends LoadingStateFragment implements MessageHandler.HandlerListener {
        private View rootView;

        private ListView listView;
        private PullToRefreshListView refreshListView;

        private MessageHandler messageHandler;

        private RechargeEventsAdapter adapter;

        private View emptyView;

        private Context mContext;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The handler must exist before loadData starts the background task that posts to it.
            // initView must run before loadData so the views used by the state methods are already
            // looked up.
            mContext = getContext();
            rootView = LayoutInflater.from(mContext).inflate(R.layout.act_recharges_events, container, false);
            messageHandler = new MessageHandler(this);
            initView();
            loadData();
            return rootView;
        }

        @Override
        public void handleMessage(Message msg) {
            // Code -100 comes from loadData when the request fails. Code 100 carries the result.
            // Any other code only ends the refresh animation and leaves the current view as it is.
            switch (msg.what) {
                case -100:
                    stopRefresh();
                    showNetErrorState();
                    break;
                case 100:
                    stopRefresh();
                    Bundle data = msg.getData();
                    // If the bundle has no "data" key, the loading view stays up because no state
                    // method is called.
                    if (data.containsKey("data")) {
                        RechargesEventsData eventsData = (RechargesEventsData) data
                                .getSerializable("data");
                        // A null result or a result flagged as unsuccessful shows the empty view,
                        // not the network error view.
                        if (eventsData == null || !eventsData.isSuccess()) {
                            showEmptyState();
                            return;
                        }

                        // A successful result with a null or zero-length list is treated the same
                        // way as no records.
                        if (eventsData.getData() == null || eventsData.getData().size() <= 0) {
                            showEmptyState();
                            return;
                        }

                        showData(eventsData.getData());
                    }
                    break;
                default:
                    stopRefresh();
            }
        }

        /**
         * The null check lets this run harmlessly if a message arrives before initView has
         * assigned the list.
         */
        private void stopRefresh(){
            if(refreshListView != null){
                refreshListView.onRefreshComplete();
            }
        }

        private void initView(){
            refreshListView = (PullToRefreshListView) rootView.findViewById(R.id.act_recharges_event_pull_to_refresh_list);
            // Pull-down and pull-up loading are turned off, so the only trigger left is scrolling
            // to the end. Because hasMoreData returns false, scrolling never loads more either.
            refreshListView.setPullRefreshEnabled(false);
            refreshListView.setPullLoadEnabled(false);
            refreshListView.setScrollLoadEnabled(true);

            listView = refreshListView.getRefreshableView();
            adapter = new RechargeEventsAdapter(mContext);
            listView.setAdapter(adapter);
            // A transparent cache hint and selector, no overscroll glow and no divider give the
            // rows a flat look.
            listView.setCacheColorHint(0);
            listView.setSelector(new ColorDrawable(0));
            listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            listView.setDivider(null);

            emptyView = rootView.findViewById(R.id.recharges_events_none);
            // The loading view shows until handleMessage picks another state.
            showLoadingState();
        }

        private void showData(List<RechargesEventInfo> eventInfos){
            refreshListView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            dismissLoadingView();
            dismissNetErrorView();
            adapter.setItems(eventInfos);
            // The row count is reported to EventStatistics. For example, a response with 7 records
            // reports 7.
            int count = eventInfos.size();

            EventStatistics.reportRecordCount( mContext, count);
            // hasMoreData returns false, so the list is marked as complete after a single
            // response.
            refreshListView.setHasMoreData(hasMoreData());
        }

        private void showNetErrorState(){
            showNetErrorView();
            emptyView.setVisibility(View.GONE);
            dismissLoadingView();
            refreshListView.setVisibility(View.GONE);
        }

        private void showEmptyState(){
            emptyView.setVisibility(View.VISIBLE);
            dismissLoadingView();
            dismissNetErrorView();
            refreshListView.setVisibility(View.GONE);
        }

        private void showLoadingState(){
            showLoadingView();
            dismissNetErrorView();
            emptyView.setVisibility(View.GONE);
            refreshListView.setVisibility(View.GONE);
        }

        @Override
        protected void onRetryClicked(View v) {
            // The retry resets the views to loading first, so the error view is hidden while the
            // new request runs.
            super.onRetryClicked(v);
            showLoadingState();
            loadData();
        }

        private void loadData(){
            MyTask.runInBackground(new Runnable() {
                @Override
                public void run() {
                    boolean success = false;
                    RechargesEventsRequest request = new RechargesEventsRequest();
                    HttpResponse<RechargesEventsData> httpResponse = request.execute();
                    // Only a 200 status with a non-null result counts as success. In that case
                    // sendResult hands the data to messageHandler.
                    if(httpResponse.getStatusCode() == 200){
                        RechargesEventsData data = httpResponse.getResult();
                        if(data != null){
                            success = true;
                            request.sendResult(messageHandler,data);
                        }
                    }
                    // Any other outcome, such as a 500 status or a 200 status with a null result,
                    // sends -100, which shows the network error view.
                    if(!success){
                        messageHandler.sendEmptyMessage(-100);
                    }
                }
            }, false);
        }

        private boolean hasMoreData(){

            return false;
        }

        /**
         * Rows are recycled: a row is inflated only when convertView is null, and its child views
         * are looked up through ViewHolderUtils on each bind.
         */
        private static class RechargeEventsAdapter extends ItemListAdapter<RechargesEventInfo>{

            private LayoutInflater inflater;

            public RechargeEventsAdapter(Context context){
                inflater = LayoutInflater.from(context);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if(convertView == null){
                    convertView = inflater.inflate(R.layout.item_recharges_list, parent, false);
                }
                ImageView iconRecharges = ViewHolderUtils.get(convertView, R.id.icon_recharges);
                TextView itemRechargesMoney = ViewHolderUtils.get(convertView,R.id.item_recharges_money);
                TextView itemRechargesDate = ViewHolderUtils.get(convertView,R.id.item_recharges_date);
                TextView itemRechargesStatus = ViewHolderUtils.get(convertView,R.id.item_recharges_status);
                RechargesEventInfo eventInfo = items.get(position);
                // Every row uses the same coin icon, whatever the record's type.
                iconRecharges.setImageResource(R.drawable.icon_recharges_book_coin);
                itemRechargesMoney.setText(eventInfo.getActName());
                itemRechargesDate.setText(eventInfo.getAddTime());

                // The gold amount and the type are joined with no separator, the amount in green
                // and the type in grey. For example, gold 50 and type "coins" render as "50coins".
                itemRechargesStatus.setText(Html.fromHtml("<font color='#2ec68f'>" + eventInfo.getGold() + "</font>" +
                        "<font color='#999999'>" + eventInfo.getType() + "</font>"));

                return convertView;
            }
        }
    }

}
