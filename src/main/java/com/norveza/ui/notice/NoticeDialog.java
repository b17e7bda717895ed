/*
 * Shows a notice dialog made only of an image and a close icon. The caller sets the bitmap before
 * showing, either directly or from a path through BitmapUtils' base64 helpers, and show does
 * nothing while no bitmap is set. The close icon dismisses the dialog and reports a cancel to the
 * stored cancel listener. Tapping the image reports BUTTON_POSITIVE to the image-click listener
 * and leaves the dialog open. The bitmap is read once, in initView, so it must be set before the
 * first show.
 */
package com.norveza.ui.notice;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bravadex.android.utils.BitmapUtils;
import com.norveza.android.ui.dialog.SqAlertDialog;
import com.norveza.controller.main.R;

public class NoticeDialog extends SqAlertDialog {
    private ImageView closeView;
    private ImageView bgImageView;
    private DialogInterface.OnClickListener mOnClickListener;
    private DialogInterface.OnCancelListener mOnCancelListener;

    private Bitmap bitmap;

    public NoticeDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_dialog_notice);
        initView();
    }

    private void initView() {
        closeView = (ImageView) findViewById(R.id.notice_dialog_close);
        bgImageView = (ImageView) findViewById(R.id.notice_bg_img);

        bgImageView.setVisibility(View.VISIBLE);
        // Only the image variant of the layout is used, so the other container is hidden.
        findViewById(R.id.notice_dialog_lin).setVisibility(View.GONE);

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // A plain dismiss does not fire the cancel listener, so the close icon invokes the
                // stored one itself.
                if(mOnCancelListener != null){
                    mOnCancelListener.onCancel(NoticeDialog.this);
                }
            }
        });

        // The click handler is attached only when a bitmap exists, so without an image there is
        // nothing to tap.
        if(bitmap != null){
            bgImageView.setImageBitmap(bitmap);
            bgImageView.setVisibility(View.VISIBLE);
            bgImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mOnClickListener != null){
                        mOnClickListener.onClick(NoticeDialog.this, DialogInterface.BUTTON_POSITIVE);
                    }
                }
            });
        }

    }

    public void setImageBitmap(Bitmap bitmap){
        this.bitmap = bitmap;
    }

    public void setImagePath(String path){

        String base64Data = BitmapUtils.getBase64Data(path);
        Bitmap bitmap1 = BitmapUtils.decodeBase64Bitmap(base64Data);
        this.bitmap = bitmap1;

    }

    @Override
    public void show() {
        // Returning here means the dialog's onCreate, which reads the bitmap, never runs either.
        if(bitmap == null){
            return;
        }
        setCanceledOnTouchOutside(false);
        super.show();
    }

    /**
     * 设置点击监听器
     *
     * @param listener
     */
    public void setOnImageClickListener(OnClickListener listener) {
        mOnClickListener = listener;
    }

    @Override
    public void setOnCancelListener(OnCancelListener onCancelListener) {
        // The listener is also stored here so the close icon can call it directly after
        // dismissing.
        super.setOnCancelListener(onCancelListener);
        mOnCancelListener = onCancelListener;
    }
}
