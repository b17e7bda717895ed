/*
 * Told by requestProtectModePermission whether the overlay permission is already held or still has
 * to be granted.
 */
package com.bravadex.android.pm;

public interface ProtectModeCallback {

    void onNoPermission();

    void onPermissionGranted();

}
