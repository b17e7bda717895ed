/*
 * Shows a bookshelf notice popup with a close icon and a button that opens a web page taken from
 * app config under the key "codeChange" in BrowserActivity. show tracks an exposure event, and the
 * button tracks a click before closing. Every dismiss also calls
 * DialogTalentHelper.resetDialogType for the owning activity.
 */
package com.norveza.bookshelf.poplayer;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norveza.analytics.TrackerIds;
import com.norveza.analytics.TrackerManager;
import com.norveza.browser.BrowserActivity;
import com.norveza.browser.BrowserParams;
import com.norveza.controller.main.R;
import com.norveza.dialog.DialogTalentHelper;
import com.norveza.dialog.StatefulDialog;
import com.norveza.support.appconfig.AppConfigManager;

public class NoticeDialog extends StatefulDialog {

    private ViewGroup contentRoot;

    private View dialogBody;

    private ImageView closeButton;

    /**
     * Kept so dismiss can reset the dialog type for this activity and the link can launch the
     * browser from it.
     */
    protected Activity activity;

    public NoticeDialog(Activity context) {
        super(context);
        activity = context;
    }

    @Override
    public void show() {
        super.show();
        com.norveza.analytics.TrackerManager.TrackerEvent trackerEvent = new com.norveza.analytics.TrackerManager.ExposeEvent();
        trackerEvent.setPageId("page_book_shelf").setSpmCnt(TrackerIds.SPM_12850646).setSpm(TrackerIds.SPM_12850646 + ".popup_wnd.0")
                .setActionId("page_book_shelf_popup_wnd_expo").prepare().putParam("act_id", "")
                .putParam("act_name", getContext().getString(R.string.taobao_notice_dialog_title));
        TrackerManager.getInstance().track(trackerEvent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.view_dialog_reetcode);
        // Tapping outside the dialog closes it like the close icon does.
        setCanceledOnTouchOutside(true);

        initView();

    }

    private void initView() {

        contentRoot = (ViewGroup) findViewById(R.id.rl_notice_dialog_root);
        dialogBody = (View) findViewById(R.id.notice_dialog_lin);
        closeButton = (ImageView) findViewById(R.id.notice_dialog_close);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        findViewById(R.id.notice_dialog_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNoticeLink();
            }
        });
    }

    /**
     * The close icon and the link button both end here, so the activity's dialog type is reset
     * after either one.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        DialogTalentHelper.resetDialogType(activity);
    }

    /**
     * Starts the browser first, then records the click with the same page and spm ids as the
     * exposure event in show, and closes the dialog last, which also resets the dialog type.
     */
    private void openNoticeLink() {
        BrowserActivity.open(activity, new BrowserParams(
                "", AppConfigManager.getWebUrl("codeChange")
        ));

        com.norveza.analytics.TrackerManager.TrackerEvent trackerEvent = new com.norveza.analytics.TrackerManager.CtrlEvent();
        trackerEvent.setPageId("page_book_shelf").setSpmCnt(TrackerIds.SPM_12850646).setSpm(TrackerIds.SPM_12850646 + ".popup_wnd.0")
                .setActionId("popup_wnd_clk").prepare().putParam("act_id", "")
                .putParam("act_name", getContext().getString(R.string.taobao_notice_dialog_title));
        TrackerManager.getInstance().track(trackerEvent);
        dismiss();
    }

    @Override
    protected int getDialogType() {
        return 16;
    }
}
