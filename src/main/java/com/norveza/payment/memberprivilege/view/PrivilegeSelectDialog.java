/*
 * Shows a dialog where the user picks a chapter count from 0 up to a cap, using a seek bar and two
 * step buttons, then reports the pick through PrivilegeSelectListener. The nested builder collects
 * the cap (privilegeNum), the earlier selection, the total and the listener, and copies them onto
 * the dialog in onDialogCreated; onCreate reads those fields to build the hint and size the seek
 * bar. selectedNum is the one value that the step buttons, the seek bar listener and the OK button
 * share. After the first layout pass, the floating count label is moved so it sits over the thumb.
 */
package com.norveza.payment.memberprivilege.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bravadex.android.utils.AndroidVersion;
import com.bravadex.android.utils.ClickUtils;
import com.bravadex.android.utils.CommonUtils;
import com.norveza.android.ui.DefineSeekBar;
import com.norveza.android.ui.dialog.SqAlertDialog;
import com.norveza.payment.R;
import com.norveza.payment.memberprivilege.PrivilegeSelectListener;
import com.norveza.payment.util.PaymentViewUtils;
import com.norveza.support.global.AppLog;

/**
 * 权益特权选择章节数
 */
public class PrivilegeSelectDialog extends SqAlertDialog implements View.OnClickListener {

    public static final String TAG = CommonUtils.addSqPrefix("PrivilegeSelectDialog");

    private TextView currentText;     //当前选中的章节数
    private TextView hintText;       //能买最多章节数 或者全部章节数
    private DefineSeekBar seekBar;
    private ImageView leftButton;
    private ImageView rightButton;
    private View okView;
    /**
     * Horizontal offset in pixels added to the label's left margin; set from 4dp in onCreate.
     */
    private int mMargin;

    /**
     * -1 means not set yet; onCreate always overwrites selectedNum, and it lowers privilegeNum
     * when that exceeds totalNum.
     */
    private int selectedNum = -1;
    private int privilegeNum = -1;
    /**
     * Earlier count passed in by the builder; 0 or less means there is none, so the seek bar
     * starts at the cap.
     */
    private int mSelectedVipChapterCount = 0;
    private int totalNum = -1;

    private PrivilegeSelectListener privilegeListener;

    /**
     * Instances are made by PrivilegeSelectDialogBuilder.createDialog, and onDialogCreated fills
     * in their fields.
     */
    protected PrivilegeSelectDialog(final Context context) {
        super(context);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.view_privilege_select_dialog);
        seekBar = (DefineSeekBar) findViewById(R.id.weal_seekbar_privilege);
        hintText = (TextView) findViewById(R.id.privilege_count_hint);
        // The hint is built before the cap is clamped, so it uses the unclamped privilegeNum; when
        // privilegeNum is 1 only the total goes into the text.
        if (privilegeNum == 1) {
            hintText.setText(PaymentViewUtils.highlightDigits(getContext().getString(
                    R.string.privilege_dialog_hint, totalNum)));
        } else {
            hintText.setText(PaymentViewUtils.highlightDigits(getContext().getString(R.string.privilege_but_after_x_chapter,
                    privilegeNum, totalNum)));
        }

        // Caps the seek bar at the total, e.g. privilegeNum 50 with totalNum 30 gives a maximum of
        // 30.
        if (privilegeNum > totalNum) {
            privilegeNum = totalNum;
        }
        seekBar.setMax(privilegeNum);

        // Starts at the previous count, capped at the maximum, when it is positive, otherwise at
        // the maximum.
        if (mSelectedVipChapterCount > 0) {
            // E.g. with a cap of 30, an earlier count of 12 starts at 12 and an earlier count of
            // 40 starts at 30.
            selectedNum = Math.min(mSelectedVipChapterCount, privilegeNum);
        } else {
            selectedNum = privilegeNum;
        }
        currentText = (TextView) findViewById(R.id.tv_weal_current_privilege);
        leftButton = (ImageView) findViewById(R.id.tv_weal_left_privilege);
        rightButton = (ImageView) findViewById(R.id.tv_weal_right_privilege);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        okView = findViewById(R.id.ok_tv_privilege);
        okView.setOnClickListener(this);

        // 4dp converted to pixels for the current screen density.
        mMargin = CommonUtils.dip2px(getContext(), 4);

        // Has to run after currentText is found, because initSeekBar writes to the label.
        initSeekBar(selectedNum);
    }

    @Override
    public void onClick(View v) {
        // Reports selectedNum, as last set by the seek bar or a step button, then closes. Like
        // both step buttons, it acts only when ClickUtils.isFastClick() returns true.
        if (R.id.ok_tv_privilege == v.getId()) {
            if (ClickUtils.isFastClick()) {
                privilegeListener.onPrivilegeCountChanged(selectedNum);
                dismiss();
            }
        } else if (R.id.tv_weal_left_privilege == v.getId()) {
            if (ClickUtils.isFastClick()) {
                final int startNum = seekBar.getProgress();
                // Steps down by one and never goes below 0.
                if (startNum >= 1) {
                    selectNum(startNum - 1);
                }
            }
        } else if (R.id.tv_weal_right_privilege == v.getId()) {
            if (ClickUtils.isFastClick()) {
                final int startNum = seekBar.getProgress();
                // Steps up by one and never goes above the cap.
                if (startNum < privilegeNum) {
                    selectNum(startNum + 1);
                }
            }
        }
    }

    /**
     * Sets the seek bar, the label and selectedNum together; once the seek bar listener is bound,
     * setProgress also notifies it, and it writes the same values.
     */
    private void selectNum(int startNum) {
        seekBar.setProgress(startNum);
        currentText.setText(String.valueOf(startNum));
        selectedNum = startNum;
    }

    private void initSeekBar(int startNum) {
        // The initial progress is set before any listener is bound, so it does not pass through
        // onProgressChanged; the label text is set directly at the end of this method instead.
        seekBar.setProgress(startNum);
        // The thumb bounds are only known after layout, so positioning the label and binding the
        // listener wait for the first global layout; the callback removes itself, so this runs
        // once.
        seekBar.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        updateCurrentTextPosition();
                        bindSeekBarListener();
                        seekBar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                });
        // Reads the progress back instead of using startNum, so a value the seek bar clamped to
        // its range is shown clamped.
        currentText.setText(String.valueOf(seekBar.getProgress()));
    }

    /**
     * On every progress change, whether from touch or from setProgress, the label moves, its text
     * updates and the value is stored in selectedNum.
     */
    private void bindSeekBarListener() {
        if (currentText != null && seekBar != null) {
            seekBar.setOnSeekBarChangeListener(
                    new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            updateCurrentTextPosition();
                            currentText.setText(String.valueOf(progress));
                            selectedNum = progress;
                            AppLog.debug(TAG, " mSelectNum = " + selectedNum);

                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {

                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {

                        }
                    });
        }
    }

    /**
     * Centres the label over the thumb: left margin = thumb centre x − half the label width +
     * mMargin. E.g. a thumb centre of 200px, a label width of 40px and mMargin of 12px give 192px.
     */
    private void updateCurrentTextPosition() {
        if (currentText != null && seekBar != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) currentText
                    .getLayoutParams();
            int left = 0;
            // SeekBar.getThumb() exists from API 16; on older versions only mMargin is applied.
            if (AndroidVersion.isSdkAtLeast16()) {
                left += seekBar.getThumb().getBounds().centerX() - currentText.getWidth() / 2;
            }
            left += mMargin;
            params.leftMargin = left;
            currentText.setLayoutParams(params);

            // Shows a hidden label 10 ms after its new margin is set.
            if (currentText.getVisibility() != View.VISIBLE) {
                currentText.postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                currentText.setVisibility(View.VISIBLE);
                            }
                        },
                        10
                );
            }
        }
    }

    /**
     * Holds the dialog's parameters until onDialogCreated copies them onto the new dialog; if
     * setPrivilegeParams is never called, privilegeNum stays -1, totalNum stays 0 and the listener
     * stays null.
     */
    public static class PrivilegeSelectDialogBuilder
            extends SqAlertDialog.Builder {
        private int privilegeNum = -1;
        private int mSelectedVipChapterCount = 0;
        private int totalNum;
        private PrivilegeSelectListener privilegeListener;

        public PrivilegeSelectDialogBuilder(final Context context) {
            super(context);
        }

        /**
         * initialSelectedNum becomes the dialog's mSelectedVipChapterCount. Returns this builder
         * so calls can be chained.
         */
        public PrivilegeSelectDialogBuilder setPrivilegeParams(final int privilegeNum,
                                                               final int initialSelectedNum,
                                                               final int totalNum,
                                                               final PrivilegeSelectListener privilegeListener) {
            this.privilegeNum = privilegeNum;
            this.mSelectedVipChapterCount = initialSelectedNum;
            AppLog.debug(TAG, " mPrivilegeNum = " + this.privilegeNum);
            this.totalNum = totalNum;
            this.privilegeListener = privilegeListener;
            return this;
        }

        @Override
        protected SqAlertDialog createDialog(final Context context) {
            return new PrivilegeSelectDialog(context);
        }

        @Override
        protected void onDialogCreated(final SqAlertDialog dialog) {
            // The cast assumes the dialog came from createDialog above, which always returns a
            // PrivilegeSelectDialog.
            PrivilegeSelectDialog alertDialog = (PrivilegeSelectDialog) dialog;
            alertDialog.privilegeNum = privilegeNum;
            alertDialog.mSelectedVipChapterCount = mSelectedVipChapterCount;
            alertDialog.totalNum = totalNum;
            alertDialog.privilegeListener = privilegeListener;
        }
    }

}
