/*
 * Callback receiving the tapped platform together with a boolean hasInstall flag.
 */
package com.bravadex.android.share.a;

import com.bravadex.android.share.PlatformConfig;

public interface PlatformClickListener {

    void onClick(PlatformConfig.PLATFORM platform, boolean hasInstall);
}
