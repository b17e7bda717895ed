/*
 * Builds a bottom tab bar on top of StateTabHost from TabInfo2 descriptions that a subclass
 * supplies, pairing each tab's indicator view with a State2 that holds its content. The
 * constructor inflates the bar and then runs setupTabs. setupTabs asks the subclass for the tab
 * list and, for each tab, for a preload decision and a new state. Maps keyed by tag hold the
 * descriptions, the item views and the per-tag click listeners. updateTabs either patches existing
 * entries in place or clears and rebuilds every tab. Clicks pass through an Indicator and its
 * ClickDispatcher before they reach the host's own handling.
 */
package com.norveza.android.ui.tabhost;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.bravadex.android.skin.attr.DynamicAttrs;
import com.bravadex.android.skin.core.SkinResourceUtils;
import com.bravadex.android.skin.data.setting.SkinSettingManager;
import com.bravadex.android.utils.DisplayUtils;
import com.bravadex.android.utils.StringUtils2;
import com.bravadex.android.utils.drawable.DrawableFactory;
import com.norveza.android.ui.state.State2;
import com.norveza.android.ui.state.StateHost;
import com.norveza.controller.ui.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述：Tab页的管理类，负责动态生成底部Tab，维护模块状态，进行模块间切换。
 */
public abstract class TabHostView extends StateTabHost {
    /**
     * Set from outside after construction, so getActivityContext returns null while the
     * constructor and setupTabs run.
     */
    private StateHost activityContext;
    /**
     * Maps each tag to its current description; updateTabs reads it to decide whether a tag
     * already exists, and addTabView refills it after a rebuild.
     */
    private final HashMap<String, TabInfo2> tabInfoMap = new HashMap<>();
    /**
     * Maps each tag to the view built for its tab item; applyTabChanges uses it to rebind the
     * item, and the badge toggles use it; it is cleared together with tabInfoMap on rebuild.
     */
    private final HashMap<String, View> tabViewMap = new HashMap<>();
    private final HashMap<String, TabHost.OnTabChangeListener> tabChangeListenerMap = new HashMap<>();
    /**
     * Read by ClickDispatcher on each click; it is not cleared by rebuildTabs, so a listener stays
     * bound to its tag across updateTabs.
     */
    private final HashMap<String, OnTabItemClickListener> tabClickListenerMap = new HashMap<>();
    /**
     * Root of the bar inside tabhost_layout; its visibility also decides whether ClickDispatcher
     * reacts to clicks.
     */
    private View tabRoot;

    public TabHostView(Context context) {
        this(context, null);
    }

    /**
     * This constructor calls the subclass's getTabInfos(), setPreloadTab() and createTabState(). They
     * run before the subclass's own field initializers and constructor body, so those overrides
     * must not rely on subclass fields.
     */
    public TabHostView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        // Runs before setupTabs so the inflated layout is in place before setupTabs passes
        // R.id.home_tab_content to setupWithContainer.
        initViews();
        setupTabs();
    }

    private void init() {
    }

    @Override
    protected StateHost getActivityContext() {
        return activityContext;
    }

    public void setActivityContext(StateHost activityContext) {
        this.activityContext = activityContext;
    }

    public void setupTabs() {
        setupWithContainer(getContext(), R.id.home_tab_content);

        // A null list leaves the host without tabs; every tab added here gets a freshly created
        // state, whereas updateTabs can reuse states.
        List<TabInfo2> tabInfoList = getTabInfos();
        if (tabInfoList != null) {
            for (TabInfo2 tabInfo : tabInfoList) {
                // setPreloadTab() runs before createTabState() for the same tab, so the state is
                // created after the preload decision.
                setPreloadTab(tabInfo);
                State2 state = createTabState(tabInfo);
                tabInfo.setTabState(state);
                addTabView(state, tabInfo, null);
            }
        }

        getTabWidget();
    }

    public void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.tabhost_layout, this);
        tabRoot = findViewById(R.id.tab_root);
    }

    protected abstract List<TabInfo2> getTabInfos();

    protected void setTabInfos(List<TabInfo2> tabInfoList) {
        // Always passes isForce as true, so entries whose tag already exists keep their old state.
        updateTabs(tabInfoList, true);
    }

    /**
     * 更新tab信息、内容、顺序。
     * <p>
     * 此方法必须在主线程调用，负责通知子类更新tab信息。（如果tag不变则重用旧tab，而只更新其他相关属性，否则销毁重建。）
     *
     * @param isForce : 为true时复用相同tag的旧tab状态
     */
    protected void updateTabs(List<TabInfo2> tabInfos, boolean isForce) {
        // A null or empty list is ignored rather than removing all tabs.
        if (tabInfos == null || tabInfos.isEmpty()) {
            return;
        }

        // originTags starts as every existing tag; with isForce, matched tags are removed and
        // unmatched new tags appended. Example: existing a,b with new a,c gives b,c and a rebuild,
        // while new a,b gives an empty list and only an in-place update. Without isForce, any
        // existing tab leads to a full rebuild that destroys every old state.
        List<String> originTags = new ArrayList<>(tabInfoMap.keySet());
        if (isForce) {
            for (TabInfo2 tabInfo : tabInfos) {
                final String tag = tabInfo.getTag();
                TabInfo2 origin = tabInfoMap.get(tag);
                if (origin != null) {
                    // The new description takes over the existing state, so rebuildTabs neither
                    // recreates nor destroys it.
                    tabInfo.setTabState(origin.getTabState());
                    originTags.remove(tag);
                } else {
                    //tag改了
                    originTags.add(tag);
                }
            }
        }

        if (!originTags.isEmpty()) {
            rebuildTabs(originTags, tabInfos, isForce);
        } else {
            applyTabChanges(tabInfos);
        }
    }

    /**
     * Lets the subclass compare old and new descriptions for surviving tags before rebuildTabs
     * clears tabInfoMap and the old entries can no longer be looked up.
     */
    private void syncTabInfos(List<TabInfo2> tabInfos) {
        for (TabInfo2 tabInfo : tabInfos) {
            String tag = tabInfo.getTag();
            TabInfo2 origin = tabInfoMap.get(tag);
            if (origin != null) {
                onTabInfoUpdated(origin, tabInfo);
            }
        }
    }

    /**
     * Copies only text, images and text colours onto the stored description, which keeps its place
     * in tabInfoMap and its state, and then rebinds the stored view; tags not already present are
     * skipped, so this path never adds tabs.
     */
    private void applyTabChanges(List<TabInfo2> tabInfos) {
        for (TabInfo2 tabInfo : tabInfos) {
            String tag = tabInfo.getTag();
            TabInfo2 origin = tabInfoMap.get(tag);
            if (origin != null) {
                origin.setText(tabInfo.getText());
                origin.setImageDrawable(tabInfo.getImageDrawable());
                origin.setImageResId(tabInfo.getImageResId());
                origin.setTextColorResId(tabInfo.getTextColorResId());
                origin.setColorStateList(tabInfo.getColorStateList());
            } else {
                continue;
            }

            // Runs after the copy, so origin already carries the new display values when the
            // subclass sees it.
            onTabInfoUpdated(origin, tabInfo);

            View view = tabViewMap.get(tag);
            if (view != null) {
                bindTabItem(view, origin);
            }
        }
    }

    protected void onTabInfoUpdated(TabInfo2 origin, TabInfo2 target) {
    }

    private void rebuildTabs(List<String> originTags, List<TabInfo2> newTabInfos, boolean isForce) {

        // Captured before clearAllTabs so the same tab can be selected again after rebuilding.
        final String oldDefaultTag = getCurrentTabTag();
        // Collects only the states of tags that are leaving; new tags in originTags have no entry
        // in tabInfoMap and are skipped.
        List<State2> oldStates = new ArrayList<>(1);
        for (String oldTag : originTags) {
            TabInfo2 oldInfo = tabInfoMap.get(oldTag);
            if (oldInfo == null) {
                continue;
            }
            State2 oldState = oldInfo.getTabState();
            if (oldState != null) {
                oldStates.add(oldState);
            }
        }

        // For surviving tags, the base class's existing records are collected and passed back into
        // addTabView when those tabs are re-added.
        Map<String, StateTabHost.TabRecord> retentionMap = new HashMap<>();
        if (isForce) {
            for (TabInfo2 tabInfo : newTabInfos) {
                StateTabHost.TabRecord oldTab = getTabInfo(tabInfo.getTag());
                if (oldTab != null) {
                    retentionMap.put(tabInfo.getTag(), oldTab);
                }
            }
            syncTabInfos(newTabInfos);
        }

        // Both maps are emptied before re-adding because addTabView and createIndicator refill
        // them.
        tabInfoMap.clear();
        tabViewMap.clear();
        clearAllTabs();
        // The external listener is detached while tabs are cleared, re-added and reselected, and
        // restored afterwards, so it is not told about these intermediate changes.
        TabHost.OnTabChangeListener changeListener = getOnTabChangedListener();
        setOnTabChangedListener(null);
        String newTabTagName = null;
        for (TabInfo2 tabInfo : newTabInfos) {
            addTabView(
                    getOrCreateState(tabInfo), tabInfo, null, retentionMap.get(tabInfo.getTag()));
            final String tag = tabInfo.getTag();
            // Keeps the previously current tab if its tag is still present; otherwise
            // getDefaultTagName decides. For example, current b with new tabs a,c selects the
            // default.
            if (newTabTagName == null && TextUtils.equals(tag, oldDefaultTag)) {
                newTabTagName = tag;
            }
        }

        if (TextUtils.isEmpty(newTabTagName)) {
            newTabTagName = getDefaultTagName();
        }
        setCurrentTabByTag(newTabTagName);
        setOnTabChangedListener(changeListener);

        // Old states are destroyed only after the new tabs are installed and selected, and only
        // those already initialized.
        for (State2 state : oldStates) {
            if (state.isInitialized()) {
                state.onDestroy();
            }
        }
    }

    /**
     * New tags and non-forced updates arrive without a state, so one is created here and stored on
     * the description for later reuse.
     */
    private State2 getOrCreateState(TabInfo2 tabInfo) {
        State2 state = tabInfo.getTabState();
        if (state == null) {
            state = createTabState(tabInfo);
            tabInfo.setTabState(state);
        }
        return state;
    }

    protected abstract String getDefaultTagName();

    protected abstract State2 createTabState(TabInfo2 tabInfo);

    protected abstract void setPreloadTab(TabInfo2 tabInfo);

    /**
     * 当前Tab切换后回调，新旧两个Tab都已知时才调用。
     */
    protected void onTabChanged(TabInfo2 oldTabInfo, TabInfo2 newTabInfo) {
    }

    @Override
    protected void onCurrentTabChanged(String oldTag, String newTag) {
        // Both tags are looked up among current descriptions; if either is unknown, for example
        // null before any tab was selected, onTabChanged is skipped.
        TabInfo2 oldInfo = tabInfoMap.get(oldTag);
        TabInfo2 newInfo = tabInfoMap.get(newTag);
        if (oldInfo != null && newInfo != null) {
            onTabChanged(oldInfo, newInfo);
        }
    }

    protected View addTabView(State2 state, TabInfo2 tabInfo, TabRetentionChecker checker) {
        return addTabView(state, tabInfo, checker, null);
    }

    protected View addTabView(
            State2 state, TabInfo2 tabInfo, TabRetentionChecker checker, StateTabHost.TabRecord oldTabInfo) {
        final String tag = tabInfo.getTag();
        TabHost.TabSpec tabSpec = newTabSpec(tag);
        // The description is registered before the indicator is built, and createIndicator records
        // the item view, so both maps hold the tag before the base class adds the tab.
        tabInfoMap.put(tag, tabInfo);

        View indicator = createIndicator(tabInfo);
        tabSpec.setIndicator(indicator);
        addTabInfo2(tabSpec, state, null, tabInfo, checker, oldTabInfo);
        return indicator;
    }

    private View createIndicator(TabInfo2 tabInfo) {
        final String tag = tabInfo.getTag();
        Indicator indicator = new Indicator(getContext());
        // Gives the dispatcher its host and tag so it can find the per-tag listener and check the
        // bar's visibility.
        indicator.bind(this, tag);
        DynamicAttrs.setBackground(getContext(), indicator, tabInfo.getIndicatorResId());
        View child = createTabItemView(tabInfo, indicator);
        child.setTag(tag);
        tabViewMap.put(tag, child);
        return child;
    }

    protected View createTabItemView(TabInfo2 tabInfo, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View child = inflater.inflate(R.layout.tab_item_layout, parent, true);
        // With attachToRoot true, inflate returns the parent, so child is the Indicator itself; a
        // zero width with weight 1 gives each tab an equal share of the bar.
        child.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        bindTabItem(child, tabInfo);
        return child;
    }

    private void bindTabItem(View child, TabInfo2 tabInfo) {
        ImageView imageView = (ImageView) child.findViewById(R.id.home_tab_item_imageview);
        TextView textView = (TextView) child.findViewById(R.id.home_tab_item_textview);
        TextView numView = (TextView) child.findViewById(R.id.home_tab_item_new_num);

        // A drawable set on the description takes precedence over imageResId.
        if (tabInfo.getImageDrawable() != null) {
            imageView.setImageDrawable(tabInfo.getImageDrawable());
        } else {
            DynamicAttrs.setSrc(getContext(), imageView, tabInfo.getImageResId());
        }

        // The dot badge always gets a full circle (arc 0 to 360) in skin colour c10_1;
        // setTabNewVisible controls whether it shows.
        child.findViewById(R.id.home_tab_item_new)
                .setBackgroundDrawable(DrawableFactory.createArcDrawable(0.0f, 360.0f,
                        SkinResourceUtils.getColor(R.color.c10_1)));
        final SkinSettingManager settingManager = SkinSettingManager.getInstance();
        final boolean isNightMode = settingManager.isNightMode();
        // The ColorStateList is used only in day mode; at night, or when none is set, the text
        // colour resource applies.
        if (!isNightMode && tabInfo.getColorStateList() != null) {
            textView.setTextColor(tabInfo.getColorStateList());
        } else {
            DynamicAttrs.setTextColor(getContext(), textView, tabInfo.getTextColorResId());
        }

        textView.setText(tabInfo.getText());
        String tips = tabInfo.getTips();
        // Badge text and styling change only for a non-empty tips value; otherwise numView keeps
        // whatever text it had, and its visibility is left to setTabNewNumVisible.
        if (!TextUtils.isEmpty(tips)) {
            final boolean isNumeric = StringUtils2.isNumeric(tips);
            numView.setText(tips);
            int dip5 = DisplayUtils.dip2px(getContext(), 5.0f);
            numView.setPadding(dip5, 0, dip5, 0);
            // Three corners use a 120dp radius and the fourth gets 0 when the tips text is not
            // numeric; colour strings go through Color.parseColor, which throws
            // IllegalArgumentException on an unrecognised format.
            final int radius = DisplayUtils.dip2px(getContext(), 120.0f);
            if (isNightMode) {
                String colorStr = tabInfo.getTipBgNightColor();
                if (!TextUtils.isEmpty(colorStr)) {
                    numView.setBackgroundDrawable(
                            DrawableFactory.createRoundRectDrawable(
                                    radius, radius, radius, isNumeric ? radius : 0, Color.parseColor(colorStr)));
                }

                colorStr = tabInfo.getTipTextNightColor();
                if (!TextUtils.isEmpty(colorStr)) {
                    numView.setTextColor(Color.parseColor(colorStr));
                }
            } else {
                String colorStr = tabInfo.getTipBgColor();
                if (!TextUtils.isEmpty(colorStr)) {
                    numView.setBackgroundDrawable(
                            DrawableFactory.createRoundRectDrawable(
                                    radius, radius, radius, isNumeric ? radius : 0, Color.parseColor(colorStr)));
                }

                colorStr = tabInfo.getTipTextColor();
                if (!TextUtils.isEmpty(colorStr)) {
                    numView.setTextColor(Color.parseColor(colorStr));
                }
            }
        }
    }

    public void setTabNewNumVisible(String tag, boolean visible) {
        // Does nothing for an unknown tag or for an item layout without the badge view.
        View view = tabViewMap.get(tag);
        if (view == null) {
            return;
        }

        View child = view.findViewById(R.id.home_tab_item_new_num);
        if (child == null) {
            return;
        }

        child.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setTabNewVisible(String tag, boolean visible) {
        View view = tabViewMap.get(tag);
        if (view == null) {
            return;
        }

        View child = view.findViewById(R.id.home_tab_item_new);
        if (child == null) {
            return;
        }

        child.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public boolean isCurrentTab(String tag) {
        return TextUtils.equals(getCurrentTabTag(), tag);
    }

    public void switchToTab2(String tag) {
        // Skips selecting a tag that is already current.
        if (!isCurrentTab(tag)) {
            setCurrentTabByTag(tag);
        }
    }

    public interface OnTabItemClickListener {
        void onTabItemClick(View v, String clickTag, String currentTag);
    }

    public void setOnTabItemClickListener(String tag, OnTabItemClickListener listener) {
        tabClickListenerMap.put(tag, listener);
    }

    public void hideTabBar() {
        if (tabRoot != null) {
            tabRoot.setVisibility(View.GONE);
            final View content = getTabContentContainer();
            if (content != null) {
                // Zeroed so the content can use the space the bar occupied; showTabBar puts the
                // stored value back.
                content.setPadding(0, 0, 0, 0);
            }
        }
    }

    public void showTabBar() {
        if (tabRoot != null) {
            tabRoot.setVisibility(VISIBLE);
            final View content = getTabContentContainer();
            if (content != null) {
                // Reads the value that setTabHostContentPaddingBottom stored under the
                // tabhost_content_padding_bottom key; that method must have run first for the tag
                // to hold an Integer.
                content.setPadding(0, 0, 0,
                        (Integer) content.getTag(R.dimen.tabhost_content_padding_bottom));
            }
        }
    }

    public View getTabHostBar() {
        return tabRoot;
    }

    public void setTabHostContentPaddingBottom(int bottomPadding) {
        final View content = getTabContentContainer();
        if (content != null) {
            // Kept on the view as a tag so showTabBar can reapply it after hideTabBar zeroes the
            // padding.
            content.setTag(R.dimen.tabhost_content_padding_bottom, bottomPadding);
            content.setPadding(0, 0, 0, bottomPadding);
        }
    }

    public TabInfo2 getTabInfo2(String tag) {
        return tabInfoMap.get(tag);
    }

    /**
     * Wraps each tab item so that clicks go through one ClickDispatcher; the overridden
     * setOnClickListener stores any listener set later, such as the tab widget's own, instead of
     * replacing the dispatcher.
     */
    private static class Indicator extends FrameLayout {

        ClickDispatcher clickDispatcher;

        public Indicator(Context context) {
            super(context);
            init(context);
        }

        public Indicator(Context context, AttributeSet attrs) {
            super(context, attrs);
            init(context);
        }

        public Indicator(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            init(context);
        }

        private void init(Context context) {
            setMinimumHeight(DisplayUtils.dip2px(context, 45.0f));
            // The dispatcher is installed through super because this class's setOnClickListener
            // only stores the listener inside the dispatcher.
            super.setOnClickListener(clickDispatcher = new ClickDispatcher());
        }

        public void bind(TabHostView tabHostView, String tag) {
            clickDispatcher.host = tabHostView;
            clickDispatcher.tag = tag;
        }

        @Override
        public void setOnClickListener(View.OnClickListener l) {
            clickDispatcher.mOnClickListener = l;
        }
    }

    private static class ClickDispatcher implements View.OnClickListener {

        String tag;
        TabHostView host;
        View.OnClickListener mOnClickListener;

        @Override
        public void onClick(View v) {
            // Clicks are dropped before any listener runs while the bar is not visible.
            if (host != null && host.tabRoot != null && host.tabRoot.getVisibility() != View.VISIBLE) {
                //Tab栏隐藏时不响应点击
                return;
            }

            if (tag != null && host != null) {
                // The per-tag listener runs before the forwarded listener, so currentTag is still
                // the tab that was selected when the click happened.
                OnTabItemClickListener listener = host.tabClickListenerMap.get(tag);
                if (listener != null) {
                    listener.onTabItemClick(v, tag, host.getCurrentTabTag());
                }
            }

            // The forwarded listener is skipped when the host reports the tag as retained; without
            // a host it always runs.
            if (host == null || !host.isTabRetained(tag)) {
                if (mOnClickListener != null) {
                    mOnClickListener.onClick(v);
                }
            }
        }
    }
}
