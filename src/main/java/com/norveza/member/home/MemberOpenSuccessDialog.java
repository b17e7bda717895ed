/*
 * Shows the dialog that follows a successful membership purchase, using a translucent no-title
 * theme. The MemberResult prompt replaces the layout's default message only when it is present.
 * The confirm button and the close button both simply dismiss the dialog.
 */
package com.norveza.member.home;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.norveza.android.ui.dialog.SqAlertDialog;
import com.norveza.member.bean.MemberResultInfo;
import com.norveza.payment.R;

public class MemberOpenSuccessDialog extends SqAlertDialog {

    private MemberResultInfo.MemberResult memberResult;

    public MemberOpenSuccessDialog(Context context, MemberResultInfo.MemberResult memberResult) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        // The cast requires the context to be an Activity. Any other Context throws
        // ClassCastException here.
        setOwnerActivity((Activity) context);
        this.memberResult = memberResult;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_monthlypay_dialog_success);

        TextView textView = findViewById(R.id.member_open_msg);
        // With a null result or an empty prompt, the layout's own text stays in place.
        if (memberResult != null && !TextUtils.isEmpty(memberResult.getPromptMsg())) {
            textView.setText(memberResult.getPromptMsg());
        }

        findViewById(R.id.monthlypay_success_btn).setOnClickListener(this::onConfirmClicked);
        findViewById(R.id.close).setOnClickListener(this::onCloseClicked);
    }

    private void onConfirmClicked(View view) {
        dismiss();
    }

    private void onCloseClicked(View view) {
        dismiss();
    }
}
