/*
 * Confirmation dialog whose layout has a cancel button and an optional enter text view. Each
 * button dismisses the dialog first and then forwards the click to its listener, if one is set.
 * The enter label is applied only while the view is built in onCreate, so setTextResId must be
 * called before the dialog is first shown.
 */
package com.norveza.y4.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bravadex.android.utils.CommonUtils;
import com.norveza.android.ui.dialog.SqAlertDialog;
import com.norveza.controller.main.R;

public class BookClosedDialog extends SqAlertDialog {
    @SuppressWarnings("unused")
    private static final String TAG = CommonUtils.addSqPrefix("BookClosedDialog");
    private int textResId;
    private View.OnClickListener cancelListener;
    private View.OnClickListener enterListener;

    public BookClosedDialog(Context context) {
        super(context);
        textResId = 0;
        // Touches outside the window do not close the dialog.
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_dialog_book_close);

        initView();
    }

    public void setEnterListener(View.OnClickListener enterListener) {
        this.enterListener = enterListener;
    }

    // 取消按钮监听
    public void setCancelListener(View.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    // 初始化view
    private void initView() {
        View cancelButton = this.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissal comes before the callback, so a listener that opens another dialog or
                // leaves the screen finds this one already closed.
                dismiss();
                if (cancelListener != null) {
                    cancelListener.onClick(v);
                }
            }
        });

        TextView enterView = findViewById(R.id.enter);

        if (enterView != null) {
            enterView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (enterListener != null) {
                        enterListener.onClick(v);
                    }
                }
            });
            // Zero means no label was set, so the text from the layout stays.
            if (textResId != 0) {
                enterView.setText(textResId);
            }
        }
    }

    /**
     * 设置确认按钮的文字资源
     */
    public void setTextResId(int id) {
        textResId = id;
    }
}
