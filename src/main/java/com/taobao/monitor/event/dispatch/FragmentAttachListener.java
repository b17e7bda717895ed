/*
 * A callback for a fragment attached within an activity, giving the tag and a timestamp.
 */
package com.taobao.monitor.event.dispatch;

import android.app.Activity;

import androidx.fragment.app.Fragment;

public  interface FragmentAttachListener {

    void onFragmentAttached(Activity activity,Fragment fragment, String tag, long timestamp);

}
