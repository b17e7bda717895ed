/*
 * A TabHost that shows each tab as a State2 root view inside its own content FrameLayout, while
 * the standard tab content frame holds only empty placeholder views. Tabs are registered through
 * addTabInfo2, which keeps a TabRecord beside each TabSpec. Tab changes reach switchToTab through
 * TabChangeDispatcher once the view is attached. switchToTab pauses and hides the old state, then
 * creates or resumes the new one. Preload tabs are created on attach and paused at once. The
 * hosting Activity must forward onResume, onPause, onDestroy and onActivityResult here, and
 * subclasses supply the StateHost through getActivityContext.
 */
package com.norveza.android.ui.tabhost;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.Toast;

import com.norveza.android.ui.state.State2;
import com.norveza.android.ui.state.StateHost;
import com.norveza.base.ui.toast.AppToast;
import com.norveza.support.global.app.AppConfig;

import java.util.ArrayList;

/**
 * TabHost whose tab contents are {@link State2} instances, driven by the hosting Activity's lifecycle.
 */
public abstract class StateTabHost extends TabHost{
    private static final boolean DEBUG = AppConfig.DEBUG;

    /**
     * Parent of every tab state's root view; either built by ensureContent or looked up by
     * mContainerId in an inflated layout.
     */
    private FrameLayout mRealTabContent;
    /**
     * Assigned only by the two setup methods; used for placeholder tab views and the debug toast.
     */
    private Context mContext;
    // Tab Info Part
    private final ArrayList<TabRecord> mTabs = new ArrayList<TabRecord>();
    /**
     * Record whose state is on screen; it stays null until switchToTab meets a record with a
     * non-null state, and it is the only one that receives Activity lifecycle, result and key
     * callbacks.
     */
    private TabRecord currentTabInfo;
    /**
     * Gates onTabChanged, so tab changes that happen before attachment are ignored and
     * onAttachedToWindow shows the selected tab instead.
     */
    private boolean mAttached;
    /**
     * Id of the real content container; read from android:inflatedId (0 when absent) and replaced
     * by setupWithContainer.
     */
    private int mContainerId;
    /**
     * Keeps onResume from resuming the current state twice; onPause and onDestroy clear it.
     */
    private boolean resumed;
    
    
    /**
     * Always the listener registered on the superclass; a client listener is stored inside it as
     * the delegate.
     */
    private final TabChangeDispatcher tabChangeDispatcher = new TabChangeDispatcher();
    
    public StateTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }
    
    /**
     * Keeps the container id read from the layout attributes.
     */
    public void setup(Context context) {
        super.setup();
        mContext = context;
        ensureContent();
    }
    
    public void setupWithContainer(Context context, int containerId) {
        super.setup();
        mContext = context;
        mContainerId = containerId;

        ensureContent();
        // Runs after ensureContent, so a container built there takes the new id; an inflated
        // layout must already hold a view with containerId.
        mRealTabContent.setId(containerId);

        // A view without an id does not have its instance state saved, so a default id lets
        // SavedState be kept.
        if (getId() == View.NO_ID) {
            setId(android.R.id.tabhost);
        }
    }
    
    protected ViewGroup getTabContentContainer() {
    	return mRealTabContent;
    }

    /**
     * When no android:id/tabs child exists, builds a vertical layout: a TabWidget of wrapped
     * height, the standard tabcontent frame at zero size, and the real container with height 0 and
     * weight 1 so it fills the remaining space.
     */
    private void ensureContent() {
        final Context context = getContext();
        if (findViewById(android.R.id.tabs) == null) {
            final LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            addView(layout, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            final TabWidget tw = new TabWidget(context);
            tw.setId(android.R.id.tabs);
            tw.setOrientation(TabWidget.HORIZONTAL);
            layout.addView(tw, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0));


            final FrameLayout fl = new FrameLayout(context);
            fl.setId(android.R.id.tabcontent);
            layout.addView(fl, new LinearLayout.LayoutParams(0, 0, 0));


            mRealTabContent = new FrameLayout(context);
            mRealTabContent.setId(mContainerId);
            layout.addView(mRealTabContent, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        }

        // In an inflated layout the container must already exist under mContainerId, otherwise
        // setup fails with IllegalStateException.
        if (mRealTabContent == null) {
            mRealTabContent = (FrameLayout)findViewById(mContainerId);
            if (mRealTabContent == null) {
                throw new IllegalStateException(
                        "No tab content FrameLayout found for id " + mContainerId);
            }
        }
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] {
                android.R.attr.inflatedId
        }, 0, 0);
        mContainerId = a.getResourceId(0, 0);
        a.recycle();
        
        //This dispatcher can delegate to client's listener, set by setOnTabChangedListener
        tabChangeDispatcher.host = this;
        setOnTabChangedListener(tabChangeDispatcher);
    }

    @Override
    public void setOnTabChangedListener(OnTabChangeListener l) {
    	// Passing the dispatcher itself leaves the delegate unchanged; any other listener,
    	// including null, replaces the delegate, while the superclass always keeps the dispatcher
    	// so the host still sees every change.
    	if (tabChangeDispatcher != l) {
    		tabChangeDispatcher.delegateListener = l;
    	}
        super.setOnTabChangedListener(tabChangeDispatcher);
    }
    
    protected OnTabChangeListener getOnTabChangedListener() {
    	return tabChangeDispatcher.delegateListener;
    }

    /**
     * Represents a tab within this {@code StateTabHost}.
     */
    static final class TabRecord {
        private final String tag;
        private final State2 activityState;
        private final Bundle args;
        private boolean added;
        
        private boolean preload;
        private boolean hideWhenInactive;
        
        private long preloadDelay;
        private TabRetentionChecker retentionChecker;
        private int index = -1;

        TabRecord(String _tag, State2 _state, Bundle _args,
        		TabRetentionChecker checker) {
            tag = _tag;
            activityState = _state;
            args = _args;
            retentionChecker = checker;
        }

        /**
         * Without a checker a tab is never retained.
         */
        public boolean isRetained() {
        	if (retentionChecker != null)
				return retentionChecker.isTabRetained(tag);
			else
				return false;
		}
    }

    /**
     * Only the current tab tag is persisted; tab states themselves are not saved.
     */
    static class SavedState extends BaseSavedState {
        String curTab;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            curTab = in.readString();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeString(curTab);
        }

        @Override
        public String toString() {
            return "FragmentTabHost.SavedState{"
                    + Integer.toHexString(System.identityHashCode(this))
                    + " curTab=" + curTab + "}";
        }

        public static final Parcelable.Creator<SavedState> CREATOR
                = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
    
    /**
     * Maps TabInfo2 fields as follows: isPreload becomes preload, getExpireTime becomes the
     * preload delay in milliseconds, isNeedRefresh becomes hideWhenInactive, and getIndex becomes
     * the child index. The record is added before addTab, so a tab change fired while attached
     * finds it in switchToTab.
     */
    public void addTabInfo2(TabHost.TabSpec spec, State2 fragment, Bundle args, TabInfo2 tabInfo, TabRetentionChecker retentionChecker, TabRecord existTab) {
        spec.setContent(new PlaceholderTabContentFactory(mContext));
        
        final String tag = spec.getTag();
        final TabRecord tab = new TabRecord(tag, fragment, args, retentionChecker);
        
        tab.preload = tabInfo.isPreload();
        tab.preloadDelay = tabInfo.getExpireTime();
        tab.hideWhenInactive = tabInfo.isNeedRefresh();
        tab.index = tabInfo.getIndex();

        // Carry over the loaded state of an existing tab
        if (existTab != null) {
    		tab.added = existTab.added;
    		// A tab that already has a state carries its added flag over and is never preloaded
    		// again.
    		tab.preload = false;
    	}
        
        mTabs.add(tab);
        addTab(spec);
    }
    
    
    @Override
    public void clearAllTabs() {
        // The tab list is cleared before TabHost removes its specs, so no stale TabRecord remains.
        mTabs.clear();
        super.clearAllTabs();
    }
    
    
    
    /**
     * Linear search returning the first record with a matching tag, or null; it does the same as
     * findTabByTag.
     */
    protected TabRecord getTabInfo(String tag) {
    	for (TabRecord tabInfo2 : mTabs) {
    		if (TextUtils.equals(tag, tabInfo2.tag)) {
				return tabInfo2;
			}
    	}
    	
    	return null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Show the tab that is currently selected.
        final String currentTabTag = getCurrentTabTag();
        
        // Must be set before switchToTab so that later tab changes are forwarded. switchToTab
        // throws if the current tag has no TabRecord, so tabs must be added before the view is
        // attached.
        mAttached = true;
        switchToTab(currentTabTag);
        
        // Runs after the current tab is shown, so preloadTab skips that tab.
        if (hasPreloadTabs()) {
        	preloadTabs();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Later tab changes are no longer forwarded to switchToTab.
        mAttached = false;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState state = new SavedState(superState);
        state.curTab = getCurrentTabTag();
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // setCurrentTabByTag fires the change listener, but the state switch only happens if the
        // view is attached.
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        setCurrentTabByTag(ss.curTab);
    }
    
    // ---------------------------------------------------------------------------------------
    
    private void onTabChanged(String tag) {
		if (mAttached) {
			switchToTab(tag);
		}
	}
    
    private boolean hasPreloadTabs() {
    	final int size = mTabs.size();
		for (int i = 0; i < size; ++i) {
    		TabRecord tab = mTabs.get(i);
			if (tab.preload) {
				return true;
			}
    	}
    	
    	return false;
    }
    
	/**
	 * Delayed tabs are posted on this view's queue. If such a tab has become current by the time
	 * the post runs, preloadTab does nothing for it, because both tag checks fail.
	 */
	private void preloadTabs() {
		final int size = mTabs.size();
		for (int i = 0; i < size; ++i) {
			final TabRecord tabInfo = mTabs.get(i);
			if (tabInfo != null && tabInfo.preload) {
				if (tabInfo.preloadDelay > 0) {
					postDelayed(new Runnable() {
						@Override
						public void run() {
							preloadTab(tabInfo);
						}
						
					}, tabInfo.preloadDelay);
				}
				else {
					preloadTab(tabInfo);
				}
			}
		}
	}

	private void preloadTab(final TabRecord tabInfo) {
		// Does nothing if the tab has no state or if the host context, cast to Activity, is
		// finishing.
		if (tabInfo.activityState == null || ((Activity)getActivityContext().getHostContext()).isFinishing()) {
			return ;
		}
		
		final String tag = getCurrentTabTag();
		// For example, preloading tab "b" while "a" is current runs initTabState, which resumes
		// "b". The next block then pauses it and sets its view to GONE, and with hideWhenInactive
		// the view ends up INVISIBLE instead.
		if (!TextUtils.equals(tag, tabInfo.tag) && !tabInfo.added) {
			tabInfo.added = initTabState(tabInfo);
		}
		
		if (!TextUtils.equals(tag, tabInfo.tag)) {
			pauseTabState(tabInfo);
			
			// 是否需要隐藏视图
			if (tabInfo.hideWhenInactive) {
				View view = tabInfo.activityState.getRootView();
				if (view != null) {
					view.setVisibility(View.INVISIBLE);
				}
			}
		}
	}
	
	/**
	 * Unknown tags throw; a record with a null state is ignored and the current tab stays
	 * unchanged. Selecting the current record again is a no-op.
	 */
	private void switchToTab(String tag) {
		TabRecord newTab = findTabByTag(tag);
		
        if (newTab == null) {
            throw new IllegalStateException("No tab known for tag " + tag);
        }
		
		if (newTab.activityState == null) {
			return ;
		}
		
		if (currentTabInfo != newTab) {
			if (currentTabInfo != null) {
				pauseTabState(currentTabInfo);
			}
			
			if (!newTab.added) {
				// If initialization fails, added stays false and the next switch retries, although
				// currentTabInfo still points at the record.
				newTab.added = initTabState(newTab);
			}
			else
				resumeTabState(newTab);
			TabRecord oldTab = currentTabInfo;
			currentTabInfo = newTab;
			// No callback on the first selection, because there is no old tab.
			if (oldTab != null) {
				onCurrentTabChanged(oldTab.tag, newTab.tag);
			}
		}
	}

	/**
	 * 当前Tab的页面换成另一个Tab的页面之后调用
	 */
	protected void onCurrentTabChanged(String oldTag, String newTag) {
	}
	
	/**
	 * The order of calls is initialize, onCreate, realCreateView into the container,
	 * onStateCreated, attach, then onResume. It returns false without side effects when the state
	 * or the host is null.
	 */
	private boolean initTabState(final TabRecord tab) {
		State2 tabState = tab.activityState;
		
		if (DEBUG) {
			Log.e("StateTabHost", "ActivityStateTabHost#addTabInfo(),   tab = " + tab + ",  activityState = " + tabState);
		}

		if (tabState == null) {
			return false;
		}
		
		Object context = getActivityContext();
		if (context == null) {
			if (DEBUG) {
				Log.e("StateTabHost", "ActivityStateTabHost#addTabInfo(),   getActivityContext return NULL!!!!");
                AppToast
						.makeText(
								mContext,
								"严重错误！！！！\n"
										+ "ActivityStateTabHost.addTabInfo(), getActivityContext()方法返回空，\n请检查StateController.getIntance()返回为空，这样的原因通常是MainActivity.onDestroy()已经被调用",
								Toast.LENGTH_LONG).show();
			}
			return false;
		}
		
		tabState.initialize((StateHost) context, null);
		
		// After initialize, call the State Lifecycle Callbacks
		tabState.onCreate(null, null);
		View rootView = tabState.realCreateView(mRealTabContent, null);
		tabState.onStateCreated(null);
		rootView.setVisibility(View.VISIBLE);
		
		// A non-negative index inserts at that child position; otherwise the view goes last.
		if (tab.index >= 0) {
			attachViewAt(rootView, tab.index);
		}
		else {
			attachViewAtEnd(rootView);
		}
		
		tabState.onResume();
		
		return true;
	}
	
	/**
	 * If the state has no root view, the view is recreated, after initializing the host first when
	 * the state lacks one, and appended to the container. The isResumed check avoids a second
	 * onResume.
	 */
	private void resumeTabState(final TabRecord tab) {
		State2 tabState = tab.activityState;
		
		if (tabState != null) {
			View rootView = tabState.getRootView();
			
			if (rootView == null) {
				if (tabState.getActivityContext() == null) {
					StateHost context = getActivityContext();
					if (context != null) {
						tabState.initialize(context, null);
					}
				}
				
				rootView = tabState.realCreateView(mRealTabContent, null);
				attachViewAtEnd(rootView);
			}
			
			rootView.setVisibility(View.VISIBLE);
			
			if (!tabState.isResumed()) {
				tabState.onResume();
			}
		}
	}
	
	
	/**
	 * The view is hidden with GONE so it takes no space, and onPause is called only on a resumed
	 * state.
	 */
	private void pauseTabState(final TabRecord tab) {
		if (tab.activityState != null) {
			View rootView = tab.activityState.getRootView();

			if (rootView != null) {
				rootView.setVisibility(View.GONE);
			}
			
			if (tab.activityState.isResumed()) {
				tab.activityState.onPause();
			}
		}
	}
	
	private TabRecord findTabByTag(final String tag) {
		for (TabRecord tab : mTabs) {
			if (TextUtils.equals(tab.tag, tag))
				return tab;
		}
		return null;
	}
	
	private void attachViewAtEnd(View view) {
		if (view == null)
			return ;
		
		attachViewAt(view, -1);
	}
	
	/**
	 * A view still held by another parent is detached first; index -1 appends, and the view is
	 * sized to match the container.
	 */
	private void attachViewAt(View view, int index) {
		if (view == null)
			return ;
		
        // If state's view hierarchy is not properly unlinked from previous, do so.
        if (view.getParent() != null && view.getParent() != mRealTabContent) {
            ((ViewGroup) view.getParent()).removeView(view);
        }

        // Attach the view to the container.
		final ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mRealTabContent.addView(view, index, lp);
	}
	
	
	// --------------------------------------- State Lifecycle by Activity begin ----------------------------------------- //
	public void onResume() {
        if (resumed)
            return;
        resumed = true;

        if (currentTabInfo != null && currentTabInfo.activityState != null)
        	currentTabInfo.activityState.onResume();
	}

    /**
     * Results go only to the current tab's state.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (DEBUG) {
			Log.i("StateTabHost", "StateTabHost#onActivityResult");
		}
		
        if (currentTabInfo != null && currentTabInfo.activityState != null)
        	currentTabInfo.activityState.onStateResult(requestCode, resultCode, data);
    }
    
	public void onPause() {
        resumed = false;

        if (currentTabInfo != null && currentTabInfo.activityState != null)
        	currentTabInfo.activityState.onPause();
	}

	/**
	 * Destroys every initialized state, not just the current one; the records remain in mTabs.
	 */
	public void onDestroy() {
        resumed = false;

		for (TabRecord tab : mTabs) {
			if (tab.activityState != null && tab.activityState.isInitialized()) {
				tab.activityState.onDestroy();
			}
		}
	}
	

	
	/**
	 * When a current state exists its result is returned and the superclass is not consulted;
	 * onKeyUp follows the same rule.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (currentTabInfo != null && currentTabInfo.activityState != null)
			return currentTabInfo.activityState.onKeyDown(keyCode, event);
		else
			return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (currentTabInfo != null && currentTabInfo.activityState != null)
			return currentTabInfo.activityState.onKeyUp(keyCode, event);
		else
			return super.onKeyUp(keyCode, event);
	}


	// --------------------------------------- State Lifecycle by Activity end   ----------------------------------------- //
	
	static class PlaceholderTabContentFactory implements TabHost.TabContentFactory {
		private final Context mContext;

		public PlaceholderTabContentFactory(Context context) {
			mContext = context;
		}

		@Override
		public View createTabContent(String tag) {
			final View v = new View(mContext);
			v.setMinimumWidth(0);
			v.setMinimumHeight(0);
			return v;
		}
	}
	
	/**
	 * The host switches states first, then the client listener runs, so the delegate sees the new
	 * tab already shown when attached.
	 */
	private static class TabChangeDispatcher implements OnTabChangeListener {
		private OnTabChangeListener delegateListener;
		private StateTabHost host;

		@Override
		public void onTabChanged(String tabId) {
			// proxy to local listener
			if (host != null) {
				host.onTabChanged(tabId);
			}
			
			//delegate
			if (delegateListener != null) {
				delegateListener.onTabChanged(tabId);
			}
		}
	}
	
	/**
	 * May return null, in which case initTabState returns false and the tab stays unadded.
	 */
	protected abstract StateHost getActivityContext();
	
    /**
     * 是否保持tab的状态
	 */
    protected boolean isTabRetained(String tag) {
    	TabRecord tabInfo2 = findTabByTag(tag);
    	if (tabInfo2 != null) {
    		return tabInfo2.isRetained();
    	}
    	return false;
    }
    
    /**
     * 内部使用的，用于辅助判断tab是否要保持状态
     */
	public interface TabRetentionChecker {
		boolean isTabRetained(String tag);
	}
    
}
