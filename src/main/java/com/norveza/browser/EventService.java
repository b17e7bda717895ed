/*
 * Bridges app-wide events into the hosted web page. When the host passed to onCreate is a
 * BrowserViewCallback, it is kept; account changes and event bus events are then forwarded to it
 * as either a page reload or a call on its JsBridgeHandler. Listener and bus registration happen
 * in onCreate and are undone in onDestroy, so the two calls must be paired. Every handler does
 * nothing while no host was captured or the host returns no JS object.
 */
package com.norveza.browser;

import com.bravadex.android.utils.event.Subscribe;
import com.bravadex.android.utils.event.bus.EventBus;
import com.norveza.account2.AccountChangeListener;
import com.norveza.account2.AccountManagerProvider;
import com.norveza.controller.api.web.JsBridgeHandler;
import com.norveza.controller.api.web.WebLifecycle;
import com.norveza.database.model.DbUserInfo;
import com.norveza.event.RefreshBrowserEvent;
import com.norveza.event.RefreshExtraInfoEvent;
import com.norveza.event.RefreshNewGuideGiftEvent;
import com.norveza.payment.monthly.MonthlyPayResultEvent;

public class EventService implements WebLifecycle {

    private BrowserViewCallback browserInterface;

    /**
     * Registered with the account manager in onCreate; any account switch reloads the host's
     * origin URL, passing false as the session flag.
     */
    private AccountChangeListener mOnAccountStatusChangedListener = new AccountChangeListener() {

        @Override
        public void onAccountChanged(DbUserInfo betoreChanged, DbUserInfo afterChanged) {

            if (browserInterface != null) {

                browserInterface.loadUrl(browserInterface.getOriginUrl(), false);
            }
        }

    };

    @Override
    public void onCreate(Object host) {
        // A host of any other type leaves the field null, yet the listener and bus registration
        // below still happen; every callback then becomes a no-op.
        if (host instanceof BrowserViewCallback) {
            browserInterface = (BrowserViewCallback) host;
        }
        AccountManagerProvider.getInstance().addListener(mOnAccountStatusChangedListener);
        EventBus.register(this);
    }

    /**
     * Undoes both registrations from onCreate; the captured host reference itself is not cleared.
     */
    @Override
    public void onDestroy() {
        AccountManagerProvider.getInstance().removeListener(mOnAccountStatusChangedListener);
        EventBus.unregister(this);
    }

    @Subscribe
    public void onEventMainThread(MonthlyPayResultEvent event) {
        // Failed payment results are ignored; only a successful one reaches the page.
        if (browserInterface != null && event.isSuccess()) {
            JsBridgeHandler jsObject = browserInterface.getJsObject();
            if (jsObject != null) {
                jsObject.callWebMonthlyResult();
            }
        }
    }

    @Subscribe
    public void onEventMainThread(RefreshNewGuideGiftEvent event) {
        if (browserInterface != null && event != null) {
            JsBridgeHandler jsObject = browserInterface.getJsObject();
            if (jsObject != null) {
                jsObject.callWebNewGuideGiftResult();
            }
        }
    }


    @Subscribe
    public void onEventMainThread(RefreshBrowserEvent event) {
        // Only events whose status equals this instance's hashCode are handled, so a publisher
        // targets one specific EventService by putting that hash in the event.
        if (browserInterface != null && event != null
                && event.getStatus() == this.hashCode()) {
            JsBridgeHandler jsObject = browserInterface.getJsObject();
            if (jsObject != null) {
                jsObject.callRefreshBrowserCallback();
            }
        }
    }

    @Subscribe
    public void onEventMainThread(RefreshExtraInfoEvent event) {
        if (browserInterface != null && event != null) {
            JsBridgeHandler jsObject = browserInterface.getJsObject();
            if (jsObject != null) {
                // The event's status is passed straight through to the page callback.
                jsObject.callRefreshAppUserInfoCallback(event.getStatus());
            }
        }
    }

}
