/*
 * Abstract alert dialog that writes its subclass's getDialogType() into the host activity's
 * StatefulDialogTalent when shown, and resets it to -1 when dismissed.
 */
package com.norveza.dialog;

import android.content.Context;

import com.norveza.android.ui.dialog.SqAlertDialog;

public abstract class StatefulDialog extends SqAlertDialog {

    private StatefulDialogTalent mStatefulDialogTalent;

    public StatefulDialog(Context context) {
        super(context);

        init(context);
    }

    public StatefulDialog(Context context, int theme) {
        super(context, theme);

        init(context);
    }

    private void init(Context context) {
        // Looked up once at construction. When the context is not a BaseActivity it stays null,
        // and show and dismiss skip the talent.
        mStatefulDialogTalent = DialogTalentHelper.findTalent(context);
    }

    @Override
    public void show() {
        super.show();
        // 显示时禁止点击外部消失
        setCanceledOnTouchOutside(false);
        if (mStatefulDialogTalent != null) {
            mStatefulDialogTalent.setDialogType(getDialogType());
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (mStatefulDialogTalent != null) {
            // The reset is unconditional, so with two stateful dialogs open, dismissing either one
            // clears the type.
            mStatefulDialogTalent.resetDialogType();
        }
    }

    protected abstract int getDialogType();
}
