/*
 * Non-cancelable loading dialog whose layout is inflated into a FrameLayout in the constructor and
 * attached in onCreate. show() does not display it at once: it posts the real show to the main
 * handler with a 100 ms delay. dismiss() removes that pending post before dismissing, so a dismiss
 * within 100 ms of show means the dialog never appears.
 */
package com.bravadex.android.share.b;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravadex.android.share.R;
import com.bravadex.android.share.utils.ShareUiUtils;

public class LoadingDialog extends Dialog {

    private ViewGroup rootView;
    private TextView loadingText;
    private RelativeLayout loadingBg;

    public LoadingDialog(Context context) {
        super(context, R.style.ViewLoadingDialog_Animation);
        rootView = new FrameLayout(context);
        LayoutInflater.from(context).inflate(R.layout.umeng_share_loading_layout, rootView);
        loadingText = (TextView) rootView.findViewById(R.id.loading_text);
        loadingBg = (RelativeLayout) rootView.findViewById(R.id.loading_bg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(rootView);
        setCanceledOnTouchOutside(false);
        // Neither the back key nor an outside touch closes the dialog; only dismiss() does.
        setCancelable(false);
    }

    private Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Calls Dialog.show directly; calling this.show would only post again. Any
                // exception from showing is printed and swallowed.
                LoadingDialog.super.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public void show() {
        ShareUiUtils.getMainHandler().postDelayed(showRunnable, 100L);
    }

    @Override
    public void dismiss() {
        ShareUiUtils.getMainHandler().removeCallbacks(showRunnable);
        super.dismiss();
    }

}
