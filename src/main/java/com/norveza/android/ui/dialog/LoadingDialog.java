/*
 * A loading dialog that cannot be cancelled by back or outside taps, inflates a fixed layout and
 * can optionally skip dimming the screen behind it. Its show() only displays when the context it
 * was built with still exists and, for an activity, is not finishing.
 */
package com.norveza.android.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bravadex.android.utils.CommonUtils;
import com.norveza.controller.ui.R;
import com.norveza.support.global.AppLog;

import java.lang.ref.WeakReference;

public class LoadingDialog extends AlertDialog {

    private static final String TAG = CommonUtils.addSqPrefix("DialogLoading");
    /**
     * When true, onCreate keeps the window fully opaque and sets the dim to zero, so the screen
     * behind is not darkened.
     */
    private boolean transparentWindow = false;
    /**
     * Held weakly so the dialog does not keep its context alive; show() does nothing once the
     * reference is cleared.
     */
    private WeakReference<Context> contextRef;

    public LoadingDialog(Context context) {
        super(context, R.style.ViewLoadingDialog_Animation);
        contextRef = new WeakReference<>(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.view_dialog_loading);
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        if (transparentWindow) {
            Window w = getWindow();
            WindowManager.LayoutParams lp = w.getAttributes();
            lp.alpha = 1.0f;
            lp.dimAmount = 0.0f;
            w.setAttributes(lp);
            setCancelable(false);
        }
    }

    /**
     * The TextView comes from the layout set in onCreate, so call this only after the dialog has
     * been created by a first show().
     */
    public void setContent(String content) {
        TextView tv = (TextView) findViewById(R.id.tv_loading);
        tv.setText(content);
    }

    @Override
    public void show() {
        // Showing a window for a finishing activity fails, so that case is skipped, and any
        // RuntimeException from super.show() is logged instead of thrown.
        try {
            if (contextRef != null) {
                Context context = contextRef.get();
                if (context != null) {
                    if (context instanceof Activity) {
                        if (!((Activity) context).isFinishing()) {
                            super.show();
                        }
                    } else {
                        super.show();
                    }
                }
            }
        } catch (RuntimeException e) {
            AppLog.error(TAG, "show: " + e);
        }
    }
}
