/*
 * Empty marker interface; PermissionApplyActivity passes a new anonymous instance of it to
 * showDialog.
 */
package com.bravadex.android.permission.process;

public interface PermissionDialogToken {
}
