package com.norveza.android.ui.state;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravadex.android.talent.baseact.systembar.SystemBarTintManager;

/**
 * 以视图实现的页面状态，由{@link StateManager}或标签页、ViewPager等宿主驱动生命周期：
 * initialize → onCreate → realCreateView → onStateCreated → onResume / onPause → onDestroy。
 */
public abstract class State2 {
    /** 启动模式：栈中已有同类状态时，把它上面的状态出栈并复用它。 */
    public static final int LAUNCH_MODE_SINGLE_TASK = 2;

    StateResult mResult;
    StateResult mReceivedResults;

    private StateHost mHost;
    private Bundle mData;
    private Intent mIntent;
    private View mRootView;
    private boolean mCreated;
    private boolean mResumed;
    private boolean mDestroyed;
    private int mLaunchMode;

    public static class StateResult {
        public int requestCode;
        public int resultCode = Activity.RESULT_CANCELED;
        public Intent resultData;
    }

    /**
     * 只包着一个Context的宿主，用于不在StateManager里的状态（Fragment、ViewPager的页面）。
     */
    public static class BaseStateView implements StateHost {
        private final Context mHostContext;

        public BaseStateView(Context context) {
            mHostContext = context;
        }

        @Override
        public Context getHostContext() {
            return mHostContext;
        }

        @Override
        public Context getContext() {
            return mHostContext;
        }

        @Override
        public SystemBarTintManager getSystemBarTintManager() {
            return null;
        }

        @Override
        public StateManager getStateManager() {
            return null;
        }
    }

    public static View createViewIfNeed(State2 state, ViewGroup container, Context context) {
        return createViewIfNeed(state, container, new BaseStateView(context));
    }

    public static View createViewIfNeed(State2 state, ViewGroup container, StateHost host) {
        return createViewIfNeed(state, container, host, true);
    }

    /**
     * 状态还没有视图时，初始化它并走完创建流程；resume为true时再让它进入resumed。
     */
    public static View createViewIfNeed(State2 state, ViewGroup container, StateHost host, boolean resume) {
        if (state == null) {
            return null;
        }
        if (state.getRootView() == null) {
            if (state.getActivityContext() == null) {
                state.initialize(host, null);
            }
            if (!state.isCreated()) {
                state.onCreate(null, null);
            }
            state.realCreateView(container, null);
            state.onStateCreated(null);
        }
        if (resume && !state.isResumed()) {
            state.onResume();
        }
        return state.getRootView();
    }

    public void initialize(StateHost host, Bundle data) {
        mHost = host;
        mData = data;
        if (data != null) {
            mIntent = new Intent().putExtras(data);
        }
    }

    public boolean isInitialized() {
        return mHost != null;
    }

    public StateHost getActivityContext() {
        return mHost;
    }

    public Context getContext() {
        return mHost != null ? mHost.getContext() : null;
    }

    public Activity getActivity() {
        Context context = getContext();
        return context instanceof Activity ? (Activity) context : null;
    }

    public SystemBarTintManager getSystemBarTintManager() {
        return mHost != null ? mHost.getSystemBarTintManager() : null;
    }

    public StateManager getStateManager() {
        return mHost != null ? mHost.getStateManager() : null;
    }

    public Bundle getData() {
        return mData;
    }

    public Intent getIntent() {
        return mIntent;
    }

    public void setIntent(Intent intent) {
        mIntent = intent;
    }

    public int getLaunchMode() {
        return mLaunchMode;
    }

    public void setLaunchMode(int launchMode) {
        mLaunchMode = launchMode;
    }

    public void onCreate(Bundle data, Bundle savedInstanceState) {
        mCreated = true;
        mDestroyed = false;
    }

    /** 子类创建自己的根视图。 */
    protected abstract View createView(ViewGroup container, Bundle savedInstanceState);

    public View realCreateView(ViewGroup container, Bundle savedInstanceState) {
        mRootView = createView(container, savedInstanceState);
        return mRootView;
    }

    public void onStateCreated(Bundle savedInstanceState) {
    }

    public View getRootView() {
        return mRootView;
    }

    public LayoutInflater getLayoutInflater() {
        return LayoutInflater.from(getContext());
    }

    public void resume() {
        if (!mResumed) {
            onResume();
        }
    }

    public void pause() {
        if (mResumed) {
            onPause();
        }
    }

    public void onResume() {
        mResumed = true;
        StateResult received = mReceivedResults;
        if (received != null) {
            mReceivedResults = null;
            onStateResult(received.requestCode, received.resultCode, received.resultData);
        }
    }

    public void onPause() {
        mResumed = false;
    }

    public void onDestroy() {
        mResumed = false;
        mDestroyed = true;
        mCreated = false;
    }

    public boolean isCreated() {
        return mCreated;
    }

    public boolean isResumed() {
        return mResumed;
    }

    public boolean isDestroyed() {
        return mDestroyed;
    }

    public void onNewIntent(Intent intent) {
        mIntent = intent;
    }

    public void onStateResult(int requestCode, int resultCode, Intent data) {
    }

    /** startStateForResult启动的状态在结束前设置返回给下层状态的结果。 */
    public void setResult(int resultCode, Intent data) {
        if (mResult != null) {
            mResult.resultCode = resultCode;
            mResult.resultData = data;
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && getStateManager() != null) {
            return true;
        }
        return false;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && getStateManager() != null) {
            finish();
            return true;
        }
        return false;
    }

    public void startState(Class<? extends State2> klass, Bundle data) {
        getStateManager().startState(klass, data);
    }

    public void finish() {
        StateManager manager = getStateManager();
        if (manager != null) {
            manager.finishState2(this);
        }
    }
}
