package com.norveza.android.ui.pullrefresh;

/**
 * 刷新时状态显示布局接口,定义相关状态,以及每个状态下的显示
 * 
 */
public interface ILoadingLayout {
	/**
	 * 设置当前状态
	 */
	public abstract void setState(State state);
    
    /**
     * States a loading layout moves through. NONE means no state applies. LOADING is deprecated
     * and kept only so existing references still compile. Ordinals follow declaration order, so
     * inserting a state shifts every later value.
     */
    public enum State {
        /**
         * None of the states
         */
        NONE,

        /**
         * When the UI is in a state that the value that can be pulled is
         * calculated dynamically.
         */
        RESET,

        /**
         * When the UI is in a state where the user is moving the Loading Layout
         * by dragging the View, but has not pulled beyond the threshold yet.
         */
        PULL_TO_REFRESH,

        /**
         * When the UI is in a state where the user is moving the Loading Layout
         * by dragging the View, and has pulled beyond the threshold.
         */
        RELEASE_TO_REFRESH,

        /**
         * When the UI is currently refreshing, caused by a pull gesture.
         */
        REFRESHING,

        /**
         * Deprecated.
         */
        @Deprecated
        LOADING,

        /**
         * When there is no more data from refresh activity.
         */
        NO_MORE_DATA,
    }

	/**
	 * 设置pull refresh view,可以获取一些ScrollView属性
	 */
	public abstract void attachRefreshView(PullToRefreshBase pullRefreshView);

	/**
	 * 刚刚显示出现在屏幕中的刷新控件，调用该接口
	 * @param scale 出现的高度占控件高度的倍数
	 */
	public abstract void onPull(float scale);
	
	/**
	 * 控件被下拉过程中，调用该接口
	 * @param distance 控件被拉动的距离
	 * @param scale 出现的高度占控件高度的倍数
	 */
	public abstract void onPullProgress(float distance, float scale);
    
    /**
     * Implementations report their own content size; scale values passed to onPull and
     * onPullProgress are relative to the control's height.
     */
    public abstract int getContentSize();
    
    /**
     * 返回当前状态
     */
	public State getState();
}
