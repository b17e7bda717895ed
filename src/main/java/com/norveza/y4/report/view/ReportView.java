/*
 * Implements the report panel as a bottom dialog that holds a grid of single-choice report-type
 * checkboxes and a free-text field. show() rebuilds the type list from ReaderErrorMessages, binds
 * it to the grid and opens the dialog. The positive button calls report(), which checks the
 * selection and the network, closes the dialog, and submits on a worker thread before showing a
 * toast on the UI thread. setContentInfo must be called before a report is submitted, because
 * report() fills the stored ReportInfo directly.
 */
package com.norveza.y4.report.view;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.bravadex.android.utils.task.Task;
import com.bravadex.android.utils.task.TaskManager;
import com.bravadex.android.utils.task.TaskResult;
import com.norveza.analytics.TrackerManager;
import com.norveza.android.ui.WrapContentGridView;
import com.norveza.android.ui.dialog.SqAlertDialog;
import com.norveza.base.toast.ToastHelper;
import com.norveza.controller.network.data.Result;
import com.norveza.support.global.AppLog;
import com.norveza.support.global.app.AppContextHolder;
import com.norveza.y4.R;
import com.norveza.y4.common.contants.ReaderErrorMessages;
import com.norveza.y4.common.file.ReaderUtils;
import com.norveza.y4.report.ReportPanel;
import com.norveza.y4.report.data.ReportInfo;
import com.norveza.y4.report.data.ReportTypeItem;
import com.norveza.y4.report.model.ReportSender;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReportView implements ReportPanel {

    private WrapContentGridView mCheckBoxGridView;
    private EditText mEditText;
    private Context mContext;
    private ReportTypeAdapter mReportAdapter;

    /**
     * Default texts are read from application resources at construction. The setters below replace
     * them, and show() reads the current values each time it builds a dialog.
     */
    private String mTitle = AppContextHolder.getApplication().getResources().getString(R.string.report_title);
    private String mHintText = AppContextHolder.getApplication().getResources().getString(R.string.report_edit_hint);
    private String mContent;
    private String mButtonText = AppContextHolder.getApplication().getResources().getString(R.string.report_positive_button);

    private ReportInfo mReportContentInfo;
    /**
     * Passed to the dialog builder only in show(), so setDialogFullScreen must be called before
     * show() to take effect.
     */
    private boolean mDialogFullScreen = false;
    private SqAlertDialog mSqAlertDialog;

    private static final String TAG = "ReportView";

    /**
     * Fraction of the screen height used as the dialog's maximum height while the keyboard is
     * hidden.
     */
    private static final double PERCENT = 0.8;
    private static final String NORVEZA_TYPE = "书旗报错类型：";
    private static final String SHENMA_TYPE = "神马报错类型：";

    private View contentView;

    public ReportView(Context context) {
        mContext = context;
        mReportAdapter = new ReportTypeAdapter(mContext);
        // Inflated once and reused by each dialog that show() builds, so text typed earlier
        // survives unless a successful submit clears it.
        contentView = View.inflate(mContext, R.layout.y4_view_report, null);
        mCheckBoxGridView = (WrapContentGridView) contentView.findViewById(R.id.gridView);
        mEditText = (EditText) contentView.findViewById(R.id.editText);
        mCheckBoxGridView.setOverScrollMode(WrapContentGridView.OVER_SCROLL_NEVER);
        mEditText.setOnFocusChangeListener(new EditFocusListener());
        mEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Asks ancestors not to intercept touches that start in the text field, so those
                // touches reach the field; returning false lets the EditText handle the event
                // normally.
                view.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
    }

    @Override
    public void setContentInfo(String bookId, String userId, String bookName, String chapterId,
                               String chapterName, String authorName, int platform) {
        // A new ReportInfo replaces any earlier one; report() adds the content and type later.
        ReportInfo reportInfo = new ReportInfo();
        reportInfo.setBookId(bookId);              //书id
        reportInfo.setUserId(userId);              //用户id
        reportInfo.setBookName(bookName);           //书名
        reportInfo.setChapterId(chapterId);
        reportInfo.setChapterName(chapterName);
        reportInfo.setAuthorName(authorName);
        reportInfo.setPlatform(platform);

        mReportContentInfo = reportInfo;
    }


    protected void report() {
        // The steps run in order: content, selected type, guard checks, then submission. The
        // guards return before dismiss() and the dialog stays open on button clicks, so a missing
        // choice or a lost network leaves the dialog open with the user's input.
        mContent = getContent();
        // Empty text is replaced by a default resource string, so the report never sends an empty
        // description.
        if (TextUtils.isEmpty(mContent)) {
            mContent = AppContextHolder.getApplication().getResources().getString(R.string.report_content_null);
        }
        AppLog.info(TAG, mContent);

        // 0 means no selection, so a checked type whose code is 0 is treated the same way. Only
        // the first checked item counts.
        int errorCode = 0;
        List<ReportTypeItem> errorCodes = getReportTypeDataInfos();
        if (errorCodes != null) {
            for (ReportTypeItem typeItem : errorCodes) {
                if (typeItem.isChecked()) {
                    errorCode = typeItem.getTypeCode();
                    break;
                }
            }
        }
        if (errorCode == 0) {
            showToast(AppContextHolder.getApplication().getResources().getString(R.string.report_choose_null));
            return;
        } else if (!ReaderUtils.isNetworkConnected(mContext)) {
            showToast(mContext.getString(R.string.net_error));
            return;
        }
        dismiss();
        // mReportContentInfo must already have been set by setContentInfo, since it is used here
        // without a null check.
        mReportContentInfo.setContent(mContent);
        mReportContentInfo.setType(errorCode);
        AppLog.info(TAG, mReportContentInfo.toString());
        TaskManager reportTask = new TaskManager("report task");
        // The first task submits off the UI thread and passes its Result as results[0]; the second
        // runs on the UI thread and reads it back.
        reportTask.addTask(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public TaskResult onExecute(TaskResult taskResult) {
                taskResult.setResults(new Object[]{ReportSender.submitReport(mReportContentInfo)});
                return taskResult;
            }
        }).addTask(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public TaskResult onExecute(TaskResult taskResult) {
                Object[] data = taskResult.getResults();
                Result result = (Result) data[0];
                AppLog.info(TAG, result == null ? "null" : String.valueOf(result.getCode()));
                // Success clears the text, so the reused content view opens empty next time.
                // Otherwise the server's message is shown if there is one, and a fixed fallback
                // covers a null Result or an empty message.
                if (result != null && result.getCode() == 200) {
                    mEditText.setText("");
                    showToast(AppContextHolder.getApplication().getResources().getString(R.string.report_success));
                } else if (result != null && !TextUtils.isEmpty(result.getMsg())) {
                    showToast(result.getMsg());
                } else {
                    showToast("提交失败");
                }
                return taskResult;

            }
        }).execute();
    }

    @Override
    public void show() {
        // A fresh list with every item unchecked is built on each show, so earlier selections are
        // dropped; its order follows the map's iteration order.
        mReportAdapter.setReportTypes(getCheckboxDataList());
        mCheckBoxGridView.setAdapter(mReportAdapter);
        mEditText.setHint(mHintText);
        // setDismissOnButtonClick(false) keeps the dialog open when the positive button is
        // pressed; report() closes it only after its checks pass.
        mSqAlertDialog = new SqAlertDialog.Builder(mContext)
                .setLayoutStyle(4)
                .setTitle(mTitle)
                .setDismissOnButtonClick(false)
                .setCloseButtonVisible(false)
                .setContentView2(contentView)
                .setGravity(Gravity.BOTTOM)
                .setDialogFullScreen(mDialogFullScreen)
                .setPositiveButton(mButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        report();

                        // The click is tracked after every press, whether or not report() passed
                        // its checks.
                        TrackerManager.CtrlEvent event = new TrackerManager.CtrlEvent();
                        event.setPageId("page_read")
                                .setActionId("feedback_cl_submit")
                                .prepare();
                        TrackerManager.getInstance().track(event);
                    }
                })
                .setKeyboardPopupListener(new SqAlertDialog.KeyboardPopupListener() {
                    @Override
                    public void onKeyboardPopup(SqAlertDialog dialog, boolean keyboardPopup) {
                        SqAlertDialog.Builder builder = dialog.getBuilder();
                        // While the keyboard is up, the dialog may grow to full height; otherwise
                        // it is capped at PERCENT of the screen height, so a 2000 px screen gives
                        // 1600 px.
                        if (keyboardPopup) {
                            builder.setMaxDialogHeight(WindowManager.LayoutParams.MATCH_PARENT);
                        } else {
                            builder.setMaxDialogHeight((int) (ReaderUtils.getScreenHeight(AppContextHolder.getApplication()) * PERCENT));
                        }
                    }
                })
                .show2();
    }

    public void dismiss() {
        // Does nothing before the first show() or once the dialog is already closed.
        if (mSqAlertDialog != null && mSqAlertDialog.isShowing()) {
            mSqAlertDialog.dismiss();
        }
    }

    protected void showToast(String message) {
        ToastHelper.showShortToast(message);
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setHintText(String hintText) {
        mHintText = hintText;
    }

    public void setButtonText(String buttonText) {
        mButtonText = buttonText;
    }


    public void setDialogFullScreen(boolean dialogFullScreen) {
        mDialogFullScreen = dialogFullScreen;
    }

    protected String getContent() {
        if (mEditText != null) {
            // Returns the raw field text, which may be empty; report() applies the default in that
            // case.
            return mEditText.getText().toString();
        } else {
            return AppContextHolder.getApplication().getResources().getString(R.string.report_content_null);
        }
    }

    protected List<ReportTypeItem> getCheckboxDataList() {
        List<ReportTypeItem> reportTypeDataInfos = new ArrayList<ReportTypeItem>();
        // Each map entry becomes one item, with the key as the type code and the value as the
        // label.
        for (Map.Entry<Integer, String> entry : ReaderErrorMessages.errorCodeMessages.entrySet()) {
            ReportTypeItem typeItem = new ReportTypeItem();
            typeItem.setTypeName(entry.getValue());
            typeItem.setTypeCode(entry.getKey());
            typeItem.setChecked(false);
            reportTypeDataInfos.add(typeItem);
        }
        return reportTypeDataInfos;
    }

    private List<ReportTypeItem> getReportTypeDataInfos() {
        if (mReportAdapter != null) {
            // Returns the adapter's live list, so the checked flags set by the checkboxes are
            // visible to report().
            return mReportAdapter.getReportTypes();
        } else {
            return null;
        }
    }

    /**
     * Adapter for the report-type grid; it keeps at most one item checked by updating the model
     * and then redrawing.
     */
    static class ReportTypeAdapter extends BaseAdapter {
        private List<ReportTypeItem> reportTypes = new ArrayList<ReportTypeItem>();
        private Context context;
        private LayoutInflater mInflater;

        public ReportTypeAdapter(Context context) {
            this.context = context;
            this.mInflater = LayoutInflater.from(context);
        }


        @Override
        public int getCount() {
            return reportTypes.size();
        }

        @Override
        public Object getItem(int position) {
            return reportTypes != null ? reportTypes.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ItemHolder holder;
            final ReportTypeItem item;
            // Rows are recycled: a new row gets an ItemHolder stored in its tag, and a reused row
            // reads that holder back.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.y4_item_report_checkbox, null);
                holder = new ItemHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }
            item = reportTypes.get(position);
            holder.mCheckBox.setText(item.getTypeName());
            // The listener is replaced before setChecked below, so that call reaches this row's
            // listener. That listener sees the model already equal to the box and does nothing,
            // instead of the previous row's listener changing another item.
            holder.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Checking an unchecked item unchecks all others and redraws, which gives a
                    // single choice. Unchecking clears only this item. When the model and the box
                    // already agree nothing happens, which keeps the redraw from looping.
                    if (!item.isChecked() && buttonView.isChecked()) {
                        item.setChecked(true);
                        uncheckOthers(position);
                        notifyDataSetChanged();
                    } else if (item.isChecked() && !buttonView.isChecked()) {
                        item.setChecked(false);
                        notifyDataSetChanged();
                    }
                }
            });
            holder.mCheckBox.setChecked(item.isChecked());
            return convertView;
        }


        public List<ReportTypeItem> getReportTypes() {
            return reportTypes;
        }

        public void setReportTypes(List<ReportTypeItem> reportTypes) {
            this.reportTypes = reportTypes;
        }

        /**
         * Clears every item except the selected one; the caller has already set that one.
         */
        private void uncheckOthers(int selectPosition) {
            int count = reportTypes.size();
            for (int index = 0; index < count; index++) {
                if (index != selectPosition) {
                    reportTypes.get(index).setChecked(false);
                }
            }
        }
    }

    static class ItemHolder {
        private CheckBox mCheckBox;

        ItemHolder(View convertView) {
            mCheckBox = (CheckBox) convertView.findViewById(R.id.checkBoxGridViewItem);
        }
    }

    /**
     * Hides the hint while the field has focus and restores it afterwards. Gaining focus saves the
     * hint in the view's tag and losing focus reads it back, so this relies on focus being gained
     * before it is lost.
     */
    static class EditFocusListener implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            EditText editText = (EditText) view;
            if (!hasFocus) {
                editText.setHint(editText.getTag().toString());
            } else {
                editText.setTag(editText.getHint().toString());
                editText.setHint("");
            }
        }
    }
}
