/*
 * Static helpers that find the StatefulDialogTalent of a BaseActivity context and read, set or
 * reset its dialog type. Any other context has no talent: reads return -1 and writes do nothing.
 */
package com.norveza.dialog;

import android.content.Context;

import com.norveza.android.app.BaseActivity;

public class DialogTalentHelper {

    public static int getDialogType(Context context) {
        // -1 is also the talent's reset value, so callers cannot tell "no talent" from "no
        // stateful dialog shown".
        int dialogType = -1;

        StatefulDialogTalent statefulDialogTalent = findTalent(context);
        if (statefulDialogTalent != null) {
            dialogType = statefulDialogTalent.getDialogType();
        }

        return dialogType;
    }

    public static void setDialogType(Context context, int dialogType) {
        StatefulDialogTalent statefulDialogTalent = findTalent(context);
        if (statefulDialogTalent != null) {
            statefulDialogTalent.setDialogType(dialogType);
        }
    }

    public static void resetDialogType(Context context) {
        StatefulDialogTalent statefulDialogTalent = findTalent(context);
        if (statefulDialogTalent != null) {
            statefulDialogTalent.resetDialogType();
        }
    }

    /**
     * Package-private and used by StatefulDialog. Only a context that is itself a BaseActivity
     * matches, so a wrapping context yields null.
     */
    static StatefulDialogTalent findTalent(Context context) {
        StatefulDialogTalent statefulDialogTalent = null;

        if (context instanceof BaseActivity) {
            statefulDialogTalent = ((BaseActivity) context).getTalent(StatefulDialogTalent.class);
        }

        return statefulDialogTalent;
    }
}
