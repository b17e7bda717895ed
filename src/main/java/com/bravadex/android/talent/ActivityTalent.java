/*
 * Innermost link of the talent chain, built with no decorated talent, so forwarding stops here.
 * Each routed call goes to the container's super* helpers, which run the AppCompatActivity
 * implementation directly. Calling the container's own overrides instead would send the call back
 * into the chain and loop.
 */
package com.bravadex.android.talent;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

public class ActivityTalent extends Talent {
    private TalentContainerActivity mActivity;

    public ActivityTalent(TalentContainerActivity activity) {
        super(null);
        mActivity = activity;
    }

    /**
     * Overridden because the base version dereferences the decorated talent, which is null here.
     */
    @Override
    public Activity getActivity() {
        return mActivity;
    }

    @Override
    public void setContentView(View view) {
        mActivity.setSuperContentView(view);
    }

    @Override
    public void finish() {
        if (null != mActivity) {
            mActivity.superFinish();
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        if (null != mActivity) {
            mActivity.setSuperContentView(layoutResID);
        }
    }

    @Override
    public void onBackPressed() {
        if (null != mActivity) {
            mActivity.superBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (null != mActivity) {
            return mActivity.superKeyDown(keyCode, event);
        }
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (null != mActivity) {
            return mActivity.superKeyUp(keyCode, event);
        }
        return false;
    }
}
