/*
 * Wires one feed ad's views to click and exposure tracking. bindInteraction finds or adds an
 * ExposureView child in the container, drops the click listeners it attached on the previous bind,
 * attaches new ones to the click and creative views, and installs an exposure callback. A click
 * goes through AdClickHandler first and then to the caller's listener. Exposure reports an event
 * with id 1 and then calls onAdShow. The download listener is read at click time, so setting it
 * after binding still takes effect.
 */
package com.norveza.controller.ad.common.view.feed.interaction;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.norveza.controller.ad.common.api.AdRequest;
import com.norveza.controller.ad.common.api.AdSdkConfig2;
import com.norveza.controller.ad.common.model.AdInfo2;
import com.norveza.controller.ad.common.report.AdEventData;
import com.norveza.controller.ad.common.report.EventReporter2;
import com.norveza.controller.ad.common.utils.WeakProxy;
import com.norveza.controller.ad.common.utils.log.AppLog;
import com.norveza.controller.ad.common.view.AdClickHandler;
import com.norveza.controller.ad.common.view.feed.FeedAd2;
import com.norveza.controller.ad.common.view.rewardvideo.DownloadListener2;

import java.util.List;

public class InteractionHandler {
    private Context mContext;
    private AdRequest adSlot;
    private AdInfo2 adData;
    private FeedAd2 feedAd;
    private DownloadListener2 downloadListener;

    public InteractionHandler(Context context, FeedAd2 feedAd, AdRequest adSlot, AdInfo2 adData) {
        this.mContext = context;
        this.adSlot = adSlot;
        this.adData = adData;
        this.feedAd = feedAd;
    }

    /**
     * Calling this again for the same container reuses the existing ExposureView, so a rebind
     * replaces the listeners and the callback rather than adding a second probe.
     */
    public void bindInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews, final FeedAd2.FeedAdInteractionListener interactionListener) {
        ExposureView exposureView = findExposureView(container);
        if (exposureView == null) {
            exposureView = new ExposureView(mContext, container);
            exposureView.setAdType(1);
            container.addView(exposureView);
        }
        // This must come before the setRef calls: it clears the listeners on the view lists stored
        // by the last bind, which the next two lines overwrite.
        exposureView.clearListeners();
        exposureView.setRefClickViews(clickViews);
        exposureView.setRefCreativeViews(creativeViews);
        exposureView.bindClickListeners(clickViews, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String info = buildAdInfo();
                if (interactionListener != null) {
                    interactionListener.onAdClicked(v, info, feedAd);
                }
                if (AdSdkConfig2.DEBUG) {
                    AppLog.debug("ViewForInteractionHandler","【HC】【Feed】clickViewList onClick");
                }
            }
        });

        exposureView.bindClickListeners(creativeViews, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String info = buildAdInfo();
                if (interactionListener != null) {
                    interactionListener.onAdCreativeClick(v, info, feedAd);
                }
                if (AdSdkConfig2.DEBUG) {
                    AppLog.debug("ViewForInteractionHandler","【HC】【Feed】creativeViewList onClick");
                }
            }
        });
        // Setting the callback restarts polling when the probe is already attached, so a rebound
        // ad gets its own exposure event.
        exposureView.setCallBack(new ExposureView.ExposureCallback() {
            @Override
            public void onExposed(View view) {
                onExposure();
                if (interactionListener != null) {
                    interactionListener.onAdShow(feedAd);
                }
                if (AdSdkConfig2.DEBUG) {
                    AppLog.debug("ViewForInteractionHandler","【HC】【Feed】viewgroup onShow");
                }
            }
        });
    }

    /**
     * 点击广告
     */
    private String buildAdInfo() {
        // mContext must be an Activity, since it is cast here; the returned string is handed to
        // the listener's click methods.
        return AdClickHandler.handleClick((Activity) mContext, adSlot, adData, WeakProxy.wrap(downloadListener));
    }

    /**
     * Only direct children are searched, so a probe nested deeper is not found and a new one is
     * added.
     */
    private ExposureView findExposureView(ViewGroup viewGroup) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View childView = viewGroup.getChildAt(i);
            if (childView instanceof ExposureView) {
                return (ExposureView) childView;
            }
        }
        return null;
    }

    private void onExposure() {
        EventReporter2.report(new AdEventData.Builder().setAdInfo(adData)
                .setAdSlot(adSlot)
                .setEventId(1).build());
    }

    public void setDownloadListener(DownloadListener2 downloadListener) {
        this.downloadListener = downloadListener;
    }
}
