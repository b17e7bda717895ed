/*
 * Activity whose content is a single FrameLayout root handed to a StateManager, which this class
 * then drives: resume on start, pause on stop, destroy before the activity's own teardown, with
 * key events and activity results forwarded to it.
 */
package com.norveza.android.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.bravadex.android.talent.baseact.systembar.SystemBarTintManager;
import com.norveza.android.ui.state.StateContainer;
import com.norveza.android.ui.state.StateManager;
import com.norveza.controller.ui.R;

/**
 * 由状态管理器{@link StateManager}管理页面状态的Activity。
 */
public class StateBaseActivity extends BaseActivity implements StateContainer {

    private StateManager stateManager;

    private FrameLayout rootView = null;

    private boolean useSystemBarTint = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = new FrameLayout(this);
        rootView.setId(R.id.state_root_view);
        SystemBarTintManager tintManager = null;
        // useSystemBarTint is false and nothing here changes it, so the StateManager receives a
        // null tint manager.
        if (useSystemBarTint) {
            tintManager = getSystemBarTintManager();
        }
        stateManager = new StateManager(this, this, tintManager);
        setContentView(rootView);
    }

    @Override
    public FrameLayout getStateRootView() {
        return rootView;
    }

    @Override
    public void onStop() {
        super.onStop();
        stateManager.pause();
    }

    @Override
    public void onStart() {
        super.onStart();
        stateManager.resume();
    }

    @Override
    public void onDestroy() {
        // The state manager is torn down before the activity's own onDestroy runs.
        stateManager.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The StateManager sees each key first; only keys it does not consume reach the default
        // Activity handling.
        boolean res = stateManager.dispatchKeyDown(keyCode, event);
        if (res) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean res = stateManager.dispatchKeyUp(keyCode, event);
        if (res) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded after the base handling has run.
        stateManager.activityResult(requestCode, resultCode, data);
    }

}
