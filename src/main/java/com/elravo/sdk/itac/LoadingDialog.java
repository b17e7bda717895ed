/*
 * A modal loading dialog whose content is a FrameLayout holding an inflated layout with an
 * optional message line. show queues a runnable through ThreadUtil that calls the real
 * Dialog.show. dismiss first removes that runnable, so a show still waiting in the queue never
 * appears.
 */
package com.elravo.sdk.itac;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elravo.sdk.R;
import com.elravo.sdk.util.ThreadUtil;

/**
 * 加载loading弹框
 */
public class LoadingDialog extends Dialog {

    private Context context;
    /**
     * This flag is read only in onCreate, so setCancelable2 has to be called before the first show
     * to take effect.
     */
    private boolean cancelable = false;
    private ViewGroup container;
    private TextView messageView;

    public LoadingDialog(Context context) {
        super(context, R.style.SdkInteractLoadingDialogTheme);
        this.context = context;
        // The view tree is built in the constructor so that setMessage works before the dialog is
        // created.
        this.container = new FrameLayout(context);
        LayoutInflater.from(context).inflate(R.layout.sdk_inact_loading_layout, this.container);

        messageView = container.findViewById(R.id.sdk_inact_loading_text);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(container);
        setCanceledOnTouchOutside(false);
        setCancelable(cancelable);
    }

    public void setMessage(String message) {
        // An empty or null message hides the text view instead of leaving a blank line.
        if (!TextUtils.isEmpty(message)) {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(message);
        } else {
            messageView.setVisibility(View.GONE);
        }
    }

    @Override
    public void show() {
        ThreadUtil.post(2, showRunnable);
    }

    @Override
    public void dismiss() {
        ThreadUtil.remove(showRunnable);
        // The real dismiss runs only when the context is an Activity that is not finishing; for
        // any other context the call only cancels a pending show.
        if (context != null && context instanceof Activity && !((Activity)context).isFinishing()) {
            try {
                super.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isCancelable() {
        return cancelable;
    }

    public void setCancelable2(boolean cancelable) {
        this.cancelable = cancelable;
    }

    private Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Exceptions from showing are caught and printed, so a failed show is dropped
                // without reaching the caller.
                LoadingDialog.super.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
