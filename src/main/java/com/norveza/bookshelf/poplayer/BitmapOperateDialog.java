/*
 * Shows a ready-made bitmap as the whole body of an operation popup and turns a tap on it into a
 * jump. The bitmap is passed in at construction and bound when the base class asks for the content
 * view. A tap on the image sends a click tracking event and records a book source when the data
 * has a book ID. It then opens the jump URL if the network is up, dismisses the dialog, and
 * finally notifies any registered click listener.
 */
package com.norveza.bookshelf.poplayer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bravadex.android.utils.NetworkUtils;
import com.bravadex.android.utils.TimeUtils;
import com.norveza.account2.AccountUtil;
import com.norveza.analytics.TrackerManager;
import com.norveza.base.toast.ToastHelper;
import com.norveza.base.log2.BookSourceRecord;
import com.norveza.browser.BrowserActivity;
import com.norveza.browser.BrowserParams;
import com.norveza.controller.main.R;
import com.norveza.operate.dialog.BaseOperateDialog;
import com.norveza.operate.dialog.CommonDialogData;
import com.norveza.router.SchemeConfig;
import com.norveza.router.SqRouter;
import com.norveza.support.global.app.AppContextHolder;

/**
 * Desc：<p>单个弹窗-通知弹窗页面(bitmap展示)</p>
 */
public class BitmapOperateDialog extends BaseOperateDialog<CommonDialogData> implements View.OnClickListener {

    /**
     * 弹窗图片
     */
    protected Bitmap bitmap;
    /**
     * 弹窗界面ImageView
     */
    private ImageView imageView;

    public BitmapOperateDialog(Activity activity, CommonDialogData dialogData, Bitmap bitmap, String subDialogType4BI) {
        super(activity, dialogData, subDialogType4BI);
        // Held until onCreateContentView binds it to the image, so it must be set before the base
        // class builds the content.
        this.bitmap = bitmap;
    }

    @Override
    public View onCreateContentView(ViewGroup rootView) {
        // Inflates straight into rootView with no attach flag, so the returned view is rootView
        // itself, and the image view is found under it.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_dialog_common, rootView);
        imageView = view.findViewById(R.id.image);
        // The image is the only view wired to this listener, so a tap anywhere on the bitmap is
        // what starts the jump.
        imageView.setOnClickListener(this);
        imageView.setImageBitmap(bitmap);
        return view;
    }

    /**
     * 点击跳转
     */
    private void handleJumpClick() {
        TrackerManager.TrackerEvent event = new TrackerManager.CtrlEvent();
        event.setPageId("page_virtual_popup_wnd").
                setActionId("act_clk").
                putParam("act_id", getDialogData().getMId()).
                putParam("act_name", getDialogData().getMTitle()).
                putParam("act_type", String.valueOf(getDialogData().getMType())).
                putParam("jumpUrl", getDialogData().getJumpUrl()
        );
        // Tracking and source recording run before the URL is checked, so they are sent even when
        // the URL is empty or the device is offline.
        TrackerManager.getInstance().track(event);
        reportBookClick();
        String jumpUrl = getDialogData().getJumpUrl();

        if (jumpUrl != null && !TextUtils.isEmpty(jumpUrl)) {
            if (NetworkUtils.isNetworkConnected()) {
                // A link starting with "http" (which also covers "https") opens in the in-app
                // browser, titled with the dialog title. A link with the app's page prefix goes to
                // the router. Any other non-empty URL opens nothing, but the dialog still closes.
                if (jumpUrl.startsWith("http")) {
                    BrowserActivity.open(getContext(),
                            new BrowserParams(getDialogData().getMTitle(), getDialogData().getJumpUrl()));
                } else if (!TextUtils.isEmpty(jumpUrl) && jumpUrl.startsWith(SchemeConfig.pageUrlPrefix)) {
                    SqRouter.create().openUrl(jumpUrl);
                }
            } else {
                // When offline, only a short error toast appears and the jump is dropped; the
                // dismiss below still runs.
                ToastHelper.showShortToast(AppContextHolder.getApplication().getString(R.string.net_error_text1));
            }
        }
        // Runs on every path, including an empty URL, so a tap always closes the popup.
        dismiss();
    }

    /**
     * 上报推书来源
     */
    private void reportBookClick() {
        final String bookId = getDialogData().getMBookId();
        if (TextUtils.isEmpty(bookId)) {
            return;
        }

        // The key joins a fixed page-and-label prefix with the current time and is saved against
        // the current user and this book. With no book ID, the method returns early and nothing is
        // saved.
        final String key = "page_virtual_popup_wnd:推书弹窗:b::" + TimeUtils.getCurrentTime();
        BookSourceRecord.saveSource(AccountUtil.getCurrentUserId(), bookId, key);
    }

    @Override
    public void onClick(View v) {
        // The listener is called after handleJumpClick, so it runs after the jump has been started
        // and dismiss() has been called.
        if (v.getId() == R.id.image) {
            handleJumpClick();
            CommonDialogClickListener listener = getMCommonDialogClickListener();
            if (listener != null) {
                listener.onDialogShown();
            }
        }
    }

    @Override
    protected int getDialogType() {
        // Fixed type code that this popup style reports to the base class.
        return 1;
    }
}
