/*
 * Keeps ActivityStackManager in step with an activity's life: the activity is added on create and
 * removed on destroy. This gives SlideBackUtils a previous activity to look up.
 */
package com.bravadex.android.talent.slideback.activitystack;

import android.os.Bundle;

import com.bravadex.android.talent.Talent;

/**
 * Activity栈管理类
 *
 * @see Talent
 */
public class ActivityStackTalent extends Talent {

    public ActivityStackTalent(Talent t) {
        super(t);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStackManager.addToStack(getActivity());
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        ActivityStackManager.removeFromStack(getActivity());
    }
}
