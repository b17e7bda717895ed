// Stand-in for the split-install helper of the dynamic feature loader (Qigsaw's Play Core API). No
// feature split is installed here, so there are no split resources to add to an activity's.
package com.google.android.play.core.splitinstall;

import android.content.Context;
import android.content.res.Resources;

public class SplitInstallHelper {

    public static void loadResources(Context context, Resources resources) {
    }
}
