/*
 * Abstract activity that shows a tab bar over paged content by handing all of that work to a
 * private ViewPagerBaseState subclass. Subclasses supply the pages through getViewPagerInfos and
 * can override the onPageSelected hooks, which the bridge calls back into. The public tab and
 * indicator setters forward their values unchanged to the same bridge instance. onCreate sets up
 * the bridge as the content state and turns off automatic content setting before super.onCreate
 * runs. handleOnCreate then sets the content view itself.
 */
package com.norveza.app;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import com.bravadex.android.utils.CommonUtils;
import com.norveza.activity.ActionBarActivity;

import java.util.List;

public abstract class ViewPagerBaseActivity extends ActionBarActivity {

    /**
     * One bridge per activity, created with the activity; every setter and getter below acts on
     * this instance.
     */
    private ViewPagerStateBridge mViewPagerBaseStateImpl = new ViewPagerStateBridge ();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These three calls come before super.onCreate, so the state and the flags are already in
        // place when the base creation runs.
        mViewPagerBaseStateImpl.setContentViewFullScreen(false);
        setContentState(mViewPagerBaseStateImpl);
        setAutoSetContentView(false);
        super.onCreate(savedInstanceState);
    }

    /**
     * 刷新
     */
    protected void refresh() {
        // Posted through CommonUtils.runOnUiThread, so it may be called from any thread; the
        // bridge refresh happens in the posted Runnable.
        CommonUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mViewPagerBaseStateImpl.refresh();
            }
        });
    }

    /**
     * 设置Tab外边距
     * @param v 外边距
     */
    protected void setPagerTabBarMargin(int v, int h) {
        // Both values go to the state unchanged; the javadoc above names only v, but h is passed
        // as well.
        mViewPagerBaseStateImpl.setPagerTabBarMargin(v,h);
    }

    /**
     * 设置指示器距离Tab页边距的padding
     */
    protected void setIndicatorPadding(int v, int h){
        // Passed to the bridge's setPagerTabPadding, not a method with the same name as this one.
        mViewPagerBaseStateImpl.setPagerTabPadding(v, h);
    }

    @Override
    protected void handleOnCreate() {
        super.handleOnCreate();
        // Auto content setting was turned off in onCreate, so the view is set here, after the base
        // handleOnCreate has run.
        realSetContentView();
    }

    public AbsBaseTabState getCurrentPageState() {
        return mViewPagerBaseStateImpl.getCurrentPageState();
    }

    public void setTabTextColorAutoSkin(boolean auto) {
        mViewPagerBaseStateImpl.setTabTextColorAutoSkin(auto);
    }

    public void setInitSelectedPosition(int position) {
        mViewPagerBaseStateImpl.setInitSelectedPosition(position);
    }

    public void refreshTabBar() {
        mViewPagerBaseStateImpl.refreshTabBar();
    }

    public void setTabBarHeight(int tabBarHeight) {
        mViewPagerBaseStateImpl.setTabBarHeight(tabBarHeight);
    }

    public void setPagerTabMode(ViewPagerBaseState.PagerTabMode pagerTabMode) {
        mViewPagerBaseStateImpl.setPagerTabMode(pagerTabMode);
    }

    public ViewPagerBaseState.PagerTabMode getPagerTabMode() {
        return mViewPagerBaseStateImpl.getPagerTabMode();
    }

    public void setPageIndicatorWidth(int widthDp) {
        mViewPagerBaseStateImpl.setPageIndicatorWidth(widthDp);
    }

    public void setPagerTabMagicEffect(boolean effect) {
        mViewPagerBaseStateImpl.setPagerTabMagicEffect(effect);
    }

    public void setPageTabTextColor(int normalColor, int selectedColor) {
        mViewPagerBaseStateImpl.setPageTabTextColor(normalColor, selectedColor);
    }

    public void setPageTabTextTypeface(Typeface pageTabTextTypeface) {
        mViewPagerBaseStateImpl.setPageTabTextTypeface(pageTabTextTypeface);
    }

    public void setPageIndicatorDrawable(Drawable indicatorDrawable) {
        mViewPagerBaseStateImpl.setPageIndicatorDrawable(indicatorDrawable);
    }

    public void setPageIndicatorBottom(int bottom) {
        mViewPagerBaseStateImpl.setPageIndicatorBottom(bottom);
    }

    public void setPageIndicatorVisible(int visible) {
        mViewPagerBaseStateImpl.setPageIndicatorVisible(visible);
    }

    public void setPageTabLocationVisible(boolean pageTabLocationVisible) {
        mViewPagerBaseStateImpl.setPageTabLocationVisible(pageTabLocationVisible);
    }

    public void setPageTabLocationDrawable(Drawable pageTabLocationDrawable) {
        mViewPagerBaseStateImpl.setPageTabLocationDrawable(pageTabLocationDrawable);
    }

    public void setPagerScrollable(boolean scrollable) {
        mViewPagerBaseStateImpl.setPagerScrollable(scrollable);
    }

    public void setTabCanSelected(boolean canSelected) {
        mViewPagerBaseStateImpl.setTabCanSelected(canSelected);
    }

    /**
     * Empty hook; the bridge calls it with the position after the state's own handling.
     */
    protected void onPageSelected(int position) {
    }

    /**
     * Empty hook for the same event, called with the selected page's info object.
     */
    protected void onPageSelected(ViewPagerBaseState.ViewPagerInfo viewPagerInfo) {
    }

    /**
     * The bridge answers the state's page requests by calling this method, so the subclass is the
     * only source of the page list.
     */
    public abstract List<ViewPagerBaseState.ViewPagerInfo> getViewPagerInfos();

    /**
     * An inner class rather than a static one, so it can call the overridable methods of the
     * enclosing activity.
     */
    private class ViewPagerStateBridge extends ViewPagerBaseState {

        @Override
        public List<ViewPagerInfo> getViewPagerInfos() {
            return ViewPagerBaseActivity.this.getViewPagerInfos();
        }

        @Override
        protected void onPageSelected(int position) {
            // The super call comes first, so the state's own page-change handling finishes before
            // subclass code runs.
            super.onPageSelected(position);
            ViewPagerBaseActivity.this.onPageSelected(position);
        }

        @Override
        protected void onPageSelected(ViewPagerInfo viewPagerInfo) {
            super.onPageSelected(viewPagerInfo);
            ViewPagerBaseActivity.this.onPageSelected(viewPagerInfo);
        }

        @Override
        protected void onRetryClicked(View v) {
            // After the state's own handling, the retry click is passed to the activity's
            // onRetryClicked.
            super.onRetryClicked(v);
            ViewPagerBaseActivity.this.onRetryClicked(v);
        }
    }
}
