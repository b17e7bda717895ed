/*
 * Callback pair that a permission-denied dialog fires for its cancel and confirm buttons.
 */
package com.bravadex.android.talent.permission;

import android.content.DialogInterface;

public interface PermissionClickListener {

    void onCancel(DialogInterface dialog, int which);

    void onPositive(DialogInterface dialog, int which);
}
