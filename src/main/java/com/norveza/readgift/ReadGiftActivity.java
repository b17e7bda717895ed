/*
 * Browser screen for a reading-gift page that adds a bottom purchase bar and keeps the user's
 * balance in step with the server. The static starters open it with a title and a URL; the JSON
 * variant reads pageTitle and targetUrl first. onCreate styles the title bar, fetches the balance
 * and registers an account listener, which onDestroy removes. showGiftInfo and updateSelectedCount
 * drive a ReadGiftBottomView. That view calls back through loadBrowserUrl after a purchase and
 * through onReloadRequested after a failure. A reload clears balanceLoaded so the balance is
 * fetched again.
 */
package com.norveza.readgift;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.bravadex.android.skin.data.setting.SkinSettingManager;
import com.bravadex.android.utils.event.bus.EventBus;
import com.bravadex.android.utils.task.Task;
import com.bravadex.android.utils.task.TaskManager;
import com.bravadex.android.utils.task.TaskResult;
import com.norveza.account2.AccountManagerProvider;
import com.norveza.account2.AccountChangeListener;
import com.norveza.account2.AccountUtil;
import com.norveza.android.app.ActionBar;
import com.norveza.android.app.ActionBarInterface;
import com.norveza.android.core.AppRuntime;
import com.bravadex.android.utils.NetworkUtils;
import com.bravadex.android.utils.CommonUtils;
import com.norveza.android.utils.event.BalanceEvent;
import com.norveza.android.http.HttpResponse;
import com.norveza.bean.BlanceInfo;
import com.norveza.browser.BrowserActivity;
import com.norveza.browser.BrowserParams;
import com.norveza.browser.jsapi.utils.JsApiUrlUtils;
import com.norveza.browser.view.SqBrowserView;
import com.norveza.buy.BalanceRequest;
import com.norveza.common.utils.JsonUtils;
import com.norveza.controller.main.R;
import com.norveza.database.model.DbUserInfo;
import com.norveza.readgift.model.GiftInfo;
import com.norveza.readgift.view.ReadGiftBottomView;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class ReadGiftActivity extends BrowserActivity implements ReadGiftBottomView.ReadGiftBottomViewListener {
    private ReadGiftBottomView bottomView;
    /**
     * Last known balance. It is seeded from the cached user record and then replaced by the server
     * value. The bottom view receives it as its price basis.
     */
    private float balance;
    private AccountChangeListener mOnAccountStatusChangedListener;
    /**
     * Set once a server balance arrives, so repeat calls to requestBalance skip the network until
     * onReloadRequested clears it.
     */
    private AtomicBoolean balanceLoaded = new AtomicBoolean();

    public static void startReadGift(Activity activity, String title, String url) {
        // An empty or null URL opens nothing.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        BrowserParams params = new BrowserParams();
        params.setTitle(title);
        params.setUrl(url);

        BrowserActivity.open(activity, params, ReadGiftActivity.class);
    }

    public static void startReadGiftFromJson(Activity activity, String jsonString) {
        // Malformed JSON is only logged and no screen opens. Missing keys pass whatever JsonUtils
        // returns on to startReadGift, whose empty-URL check then applies.
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            String pageTitle = JsonUtils.getString(jsonObject, "pageTitle");
            String targetUrl = JsonUtils.getString(jsonObject, "targetUrl");
            startReadGift(activity, pageTitle, targetUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean isNightMode = SkinSettingManager.getInstance().isNightMode();
        ActionBar titleBar = getBdActionBar();
        if (titleBar != null) {
            // Day and night palettes share the same end color for layers and background. The
            // background starts transparent so the hover bar fades in as the alpha scroll handler
            // raises background alpha.
            int[] layerColors;
            if (isNightMode) {
                layerColors = new int[]{R.color.readgift_title_start_night_color, R.color.readgift_title_end_night_color};
            } else {
                layerColors = new int[]{R.color.readgift_title_start_color, R.color.readgift_title_end_color};
            }

            int[] bgColors;
            if (isNightMode) {
                bgColors = new int[]{R.color.transparent, R.color.readgift_title_end_night_color};
            } else {
                bgColors = new int[]{R.color.transparent, R.color.readgift_title_end_color};
            }
            titleBar.setTitle(getResources().getString(R.string.read_gift_title));
            titleBar.setBottomLineVisibility(View.GONE);
            // Hover mode lays the bar over the page content. Only the background alpha animates;
            // title and icons stay fully opaque.
            setActionBarMode(ActionBarInterface.ActionBarMode.HOVER);
            titleBar.getAlphaScrollHandler().setTitleAlphaEnabled(false).setIconAlphaEnabled(false)
                    .setBackgroundAlphaEnabled(true).setBackgroundColors(bgColors).setLayerColors(layerColors);
        }

        requestBalance();

        registerAccountListener();
    }

    private void registerAccountListener() {
        if (mOnAccountStatusChangedListener == null) {
            mOnAccountStatusChangedListener = new AccountChangeListener() {
                @Override
                public void onAccountChanged(DbUserInfo prevUserInfo, DbUserInfo user) {
                    // Only a switch to a different user id triggers a reload. Other changes to the
                    // same account's info are ignored.
                    if (!TextUtils.equals(prevUserInfo.getUserId(), user.getUserId())) {
                        onReloadRequested();
                    }
                }
            };
            // The null check keeps a second call from adding a duplicate listener.
            AccountManagerProvider.getInstance().addListener(mOnAccountStatusChangedListener);
        }
    }

    public void unregisterAccountListener() {
        if (mOnAccountStatusChangedListener != null) {
            AccountManagerProvider.getInstance().removeListener(mOnAccountStatusChangedListener);
        }
    }

    @Override
    public void onRetryClicked() {
        super.onRetryClicked();
        // A retry also refetches the balance, which was skipped if the first attempt ran offline.
        requestBalance();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterAccountListener();
    }

    /**
     * The balance fetch runs in two steps: the worker thread queries the server, then the UI
     * thread refreshes the bottom price. The boolean stored in TaskResult links the two steps. The
     * call is skipped when offline or when the balance is already loaded.
     */
    private void requestBalance() {
        if (!NetworkUtils.isNetworkConnected()) {
            return;
        }
        if (balanceLoaded.get()) {
            return;
        }
        String localBlance = AccountManagerProvider.getInstance().getCurrentUser().getBalance();
        // The cached balance gives the bottom view a value before the network answers. An
        // unparseable string keeps the previous balance.
        if (!TextUtils.isEmpty(localBlance)) {
            try {
                balance = Float.valueOf(localBlance);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        final String userId = AccountUtil.getCurrentUserId();
        TaskManager mTask = new TaskManager("request_account_balance");
        mTask.a(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public TaskResult onExecute(TaskResult operation) {
                boolean needRefreshPrice = false;
                BalanceRequest balanceRequest = new BalanceRequest();

                HttpResponse<BlanceInfo> info = balanceRequest.queryBalance(userId);

                if (info != null) {
                    BlanceInfo blanceInfo = info.getResult();
                    if (blanceInfo != null) {
                        // The loaded flag is set only when the server returns a result. A failed
                        // request leaves it clear, so the next retry or reload asks again.
                        balanceLoaded.set(true);
                        float newBalance = blanceInfo.balance;
                        // Example: cached balance 12.5 and server 12.5 mean no update and no
                        // refresh. A server value of 20 sets balance to 20, stores "20.0" and
                        // schedules the price refresh.
                        if (!CommonUtils.isFloatEqual(newBalance, balance)) {
                            needRefreshPrice = true;
                            balance = newBalance;
                            updateBalance(balance);
                        }
                    }
                }
                operation.setResult(needRefreshPrice);
                return operation;
            }
        }).a(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public TaskResult onExecute(TaskResult operation) {
                boolean needRefreshPrice = false;
                Object o = operation.getResult();
                if (o != null) {
                    // A missing result counts as no change.
                    needRefreshPrice = (boolean) o;
                }
                if (needRefreshPrice) {
                    refreshBottomPrice();
                }
                return null;
            }
        });
        mTask.execute();
    }

    /**
     * Writes the new balance into the current user record, then posts BalanceEvent. It then
     * persists the record so later reads of the cached balance see the server value.
     */
    private void updateBalance(final Float balance) {
        DbUserInfo userInfo = AccountManagerProvider.getInstance().getCurrentUser();
        userInfo.setBalance(String.valueOf(balance));
        EventBus.post(new BalanceEvent());
        AccountManagerProvider.getInstance().saveUserInfo(userInfo);
    }

    /**
     * The bottom bar is created and attached as a footer on the first non-null gift and reused
     * afterwards. The selected count is looked up per user id and gift id, so a different account
     * sees its own selection.
     */
    public void showGiftInfo(GiftInfo giftInfo) {
        if (giftInfo == null) {
            return;
        }
        if (bottomView == null) {
            bottomView = new ReadGiftBottomView(this);
            bottomView.setReadGiftBottomViewListener(this);
            addFooterView(bottomView);
            setFooterViewTopShadowVisible(true);
        }
        final String userId = AccountUtil.getCurrentUserId();
        String giftId = giftInfo.getGiftId();
        int selectedCount = ReadGiftUtils.getSelectedCount(userId, giftId);
        bottomView.bindGift(giftInfo, balance, selectedCount);
    }

    public void updateSelectedCount(int selCount) {
        if (bottomView != null) {
            bottomView.updateSelectedCount(selCount);
        }
    }

    /**
     * Does nothing until showGiftInfo has created the bar.
     */
    public void refreshBottomPrice() {
        if (bottomView != null) {
            bottomView.updatePrice(balance);
        }
    }

    @Override
    public void loadBrowserUrl(String jumpUrl) {
        if (TextUtils.isEmpty(jumpUrl)) {
            return;
        }
        // The URL is passed through JsApiUrlUtils.appendParams before loading. It is posted to the
        // main handler so loading happens on the main thread whatever thread calls this.
        final String processedUrl = JsApiUrlUtils.appendParams(jumpUrl, "");
        AppRuntime.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                SqBrowserView browserView = getBrowserView();
                if (browserView != null) {
                    browserView.loadUrl(processedUrl, false);
                }
            }
        });
    }

    @Override
    public void onReloadRequested() {
        // The flag is cleared first, because otherwise requestBalance returns early and the new
        // account or post-failure balance is never fetched.
        balanceLoaded.set(false);
        requestBalance();
        String currentUrl = getCurrentUrl();
        reloadUrl(currentUrl, false);
    }
}
