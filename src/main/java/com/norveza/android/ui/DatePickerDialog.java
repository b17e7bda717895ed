/*
 * Shows a bottom-anchored dialog holding a date picker and reports the picked date through a
 * listener. The Builder stores the listener and an initial date, makes a DatePickerDialog through
 * createDialog, and hands both to the dialog after the base show2 returns. onCreate inflates the
 * picker and two buttons: OK passes the picker's current year, month and date to the listener and
 * then dismisses, while Cancel only dismisses.
 */
package com.norveza.android.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.norveza.android.ui.dialog.SqAlertDialog;
import com.norveza.controller.ui.R;

/**
 * 时间选择对话框
 */
public class DatePickerDialog extends SqAlertDialog {

    /**
     * Called only from the OK button, never on Cancel, with whatever getCurYear, getCurMonth and
     * getCurDate return at that moment.
     */
    public static interface OnDateChangedListener {
        void onDateChanged(int year, int month, int day);
    }

    private SqDatePicker datePicker;
    private OnDateChangedListener listener;
    private TextView okButton;
    private TextView cancelButton;

    /**
     * Protected; within this file, instances come only from Builder.createDialog.
     */
    protected DatePickerDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_dialog_date_picker, null);
        datePicker = (SqDatePicker) view.findViewById(R.id.date_picker);
        okButton = (TextView) view.findViewById(R.id.ok);
        cancelButton = (TextView) view.findViewById(R.id.cancel);
        // The inflated layout becomes the builder's content; with no builder, the views are still
        // wired up but not attached.
        SqAlertDialog.Builder builder = getBuilder();
        if (builder != null) {
            builder.setContentView2(view);
        }
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDateChanged(datePicker.getCurYear(), datePicker.getCurMonth(), datePicker.getCurDate());
                }
                dismiss();
            }
        });
    }

    public void setOnDateChangedListener(OnDateChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing until onCreate has assigned datePicker, so calls made before the dialog is
     * created are dropped.
     */
    public void setDate(int year, int month, int day, int span) {
        if (datePicker != null) {
            datePicker.setRange(year, month, day, span);
        }
    }

    public static class Builder extends SqAlertDialog.Builder {
        private DatePickerDialog.OnDateChangedListener listener;
        private int year;
        private int month;
        private int day;
        private int weekday;

        public Builder(Context context) {
            super(context);
            setLayoutStyle(4);
            setGravity(Gravity.BOTTOM);
            setTitleViewVisible(false);
        }

        @Override
        protected SqAlertDialog createDialog(Context context) {
            return new DatePickerDialog(context);
        }

        @Override
        public SqAlertDialog show2() {

            // The cast relies on show2 returning the dialog that createDialog made.
            DatePickerDialog datePickerDialog = (DatePickerDialog) super.show2();
            datePickerDialog.setOnDateChangedListener(listener);
            // Listener and date are applied only after show2, so setDate can find the picker once
            // the dialog exists; the stored weekday value is what reaches setRange as its span.
            datePickerDialog.setDate(year, month, day, weekday);
            return datePickerDialog;
        }

        public Builder setOnDateChangedListener(OnDateChangedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setDate(int year, int month, int day, int weekday) {
            this.year = year;
            this.month = month;
            this.day = day;
            this.weekday = weekday;
            return this;
        }


    }

}
