/*
 * Shows a bottom-anchored operations dialog over a reader activity, built from a ReachConfig. It
 * shows nothing if the activity is finishing, a dialog type is already recorded for that activity,
 * or the config is null. The activity's dialog type is set before the dialog is built and reset on
 * dismiss, so a second call made while the dialog is up returns early. Button clicks dismiss the
 * dialog, go to the DialogEventListener, and are then logged and handled by action code. The show
 * event is forwarded and logged the same way.
 */
package com.norveza.reader.operate;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;

import com.bravadex.android.utils.NetworkUtils;
import com.norveza.account2.AccountUtil;
import com.norveza.android.ui.dialog.SqAlertDialog;
import com.norveza.analytics.TrackerIds;
import com.norveza.base.log2.BookSourceRecord;
import com.norveza.base.toast.ToastHelper;
import com.norveza.bookshelf.util2.BookShelfConfig;
import com.norveza.controller.main.R;
import com.norveza.dialog.DialogTalentHelper;
import com.norveza.reach.OperateReachEventType;
import com.norveza.reach.OperateReachManager;
import com.norveza.reach.OperateReachResPosType;
import com.norveza.reach.ReachConfig;
import com.norveza.reach.ReachLogJson.ReachTask;
import com.norveza.router.SqRouter;
import com.norveza.support.global.app.AppContextHolder;

/***
 * 运营事件弹窗
 */

public class ReaderOperateDialogManager {

    /**
     * Can be null; each forward checks it at event time, so a listener set after showReachDialog
     * still receives the show and click events.
     */
    private DialogEventListener listener;

    /**
     * Assigned by the builder chain at the end of showReachDialog, and dereferenced by the button
     * handler when a button is clicked, after the dialog is on screen.
     */
    private SqAlertDialog mDialog;

    public void showReachDialog(final Activity activity,final ReachConfig config) {
        if(activity.isFinishing()) {
            return;
        }
        // The activity must be non-null, because isFinishing is called on it first. Any positive
        // type blocks the dialog, including the type this method sets itself below.
        int dialogType = DialogTalentHelper.getDialogType(activity);
        if(dialogType>0) { //已有其他弹窗
            return;
        }
        if(config==null) {
            return;
        }
        final ReaderOperateReachDialogView dialogView = new ReaderOperateReachDialogView(activity);
        dialogView.setContent(config);
        dialogView.setOperateDialogViewListener(new DialogButtonListener() {
            @Override
            public void onButtonClick(String popAction,String popBtnLink) {
                // Dismissing first runs the dismiss listener, which resets the dialog type. The
                // listener is then told of the click before any action, such as finishing the
                // activity, takes place.
                mDialog.dismiss();
                if(listener!=null) {
                    listener.onPopupEvent(OperateReachEventType.READ_PAGE_POPUP_CLICK.getValue(), popAction,
                            popBtnLink, OperateReachResPosType.READ_PAGE.getValue(), config.getTaskInfo());
                }
                // Finishes the host activity, then records a quit click against the config's task.
                if(TextUtils.equals(popAction,"1")) { //关闭页面
                    activity.finish();
                    OperateReachManager.logPageClick(config.getTaskInfo(), "page_virtual_back_wnd",
                            TrackerIds.VIRTUAL_BACK_WND_PAGE,"quit_clk",
                            OperateReachResPosType.READ_PAGE.getValue());
                } else if(TextUtils.equals(popAction,"2")) { //点击阅读
                    // The link opens only when it is non-empty and the network is connected; with
                    // no network a toast appears instead. The read click is logged in every case.
                    if(!TextUtils.isEmpty(popBtnLink)) {
                        if (NetworkUtils.isNetworkConnected()) {
                            SqRouter.createWithActivity(activity).openUrl(popBtnLink);
                        } else {
                            ToastHelper.showShortToast(AppContextHolder.getApplication()
                                    .getString(R.string.net_error_text1));
                        }
                    }
                    OperateReachManager.logPageClick(config.getTaskInfo(), "page_virtual_back_wnd",
                            TrackerIds.VIRTUAL_BACK_WND_PAGE,"read_clk",
                            OperateReachResPosType.READ_PAGE.getValue());
                    // The book source is saved for the current user whenever the task action
                    // carries a resource id, even if the link was not opened.
                    ReachTask reachTask = config.getTaskInfo();
                    if(reachTask!=null) {
                        ReachTask.ReachTaskAction action = reachTask.getAction();
                        if(action!=null
                                && !TextUtils.isEmpty(action.getResourceId())) {
                            BookSourceRecord.saveSource(AccountUtil.getCurrentUserId(),
                                    action.getBookId(), action.getResourceId());
                        }
                    }
                } else if(TextUtils.equals(popAction,"3")) { //继续阅读
                    // Action 3 only logs a read click; the dialog was already dismissed above.
                    OperateReachManager.logPageClick(config.getTaskInfo(), "page_virtual_back_wnd",
                            TrackerIds.VIRTUAL_BACK_WND_PAGE,"read_clk",
                            OperateReachResPosType.READ_PAGE.getValue());
                } else if(TextUtils.equals(popAction,"4")) { //关闭
                    OperateReachManager.logPageClick(config.getTaskInfo(), "page_virtual_back_wnd",
                            TrackerIds.VIRTUAL_BACK_WND_PAGE,"close_clk",
                            OperateReachResPosType.READ_PAGE.getValue());
                }
            }
        });

        // Marks the slot before the dialog exists, so the check at the top of this method rejects
        // overlapping calls until onDismiss resets it.
        DialogTalentHelper.setDialogType(activity, BookShelfConfig.viewTypeTwo);

        // The dialog has no title and a transparent background, and touches outside it do not
        // cancel it, so the view's buttons are the intended way to close it.
        mDialog = new SqAlertDialog.Builder(activity).setGravity(Gravity.BOTTOM)
                .setTitleViewVisible(false).setContentView2(dialogView).setBackgroundDrawable(
                        new ColorDrawable(activity.getResources().getColor(
                                R.color.transparent))).setCanceledOnTouchOutside(false)
                .setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        if(listener!=null) {
                            listener.onPopupEvent(OperateReachEventType.READ_PAGE_POPUP_SHOW.getValue(),
                                    "","", OperateReachResPosType.READ_PAGE.getValue(), config.getTaskInfo());
                        }
                        // Records the exposure with a stay time of 0.
                        OperateReachManager.logStayTime(config.getTaskInfo(), 0, "page_virtual_back_wnd",
                                TrackerIds.VIRTUAL_BACK_WND_PAGE,"page_virtual_back_wnd_expo",
                                OperateReachResPosType.READ_PAGE.getValue());
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Runs on every dismissal, including the one made by the button handler,
                        // so the activity's dialog slot is freed.
                        DialogTalentHelper.resetDialogType(activity);
                    }
                }).show2();
    }

    /**
     * Can be called before or after showReachDialog, because the listener is read only when events
     * fire.
     */
    public void setOperateListener(DialogEventListener listener) {
        this.listener = listener;
    }

    /**
     * Implemented inside showReachDialog and passed to the dialog view, which reports the chosen
     * action code and its link.
     */
    public interface DialogButtonListener {
        void onButtonClick(String popAction,String popBtnLink);
    }

    /**
     * Receives the event type, the action code, the link, the resource position and the task, for
     * both show and click events.
     */
    public interface DialogEventListener {
        void onPopupEvent(String eventAction, String popAction,String popBtnLink, String resourcePosition, ReachTask reachTask);
    }
}
