/*
 * Shows an interactive ad page. showInteractAd checks SDK init inside ThreadUtil.execute, asks
 * InteractAdManager to verify the slot, and on success posts a call to show. show claims a static
 * flag so that one interactive activity runs at a time, puts the url and user data into an Intent
 * for SDKInteractActivity, and registers a bridge listener under a fresh id. When the activity
 * asks for a dialog, a loading dialog covers the NativeAd load and the loaded view goes into an
 * InteractDialog. Closing the activity removes the bridge and releases the flag.
 */
package com.elravo.api;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.elravo.sdk.business.ad.BaseInteractAd;
import com.elravo.sdk.business.adn.adapter.AdnAdapter;
import com.elravo.sdk.business.engine.EngineContext;
import com.elravo.sdk.itac.InteractAdManager;
import com.elravo.sdk.itac.InteractDialog;
import com.elravo.sdk.itac.LoadingDialog;
import com.elravo.sdk.itac.SDKInteractActivity;
import com.elravo.sdk.util.LogUtil;
import com.elravo.sdk.util.StringUtils2;
import com.elravo.sdk.util.ThreadUtil;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class InteractAd extends BaseInteractAd {

    private static final String TAG = "SDK-InteractAd";

    /**
     * Set while an interactive activity is starting or open. It is reset when the bridge reports a
     * close, or when the config has no url.
     */
    private static AtomicBoolean sHasStartActivity = new AtomicBoolean(false);

    /**
     * Each launch that reaches the Intent takes the next id, starting at 0.
     */
    private static AtomicInteger sBridgeIds = new AtomicInteger(0);

    public InteractAd(AdnAdapter adnAdapter) {
        super(adnAdapter);
    }

    /**
     * onAdShownError covers a failed init, a failed verification, a missing url, a load error and
     * a call made while another ad is open. onAdClosed fires when the activity closes, not when
     * the dialog does.
     */
    public interface AdListener {

        void onAdShown();

        void onAdShownError();

        void onAdClicked();

        void onAdClosed();
    }

    public static void showInteractAd(final Activity activity, final String slotKey, final RequestInfo requestInfo, final AdListener listener) {
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                // If init fails, the toast and the error callback are handed to ThreadUtil.post
                // instead of running inside this runnable.
                if (!NoahAdContext.getAdContext().waitForInitFinish()) {
                    ThreadUtil.post(2, new Runnable() {
                        @Override
                        public void run() {
                            // A finishing activity gets no toast, but the listener is still told
                            // about the error.
                            if (!activity.isFinishing()) {
                                Toast.makeText(activity, "", Toast.LENGTH_LONG).show();
                            }

                            if (listener != null) {
                                listener.onAdShownError();
                            }
                        }
                    });
                    return;
                }

                InteractAdManager.verify(slotKey, requestInfo, NoahAdContext.getAdContext(), new InteractAdManager.VerifyCallback() {
                    @Override
                    public void onVerify(boolean success) {
                        // A failed verification reports the error and never reaches show.
                        if (!success) {
                            Toast.makeText(EngineContext.getApplicationContext(), "", Toast.LENGTH_LONG).show();
                            if (listener != null) {
                                listener.onAdShownError();
                            }
                            return;
                        }
                        ThreadUtil.post(2, new Runnable() {
                            @Override
                            public void run() {
                                show(activity, slotKey, requestInfo, listener);
                            }
                        });
                    }
                });
            }
        });


    }

    private static void show(final Activity activity, final String slotKey, final RequestInfo requestInfo, final AdListener listener) {
        // getAndSet claims the flag atomically. A second call made while one is active goes to the
        // else branch and only receives onAdShownError.
        if (!sHasStartActivity.getAndSet(true)) {
            LogUtil.debug("", TAG, "start show browser activity");
            final EngineContext context = NoahAdContext.getAdContext();
            final InteractAdManager.InteractConfig config = InteractAdManager.getActivityConfig(slotKey, context);
            final String url = config.url;
            String title = config.title;
            // With no url the flag is released again, so a later call can try.
            if (StringUtils2.isEmpty(url)) {
                sHasStartActivity.set(false);
                if (listener != null) {
                    listener.onAdShownError();
                }
                return;
            }
            if (requestInfo != null) {
                // The same RequestInfo object is later passed to NativeAd.getAd and to the score
                // request, so they see this mark.
                requestInfo.isInteract = true;
            }
            // One id goes into the Intent extra and into registerBridge, and removeBridge uses it
            // again on close.
            int bridgeId = sBridgeIds.getAndIncrement();

            Intent intent = new Intent(activity, SDKInteractActivity.class);
            intent.putExtra("bridge_id", bridgeId);
            intent.putExtra("ad_url", url);
            intent.putExtra("ad_imei", InteractAdManager.getImei(context, requestInfo));
            intent.putExtra("", requestInfo != null ? requestInfo.sn : "");
            intent.putExtra("ad_userid", requestInfo != null ? requestInfo.userId : "");
            intent.putExtra("ad_title", title);

            // The listener is registered before startActivity, so it is already in place when the
            // new activity starts.
            registerBridge(bridgeId, new SDKInteractActivity.AdListener() {
                @Override
                public void onNotifyShowDialog(final Activity newActivity) {
                    LogUtil.debug("", TAG, "interact ad onNotifyShowDialog");

                    InteractAdManager.reportStats(context, slotKey, "", "", "");

                    // Stats are reported before the finishing check, so they are counted even when
                    // no dialog appears.
                    if (newActivity.isFinishing()) {
                        return;
                    }
                    // The loading dialog can be cancelled and is dismissed by the loaded, error or
                    // shown callbacks. The ad dialog is created now but shown only once a single
                    // ad has loaded.
                    final LoadingDialog loadingDialog = new LoadingDialog(newActivity);
                    loadingDialog.setCancelable2(true);
                    loadingDialog.show();

                    final InteractDialog dialog = new InteractDialog(newActivity);
                    NativeAd.getAd(newActivity, slotKey, requestInfo, new NativeAd.AdListener() {
                        @Override
                        public void onDownloadStatusChanged(NativeAd ad, int status) {

                        }

                        @Override
                        public void onAdLoaded(NativeAd ad) {
                            // Every NativeAd callback first returns if the new activity is
                            // finishing, so no dialog or listener is touched once it starts to
                            // close.
                            if (newActivity.isFinishing()) {
                                return;
                            }
                            loadingDialog.dismiss();
                            View view = ad.getView(newActivity);
                            dialog.setAdView(view);
                            dialog.show();
                        }

                        @Override
                        public void onAdLoaded(List<NativeAd> adList) {

                        }

                        @Override
                        public void onAdError(AdError error) {
                            if (newActivity.isFinishing()) {
                                return;
                            }
                            loadingDialog.dismiss();
                            Toast.makeText(EngineContext.getApplicationContext(), "", Toast.LENGTH_LONG).show();
                            if (listener != null) {
                                listener.onAdShownError();
                            }
                        }

                        @Override
                        public void onAdShown(NativeAd ad) {
                            if (newActivity.isFinishing()) {
                                return;
                            }
                            loadingDialog.dismiss();
                            if (listener != null) {
                                listener.onAdShown();
                            }
                        }

                        @Override
                        public void onAdClosed(NativeAd ad) {
                            if (newActivity.isFinishing()) {
                                return;
                            }
                            dialog.dismiss();
                        }

                        @Override
                        public void onAdClicked(NativeAd ad) {
                            if (newActivity.isFinishing()) {
                                return;
                            }
                            // A click dismisses the dialog and requests a score. The score toast
                            // appears only when the request succeeds and the activity is still
                            // alive.
                            if (listener != null) {
                                listener.onAdClicked();
                            }
                            dialog.dismiss();
                            InteractAdManager.requestScore(slotKey, requestInfo, context, new InteractAdManager.ScoreCallback() {
                                @Override
                                public void onScore(boolean success, float score) {
                                    if (success) {
                                        if (newActivity.isFinishing()) {
                                            return;
                                        }
                                        Toast.makeText(EngineContext.getApplicationContext(), "" + score + "", Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                        }

                        @Override
                        public void onAdEvent(NativeAd ad, int eventId, Object arg) {

                        }
                    });
                }

                // Runs when the activity closes. The app gets onAdClosed, the bridge id is
                // dropped, and the flag is released so another interactive ad can start.
                @Override
                public void onAdClose() {
                    if (listener != null) {
                        listener.onAdClosed();
                    }
                    removeBridge(bridgeId);
                    sHasStartActivity.set(false);
                }
            });
            activity.startActivity(intent);
            // Passing zero for both animations turns the activity transition off.
            activity.overridePendingTransition(0, 0);
            InteractAdManager.reportStats(context, slotKey, "", "", "");
        } else {
            if (listener != null) {
                listener.onAdShownError();
            }
        }
    }
}
