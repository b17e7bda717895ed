/*
 * Supplies StatefulDialogTalent as the Talent class whenever a ClassProvider is asked for its
 * target.
 */
package com.norveza.controller;

import com.bravadex.android.talent.Talent;
import com.norveza.controller.account.ClassProvider;
import com.norveza.dialog.StatefulDialogTalent;

public class DialogTalentProvider implements ClassProvider{

    @Override
    public Class<? extends Talent> getTargetClass() {
        return StatefulDialogTalent.class;
    }
}
