package com.norveza.launch;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost and TabSpec shadows keep the tabs to themselves and put each indicator
 * straight into the host, outside its TabWidget, so that a tap on a tab changes nothing. These shadows
 * implement nothing: the framework's TabHost runs as on a device. Named in robolectric.properties.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
