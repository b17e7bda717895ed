/*
 * Lets a web page request a rewarded video ad. The page's JSON is parsed into an AdActivityInfo
 * and handed to RewardVideoHelper with a listener. When the listener reports a reward, the code
 * posts an EnableRefreshAccountEvent and calls the page's JavaScript callback with {"state":1}.
 * The bridge method itself returns a success result at once, so the page learns the outcome only
 * through that callback. The Activity and web view are held until release() clears them.
 */
package com.norveza.browser.jsapi.business;

import android.app.Activity;
import android.text.TextUtils;

import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.NetworkUtils;
import com.bravadex.android.utils.event.bus.EventBus;
import com.norveza.ad.business.AdEventListener;
import com.norveza.ad.business.RewardVideoHelper;
import com.norveza.ad.business.bean.AdActivityInfo;
import com.norveza.ad.business.bean.AdStrategy;
import com.norveza.ad.business.bean.PrizeDrawResult;
import com.norveza.android.utils.event.EnableRefreshAccountEvent;
import com.norveza.base.toast.ToastHelper;
import com.norveza.browser.IWebContainerView;
import com.norveza.controller.main.R;

import org.json.JSONException;
import org.json.JSONObject;

public class JsAdActivityBusiness extends BaseBusiness {
    private static final String TAG = CommonUtils.addSqPrefix(JsAdActivityBusiness.class.getSimpleName());
    private Activity mActivity;
    private IWebContainerView mBrowserView;

    public JsAdActivityBusiness(Activity activity, IWebContainerView webContainerView) {
        mActivity = activity;
        mBrowserView = webContainerView;
    }

    /**
     * Always returns a success result, even when offline or when the JSON cannot be parsed. A
     * reward reaches the page only through the callback name passed here.
     */
    public String showRewardAd(String json, String callback) {
        // With no network, a toast is shown and no ad is requested.
        if (!NetworkUtils.isNetworkConnected()) {
            ToastHelper.showShortToast(mActivity.getString(R.string.retry_after_connect_network));
            return buildSuccessResult(null);
        }

        // Null when json is empty or malformed; in that case no ad is shown and nothing is called
        // back.
        final AdActivityInfo adActivityInfo = getAdActivityInfo(json);
        if (null != adActivityInfo) {
            RewardVideoHelper.showRewardAd(mActivity, adActivityInfo, new AdEventListener() {
                @Override
                public void onVideoComplete() {
                    // autoReceive comes from the page's "ignoreReceiveAward" flag, so only then
                    // does finishing the video alone trigger the callback.
                    if (adActivityInfo.isAutoReceive()) {
                        rewardNotify(callback);
                    }
                }

                // Each of the three handlers calls rewardNotify on its own positive signal.
                @Override
                public void onRewardVerify(boolean isSuccess, float rewardAmount, String rewardName) {
                    if (isSuccess) {
                        rewardNotify(callback);
                    }
                }

                @Override
                public void onRewardByClient(boolean success, PrizeDrawResult prizeDrawResult) {
                    if (success) {
                        rewardNotify(callback);
                    }
                }
            });
        }
        return buildSuccessResult(null);
    }

    /**
     * The opt* getters make every field optional: missing numbers become 0, strings "", booleans
     * false. Only malformed JSON takes the catch path.
     */
    private AdActivityInfo getAdActivityInfo(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                String from = jsonObject.optString("from");
                long resourceId = jsonObject.optLong("resourceId");
                long deliveryId = jsonObject.optLong("deliveryId");
                long adSource = jsonObject.optLong("adSource");
                String thirdAdCode = jsonObject.optString("thirdAdCode");
                long prizeId = jsonObject.optLong("prizeId");
                String prizeDesc = jsonObject.optString("prizeDesc");
                int chanceMaxCnt = jsonObject.optInt("chanceMaxCnt");
                int chanceCurrentCnt = jsonObject.optInt("chanceCurrentCnt");
                String userType = jsonObject.optString("user_type");
                // Only the integer 1 enables this; any other value or absence leaves success
                // toasts on.
                boolean disableSuccessToast = jsonObject.optInt("disableSuccessToast") == 1;
                String extData = jsonObject.optString("ext_data");
                // "dataTracks" is the fallback when "ext_data" is missing or empty.
                if (TextUtils.isEmpty(extData)) {
                    extData = jsonObject.optString("dataTracks");
                }

                boolean ignoreReceiveAward = jsonObject.optBoolean("ignoreReceiveAward");


                // The strategy is parsed from the same object, then merged below with adSource and
                // thirdAdCode into the priority list. The long adSource is narrowed to int by the
                // cast.
                AdStrategy adStrategy = AdStrategy.parseAdStrategy(jsonObject);
                AdActivityInfo.AdActivityInfoBuilder adActivityInfoBuilder;
                // Client-side reward is set to true for every request built here.
                adActivityInfoBuilder = new AdActivityInfo.AdActivityInfoBuilder()
                        .withFrom(from)
                        .withResourceId(resourceId)
                        .withDeliveryId(deliveryId)
                        .withPrizeId(prizeId)
                        .withPrizeDesc(prizeDesc)
                        .withChanceMaxCnt(chanceMaxCnt)
                        .withUserType(userType)
                        .withChanceCurrentCnt(chanceCurrentCnt)
                        .withDisableSucToast(disableSuccessToast)
                        .withExtData(extData)
                        .withClientReward(true)
                        .withAutoReceive(ignoreReceiveAward)
                        .withAdPriorityConfigList(AdStrategy.buildPriorityConfigList((int) adSource, thirdAdCode, adStrategy));

                return adActivityInfoBuilder.build();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public String showLotteryAd(String json, String callback) {
        return buildSuccessResult(null);
    }

    private void rewardNotify(final String callback) {
        // Posted before the view check, so the account refresh is requested even after release().
        EventBus.post(new EnableRefreshAccountEvent());

        JSONObject ret = new JSONObject();
        try {
            ret.put("state", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // release() may have cleared the view while the ad was still playing; the callback is then
        // skipped.
        if (mBrowserView != null) {
            mBrowserView.invokeCallback(callback, ret.toString());
        }
    }

    /**
     * After this, a still-running ad listener can only post the refresh event.
     */
    @Override
    public void release() {
        mActivity = null;
        mBrowserView = null;
    }
}
