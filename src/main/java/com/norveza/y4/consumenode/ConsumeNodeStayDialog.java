/*
 * Fetches a retention offer for the stored activity id on a worker thread, then on the UI thread
 * either shows it as a bottom dialog or finishes the host activity. requestStayInfo chains two
 * tasks. The worker step asks ConsumeNodeStayModel for an ApiResponse and passes it on through the
 * TaskResult, and the UI step unpacks the ConsumeNodeStayInfo stored under "data". showStayDialog
 * builds one of two dialog layouts depending on whether an image URL is present, and onActionClick
 * routes the button press by offer type before dismissing. mDialog is shared state that the
 * dismiss listener clears, so a new dialog is built only after the previous one has gone.
 */
package com.norveza.y4.consumenode;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.task.Task;
import com.bravadex.android.utils.task.TaskManager;
import com.bravadex.android.utils.task.TaskResult;
import com.norveza.account2.AccountUtil;
import com.norveza.android.ui.NetImageView;
import com.norveza.android.ui.dialog.SqAlertDialog;
import com.norveza.browser.BrowserActivity;
import com.norveza.browser.BrowserParams;
import com.norveza.common.AppPrefs;
import com.norveza.controller.main.R;
import com.norveza.response.ApiResponse;
import com.norveza.router.SqRouter;
import com.norveza.support.global.AppLog;
import com.norveza.support.global.app.AppContextHolder;

/**
 * 消费节点挽留
 */
public class ConsumeNodeStayDialog {

    private final String TAG = CommonUtils.addSqPrefix("ConsumeNodeStayDialog");
    /**
     * Created lazily for each request and set back to null by the UI step, so a later
     * requestStayInfo call builds a fresh manager.
     */
    private TaskManager mTaskManager;
    private Activity mActivity;
    private SqAlertDialog mDialog;
    /**
     * Built on the worker thread the first time it is needed and reused by later requests.
     */
    private ConsumeNodeStayModel stayModel;
    /**
     * Reassigned each time showStayDialog inflates a new content view; loadImage writes to
     * whichever view was inflated last.
     */
    private NetImageView coverImage;

    public ConsumeNodeStayDialog(Activity activity) {
        mActivity = activity;
    }

    public void requestStayInfo() {
        if (mTaskManager == null) {
            mTaskManager = new TaskManager(CommonUtils.addThreadPrefix("request_use_node_stay_info"));
        }
        // Captured before the tasks run so the worker step can log how long the network call took.
        final long startTime = System.currentTimeMillis();
        mTaskManager.addTask(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public TaskResult onExecute(TaskResult lastResult) {
                if (stayModel == null) {
                    stayModel = new ConsumeNodeStayModel();
                }

                // With no stored activity id no request is made, and lastResult is passed on
                // without a stored response.
                String actId = AppPrefs.getStayActId();
                if (!TextUtils.isEmpty(actId)) {
                    ApiResponse response = stayModel.fetchStayInfo(actId);
                    // A response is forwarded only when it carries an error code. That covers both
                    // the parsed server state and the code the model sets on network failure;
                    // success is judged later on the UI thread.
                    if (response != null && !TextUtils.isEmpty(response.getErrCode())) {
                        lastResult.setResults(new Object[]{response});
                        AppLog.error(TAG, "获取到的消费节点挽留数据=" + response.getErrCode() + ";联网用时=" + (System.currentTimeMillis() - startTime));
                    }
                }
                return lastResult;
            }
        }).addTask(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public TaskResult onExecute(TaskResult lastResult) {
                // Cleared first, so every path out of this step, including finishing the activity,
                // leaves the next request to create a new manager.
                mTaskManager = null;
                Object[] objects = lastResult.getResults();
                // Each failure case below (nothing forwarded, an unsuccessful response, no data)
                // finishes the host activity instead of showing anything.
                if (objects != null && objects.length > 0) {
                    ApiResponse response = (ApiResponse) lastResult.getResults()[0];
                    if (response != null && response.isSuccess()) {
                        ConsumeNodeStayInfo stayInfo = (ConsumeNodeStayInfo) response.getExtra("data");
                        if (stayInfo != null) {
                            showStayDialog(stayInfo);
                            // The offer is recorded for the current user only when the server's
                            // actId matches the stored one; the dialog is shown either way.
                            if (AppPrefs.getStayActId().equals(stayInfo.getActId())) {
                                // 记录当前用户已弹过该活动的挽留
                                AppPrefs.saveStayUserInfo(AccountUtil.getCurrentUserId(), String.valueOf(1), stayInfo.getActId());
                            }
                        } else {
                            finishActivity();
                        }
                    } else {
                        finishActivity();
                    }
                } else {
                    finishActivity();
                }
                return lastResult;
            }
        }).execute();
    }

    /**
     * 弹出挽留框
     *
     * @param info 挽留返回数据
     */
    private void showStayDialog(final ConsumeNodeStayInfo info) {
        // The view is inflated on every call, but only a newly built dialog uses it; a reshown
        // dialog keeps its old view.
        View contentView = View.inflate(mActivity, R.layout.consume_node_stay_dialog_view, null);
        coverImage = (NetImageView) contentView.findViewById(R.id.consume_node_stay_dialog_img);
        final TextView button = (TextView) contentView.findViewById(R.id.consume_node_stay_dialog_button);
        if (!TextUtils.isEmpty(info.getImgUrl())) {
            loadImage(info.getImgUrl());
        }
        if (!TextUtils.isEmpty(info.getButtonText())) {
            button.setText(info.getButtonText());
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onActionClick(info);
            }
        });
        // mDialog is non-null only while a dialog built earlier has not been dismissed; in that
        // case that dialog is shown again with its old content.
        if (mDialog == null) {
            // With an image, the custom content view supplies both picture and button and the
            // title bar is hidden. Without one, a titled dialog with message text and a positive
            // button is used instead.
            if (!TextUtils.isEmpty(info.getImgUrl())) {
                mDialog = new SqAlertDialog.Builder(mActivity)
                        .setTitleViewVisible(false)
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                mDialog = null;
                            }
                        })
                        .setContentView2(contentView)
                        .setLayoutStyle(2)
                        .setGravity(Gravity.BOTTOM)
                        .show2();
            } else {
                mDialog = new SqAlertDialog.Builder(mActivity)
                        .setTitleViewVisible(true)
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                mDialog = null;
                            }
                        })
                        .setPositiveButton(TextUtils.isEmpty(info.getButtonText()) ? AppContextHolder.getApplication().getString(R.string.ensure_known) : info.getButtonText(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int whichButton) {
                                onActionClick(info);
                            }
                        }).setDismissOnButtonClick(true)
                        .setTitle(info.getTitle())
                        .setMessage(getDialogContent(info))
                        .setGravity(Gravity.BOTTOM)
                        .show2();
            }
        } else {
            mDialog.show();
        }
    }

    /**
     * 按钮点击，跳转落地页或活动页
     *
     * @param info 数据
     */
    private void onActionClick(ConsumeNodeStayInfo info) {
        // Type 1 opens the button URL in the in-app browser, titled with the offer title, and only
        // when a URL is present. Type 6 passes the URL to the router without a check. Every other
        // type, including the ticket type 3 that never gets a button URL from parsing, only
        // dismisses.
        if (1 == info.getType()) {
            if (!TextUtils.isEmpty(info.getButtonUrl())) {
                BrowserParams browserParams = new BrowserParams(info.getTitle(), info.getButtonUrl());
                BrowserActivity.open(mActivity, browserParams);
            }
        } else if (6 == info.getType()) {
            SqRouter.createWithActivity(mActivity).openUrl(info.getButtonUrl());
        }
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    /**
     * 获取弹框内容
     *
     * @param info 数据
     * @return 文案
     */
    private String getDialogContent(ConsumeNodeStayInfo info) {
        // Server text wins. Otherwise the ticket count is formatted into the
        // consume_node_stay_content template; for example, a ticketNum of 3 fills the template's
        // placeholder with 3.
        if (!TextUtils.isEmpty(info.getContent())) {
            return info.getContent();
        }
        return String.format(AppContextHolder.getApplication().getString(R.string.consume_node_stay_content), info.getTicketNum());
    }

    private void loadImage(String url) {
        // Relies on showStayDialog having just assigned coverImage from the freshly inflated view.
        coverImage.setImageUrl(url);
    }

    private void finishActivity() {
        // Skips the call when no activity was given or it is already finishing, so repeated
        // failure paths do not finish it twice.
        if (mActivity != null && !mActivity.isFinishing()) {
            mActivity.finish();
        }
    }
}
