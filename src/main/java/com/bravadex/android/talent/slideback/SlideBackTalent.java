/*
 * Adds swipe-to-go-back to a Talent's activity by routing lifecycle and content-view calls to a
 * lazily created SlideBackDelegate. onCreate hands the activity and saved state to the delegate.
 * setContentView passes the given view through the delegate's wrapper before handing it to the
 * superclass. onDestroy lets the delegate let go of the activity. Enabling is tied to the
 * delegate's slideable flag, and both setContentView and onResume switch that flag off whenever
 * SlideBackUtils reports the previous activity as blacklisted.
 */
package com.bravadex.android.talent.slideback;

import android.os.Bundle;
import android.view.View;

import com.bravadex.android.slide.SlideBackDelegate;
import com.bravadex.android.slide.SlidePanelListener;
import com.bravadex.android.talent.Talent;

/**
 * 滑动返回关键能力组件
 */
public class SlideBackTalent extends Talent implements SlidePanelListener {

    private static final String TAG = "SlideBackTalent";

    public static boolean DEBUG = false;

    private SlideBackDelegate mSlideBackActivityDelegate;

    /**
     * When true, finish() does not reach the superclass, so the activity stays open.
     */
    private boolean mInterceptFinish = false;

    public SlideBackTalent(Talent t) {
        super(t);
    }

    @Override
    public void setEnable(boolean isEnable) {
        super.setEnable(isEnable);
        // The Talent flag and the delegate's slideable flag are set together, but isEnable reads
        // back only the delegate's flag.
        setSlideable(isEnable);
    }

    @Override
    public boolean isEnable() {
        // Reports the delegate's state, so setSlideable or a blacklist check can change this
        // result without going through setEnable.
        return isSlideable();
    }

    private SlideBackDelegate getSlideBackActivityDelegate() {
        if (mSlideBackActivityDelegate == null) {
            // Created on first use with whatever getActivity returns at that moment; every later
            // call reuses this same instance.
            mSlideBackActivityDelegate = new SlideBackDelegate(getActivity());
        }
        return mSlideBackActivityDelegate;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSlideBackActivityDelegate().onActivityCreated(getActivity(), savedInstanceState);
    }

    @Override
    public void setContentView(View view) {
        // Checked before wrapping, so a page opened above a blacklisted activity is not slideable
        // from its first layout.
        if (SlideBackUtils.isSlideBackForbidden(getActivity())) {
            setSlideable(false);
        }
        // The superclass receives the view returned by the delegate, not the caller's view.
        super.setContentView(getSlideBackActivityDelegate().wrapContentView(view));
    }

    /**
     * 设置滑动返回的监听器
     *
     * @param panelSlideListener 面板滑动监听器
     */
    public void setSlideListener(SlidePanelListener panelSlideListener) {
        getSlideBackActivityDelegate().setSlideListener(panelSlideListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This only ever turns sliding off; resuming never turns it back on, even when the
        // previous activity is no longer blacklisted.
        setSlideableWhenResume();
    }

    private void setSlideableWhenResume() {
        if (SlideBackUtils.isSlideBackForbidden(getActivity())) {
            setSlideable(false);
        }
    }

    @Override
    public void finish() {
        if(!mInterceptFinish){
            super.finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The delegate is told after the superclass onDestroy has run.
        getSlideBackActivityDelegate().onActivityDestroyed(getActivity());
    }


    /**
     * 设置滑动返回阴影资源
     *
     * @param resId 阴影资源
     */
    public void setShadowResource(int resId) {
        getSlideBackActivityDelegate().setShadowResource(resId);
    }

    /**
     * 是否允许滑动
     *
     * @return true if you can swipe, false otherwise
     */
    public boolean isSlideable() {
        return getSlideBackActivityDelegate().isSlideable();
    }

    /**
     * 设置页面是否可以滑动
     *
     * @param slideable true if you can slideBack, false otherwise
     */
    public void setSlideable(boolean slideable) {
        getSlideBackActivityDelegate().setSlideable(slideable);
    }

    /**
     * 前一个页面是否进行滑出和滑入的跟随动画
     *
     * @param slideFollow 值在true时，之前页面的滑出和滑入会跟随
     */
    public void setPreviousActivitySlideFollow(boolean slideFollow) {
        getSlideBackActivityDelegate().setPreviousActivitySlideFollow(slideFollow);
    }

    /**
     * 设置是否处理触摸事件
     *
     * @param enableDealTouchEvent 是否处理触摸事件
     */
    public void setEnableDealTouchEvent(boolean enableDealTouchEvent) {
        getSlideBackActivityDelegate().setEnableDealTouchEvent(enableDealTouchEvent);
    }

    @Override
    public void onSlideBack() {

    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {

    }

    @Override
    public void continueSettling(View panel, boolean settled) {

    }

}
