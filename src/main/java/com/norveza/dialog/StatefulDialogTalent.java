/*
 * Talent holding one int dialog type for its host, where -1 means no stateful dialog is showing.
 */
package com.norveza.dialog;

import com.bravadex.android.talent.Talent;

public class StatefulDialogTalent extends Talent {

    private int dialogType = -1;

    public StatefulDialogTalent(Talent talent) {
        super(talent);
    }

    public void setDialogType(int dialogType) {
        this.dialogType = dialogType;
    }

    public void resetDialogType() {
        dialogType = -1;
    }

    public int getDialogType() {
        return dialogType;
    }
}
