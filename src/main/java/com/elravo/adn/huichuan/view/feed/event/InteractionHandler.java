/*
 * Connects a feed ad's view group to click and impression handling. bindInteraction reuses or adds
 * one InteractionView child inside the group and clears the listeners it set on the previous
 * bind's views. It then installs click listeners that build an extra-info string through
 * resolveClickInfo and pass it to the FeedAdListener, and a show callback that sends impression
 * feedback before notifying the listener. rewardVideoHost is set separately through
 * setRewardVideoHost and read only at click time, so setting it after binding still affects later
 * clicks.
 */
package com.elravo.adn.huichuan.view.feed.event;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.elravo.adn.huichuan.api.AdConfig2;
import com.elravo.adn.huichuan.api.ApiConfig;
import com.elravo.adn.huichuan.data.AdItem;
import com.elravo.adn.huichuan.feedback.FeedbackConfig;
import com.elravo.adn.huichuan.feedback.FeedbackManager;
import com.elravo.adn.huichuan.utils.AdIdUtils;
import com.elravo.adn.huichuan.utils.log.AdLog;
import com.elravo.adn.huichuan.view.ClickInfoBuilder;
import com.elravo.adn.huichuan.view.feed.FeedAd2;
import com.elravo.adn.huichuan.view.rewardvideo.RewardVideoHost;

import java.util.List;

/**
 * 处理曝光判断，上报曝光，回调点击
 */

public class InteractionHandler{

    public static final String TAG = "ViewForInteractionHandler";
    /**
     * Passed back to every listener callback so the caller can tell which ad fired the event.
     */
    private FeedAd2 feedAdHost;
    private RewardVideoHost rewardVideoHost;
    private AdItem adData;

    public InteractionHandler(FeedAd2 feedAdHost, AdConfig2 adConfig, AdItem data) {
        adData = data;
        this.feedAdHost = feedAdHost;
    }

    public void bindInteraction(final Context context,
                                ViewGroup viewGroup, List<View> clickViews,
                                List<View> creativeViews, final FeedAd2.FeedAdListener listener) {
        // Reusing an existing InteractionView keeps one visibility poller per group when the same
        // group is bound again.
        InteractionView interactionView = findInteractionView(viewGroup);
        if (interactionView == null) {
            // The target is the view group itself, so impression visibility is measured on the
            // whole ad container.
            interactionView = new InteractionView(ApiConfig.getContext(), viewGroup);
            interactionView.setAdType(1);
            viewGroup.addView(interactionView);
        }
        // This must run before the new lists replace the stored ones: it nulls the listeners on
        // the views from the previous bind, so views that were dropped stop reporting clicks.
        interactionView.clearClickListeners();
        interactionView.setRefClickViews(clickViews);
        interactionView.setRefCreativeViews(creativeViews);
        interactionView.bindClickListeners(clickViews, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built on each click, so it uses whatever rewardVideoHost is set at that moment
                // and the view that was actually clicked.
                String clickExtraInfo = resolveClickInfo(context, v);

                if (listener != null) {
                    listener.onAdClicked(v, clickExtraInfo, feedAdHost);
                }
                if (ApiConfig.debug) {
                    AdLog.debug(TAG, "【HC】【Feed】clickViewList onClick");
                }
            }
        });
        // Creative views get their own listener, reported through onAdCreativeClick instead of
        // onAdClicked.
        interactionView.bindClickListeners(creativeViews, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String clickExtraInfo = resolveClickInfo(context, v);
                if (listener != null) {
                    listener.onAdCreativeClick(v, clickExtraInfo, feedAdHost);
                }
                if (ApiConfig.debug) {
                    AdLog.debug(TAG, "【HC】【Feed】creativeViewList onClick");
                }
            }
        });
        // If the view is already attached, setting the callback also restarts polling, so an
        // impression can be reported again for a group that had already fired.
        interactionView.setCallBack(new InteractionView.ShowCallback() {
            @Override
            public void onShow(View rootView) {
                // The impression report is sent before the listener hears onAdShow.
                reportShow();
                if (listener != null) {
                    listener.onAdShow(feedAdHost);
                }
                if (ApiConfig.debug) {
                    AdLog.debug(TAG, "【HC】【Feed】viewgroup onShow");
                }
            }
        });
    }

    private String resolveClickInfo(Context context, View clickView) {
        String sdkSeriveInfo = AdIdUtils.getServiceInfo(rewardVideoHost);
        return ClickInfoBuilder.build(context, clickView, adData, sdkSeriveInfo);
    }

    /**
     * Only direct children are checked, and the first InteractionView found is returned.
     */
    private InteractionView findInteractionView(ViewGroup root) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View childView = root.getChildAt(i);
            if (childView instanceof InteractionView) {
                return (InteractionView) childView;
            }
        }
        return null;
    }

    private void reportShow() {
        // Sends the impression feedback for adData with a retry count of 2.
        FeedbackManager.sendFeedback(new FeedbackConfig.Builder().setAdData(adData).setRetryCount(2)
                .setType(1).build());
    }

    /**
     * Until this is called, resolveClickInfo passes null to AdIdUtils.getServiceInfo.
     */
    public void setRewardVideoHost(RewardVideoHost rewardVideoHost) {
        this.rewardVideoHost = rewardVideoHost;
    }
}
