/*
 * Builds and manages the view tree of a page that carries an action bar. createView inflates a
 * RelativeLayout root that contains a title bar container, a shadow, a status-bar placeholder and
 * a footer container. It places the page's own view among them according to mActionBarMode, then
 * creates the ActionBar, an optional context bar and the status-bar handling, and can install a
 * window-height listener that infers keyboard and navigation-bar changes. Most hooks forward to an
 * optional ActionBarInterface delegate and do nothing without one; back press instead falls back
 * to onBackPressed. Layout flags are first read during createView, and onDestroy stops tasks and
 * removes the keyboard listener.
 */
package com.norveza.android.app;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.bravadex.android.talent.baseact.systembar.SystemBarTintManager;
import com.bravadex.android.talent.baseact.widget.LayoutWatchRelativeLayout;
import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.task.TaskManager;
import com.bravadex.android.utils.task.TaskManagerHolder;
import com.norveza.android.ui.menu.MenuItem;
import com.norveza.android.ui.menu.PopupMenu;
import com.norveza.android.ui.state.ActivityState;
import com.norveza.controller.ui.R;

import java.util.List;

/**
 * 带ActionBar的页面基类，ActionBar模式为NONE时不创建ActionBar
 */
public abstract class AbstractActionBarPage extends ActivityState implements ActionBarInterface {
	
	// Intent extra data该字段用于传递ActionBar左侧显示的标题
	public static final String EXTRA_ACTIONBAR_LEFT_TITLE = "extra_actionbar_left_title";

    // 下面的可见性逻辑：ActionBar的可见性可以单独控制，和shadow的可见性无关
	private boolean mActionBarVisible = true;
    /**
     * Default mode places the content below the title bar container. Before the ActionBar exists,
     * setActionBarMode only stores the value, and createView then lays out according to it.
     */
    private ActionBarMode mActionBarMode = ActionBarMode.TOP;

	/**
	 * Created only by initActionBar, so it stays null in NONE mode and when the custom layout is
	 * skipped; every public method that touches it checks for null first.
	 */
	private ActionBar mActionBar;	//ActionBar
    /**
     * Holds both mActionBar and the context action bar as siblings, so showActionBar hides or
     * shows both at once by toggling this container.
     */
    private FrameLayout mActionBarContainer;    // ActionBar的容器，这个View内部包含mActionBar和ContextActionBar
    /**
     * Supplied by onCreateContextActionBar, added to the container as GONE, and swapped with
     * mActionBar by openContextActionBar and closeContextActionBar.
     */
    private View mContextActionBar;
	/**
	 * Found in the inflated layout and hidden at the end of createView; stays null in NONE mode
	 * because that view is removed before initActionBar would look for it.
	 */
	private View mActionBarShadow;
    /**
     * The view produced by super.createView, i.e. the page's own content; setActionBarMode
     * detaches and re-adds this view to change its position.
     */
    private View mActionBarActivityContentView; // 普通Acitivty方式时的content view，一般只供内部使用
    /**
     * Optional delegate; the ActionBarInterface methods on this class forward to it when it is
     * non-null.
     */
    private ActionBarInterface mActionBarInterface;

    /**
     * Can end up as a wrapper returned by onPreHandleRootView rather than the inflated
     * RelativeLayout, which is why addCustomView checks its type before adding to it.
     */
    private ViewGroup mRootContainer;   // 根容器View
	/**
	 * Set only through setContentView; findViewById searches it before the normal lookup.
	 */
	private View mContentView;
    /**
     * Created on the first getTaskManager call, so the task helpers below are no-ops until then.
     */
    private TaskManagerHolder mTaskScheduler;

    /************************* 键盘相关逻辑变量 ************************/
	private Rect mLayoutRect = null;
	/**
	 * Visible-frame height seen on the previous layout pass; -1 until the first pass, which
	 * therefore only records heights and fires no callbacks.
	 */
	private int mCurWindowHeight = -1;
	/**
	 * Height from the very first layout pass, kept as the baseline for keyboard height and never
	 * refreshed afterwards.
	 */
	private int mWindowHeight = -1;
	/**
	 * Stays -1 until a keyboard popup is first detected; afterwards it is the baseline height
	 * minus the shrunken height.
	 */
	private int mKeyboardHeight = -1;
	private boolean mKeyboardShown = false;
    /**
     * Updated by onVirtualKeyPopup, which the layout listener calls when the height change equals
     * the navigation bar height.
     */
    private boolean mVirtualKeyShown = false;
    /**
     * Refreshed from CommonUtils on every detected height change, not only at startup.
     */
    private int mVirtualKeyHeight = 0;
    /**
     * The decor view and listener are kept as a pair so removeKeyboardLayoutListener can detach
     * from the same observer the listener was added to.
     */
    private View mKeyboardDecorView;
    private ViewTreeObserver.OnGlobalLayoutListener mKeyboardLayoutListener;
	
	/**
	 * Checked only in addOnGlobalLayoutListener, which runs inside createView, so it must be set
	 * before the view is created to have any effect.
	 */
	private boolean mWatchKeyboardStatus = false;		    // 是否监听键盘出现、弹起的状态
    /**
     * Read by initTintView during createView and again by setActionBarMode when the content is
     * repositioned.
     */
    private boolean mContentViewFullScreen = true;          // 内容区域是否完全填充。如果为true，表示内容区域会填充满Activity，否则，会留出statusbar的空间
    /** 跳过默认的自定义布局加载 **/
    private boolean mSkipInflatingCustomLayout = false;
    /** 是否打开透明状态栏支持功能 **/
    private boolean mFitSystemWindowsEnabled = true;

    /**
     * 是否跳过onResume/onPause中对trackOnResume/trackOnPause方法的调用
     */
    private boolean mIsSkipTracker = false;
    /**
     * 是否有过调用trackOnResume方法
     */
    private boolean mIsTrackerVisited = false;

    // 设置Activity内部的callback方法
    public void setActionBarInterface(ActionBarInterface actionBarInterface) {
        mActionBarInterface = actionBarInterface;
    }

	public View getContentView() {
		return mContentView;
	}

	public void setContentView(View v) {
		this.mContentView = v;
	}

    /** 根视图创建前（onCreateView之后）也能找到内容视图中的控件。 */
    @Override
    public View findViewById(int id) {
        // A match inside mContentView wins over a view with the same id elsewhere; only when that
        // search finds nothing, or there is no content view, does the normal lookup run.
        View view = mContentView != null ? mContentView.findViewById(id) : null;
        return view != null ? view : super.findViewById(id);
    }

    /**
     * Two paths: with mSkipInflatingCustomLayout the superclass view is used as is and no action
     * bar, shadow or context bar is created; otherwise the content is wrapped in the action bar
     * layout and positioned by mode.
     */
    @Override
    protected View createView(ViewGroup container, Bundle savedInstance) {
        // In this path mActionBar and mActionBarContainer stay null, so action-bar methods do
        // nothing and addCustomView and addFooterView return early.
        if (mSkipInflatingCustomLayout) {
            View rootView = super.createView(container, savedInstance);
            // 回调给子类，对根View进行再次处理
            View preHandledRootView = onPreHandleRootView(rootView);
            // A null return from onPreHandleRootView keeps the original view, so subclasses may
            // return null to mean no change.
            if (preHandledRootView != null) {
                rootView = preHandledRootView;
            }
            // Only a ViewGroup root is stored; otherwise mRootContainer keeps its previous value,
            // which is null on a first creation.
            if (rootView instanceof ViewGroup) {
                mRootContainer = (ViewGroup) rootView;
            }

            // 设置键盘监听
            addOnGlobalLayoutListener();

            // The keyboard listener has just been installed (only if mWatchKeyboardStatus is set);
            // the status-bar placeholder is handled only when the root can be searched as a
            // ViewGroup.
            if (rootView instanceof ViewGroup) {
                initTintView((ViewGroup) rootView);
            }

            return rootView;
        }
        else {
            // Inflated without attaching to container, so the returned view is left for the caller
            // to add; the cast requires the layout root to be a RelativeLayout.
            RelativeLayout realRoootView = (RelativeLayout)LayoutInflater.from(getContext()).inflate(
                    R.layout.action_bar_activity_layout, container, false);

            View rootView = realRoootView;
            // When the layout root is the layout-watching subclass, each layout pass is routed to
            // onRootViewLayout and from there to the delegate.
            if (rootView instanceof LayoutWatchRelativeLayout) {
                ((LayoutWatchRelativeLayout) rootView).setOnLayoutListener(new LayoutWatchRelativeLayout.OnLayoutListener() {
                    @Override
                    public void onLayout(boolean changed, int l, int t, int r, int b) {
                        onRootViewLayout(changed, l, t, r, b);
                    }
                });
            }
            // Assigned now so getRootContainer and getTintView already see the inflated root while
            // the following init steps run; it is reassigned after onPreHandleRootView.
            mRootContainer = realRoootView;

            // One params object is built here and each mode branch below adds its own vertical
            // anchors; all of them keep the content above the footer container.
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The page's own view is created before any placement so it can be inserted at a
            // chosen child index.
            mActionBarActivityContentView = super.createView(container, savedInstance);

            // NONE mode removes the title bar container and shadow, places the content between the
            // status-bar placeholder and the footer, and returns without calling initActionBar, so
            // no ActionBar, context bar or initial title is set up.
            if (mActionBarMode == ActionBarMode.NONE) {
                // 如果模式是None，则不能显示ActionBar和表面的相关View
                View title = realRoootView.findViewById(R.id.title_bar_container);
                realRoootView.removeView(title);

                title = realRoootView.findViewById(R.id.title_shadow);
                realRoootView.removeView(title);

                // Anchored below the status-bar placeholder because the title bar container no
                // longer exists in this mode.
                rlp.addRule(RelativeLayout.BELOW, R.id.id_system_tint_status_bar_view);
                rlp.addRule(RelativeLayout.ABOVE, R.id.state_footer_view_container);
                // Added without an index, so it becomes the last child and is drawn above the
                // other children of the root.
                realRoootView.addView(mActionBarActivityContentView, rlp);

                // Unlike the main path, here the root is handed to onPreHandleRootView before
                // initTintView runs, and initTintView then works on the inflated layout, not on
                // any wrapper.
                View preHandledRootView = onPreHandleRootView(rootView);
                if (preHandledRootView != null) {
                    rootView = preHandledRootView;
                }
                if (rootView instanceof ViewGroup) {
                    mRootContainer = (ViewGroup) rootView;
                }

                // 设置键盘监听
                addOnGlobalLayoutListener();
                initTintView(realRoootView);
                return rootView;
            }
            else if (mActionBarMode == ActionBarMode.TOP) {
                // TOP: content begins under the title bar container; the child index only sets
                // drawing order, since in a RelativeLayout later children draw over earlier ones.
                rlp.addRule(RelativeLayout.BELOW, R.id.title_bar_container);
                rlp.addRule(RelativeLayout.ABOVE, R.id.state_footer_view_container);
                realRoootView.addView(mActionBarActivityContentView, 2, rlp);
            }
            else if (mActionBarMode == ActionBarMode.HOVER) {
                // HOVER: content starts right under the status-bar placeholder, so the title bar
                // sits over its top edge; inserting at index 1 puts it earlier in drawing order
                // than TOP and BELOW do.
                rlp.addRule(RelativeLayout.BELOW, R.id.id_system_tint_status_bar_view);
                rlp.addRule(RelativeLayout.ABOVE, R.id.state_footer_view_container);
                realRoootView.addView(mActionBarActivityContentView, 1, rlp);
            }
            else if (mActionBarMode == ActionBarMode.BELOW) {
                // BELOW uses the same anchors as HOVER but inserts at index 2, changing only where
                // the content falls in drawing order.
                rlp.addRule(RelativeLayout.BELOW, R.id.id_system_tint_status_bar_view);
                rlp.addRule(RelativeLayout.ABOVE, R.id.state_footer_view_container);
                realRoootView.addView(mActionBarActivityContentView, 2, rlp);
            }
            else {
                // Any other mode value is laid out like TOP.
                rlp.addRule(RelativeLayout.BELOW, R.id.title_bar_container);
                rlp.addRule(RelativeLayout.ABOVE, R.id.state_footer_view_container);
                realRoootView.addView(mActionBarActivityContentView, 2, rlp);
            }

            // Must run before initContextActionBar, which adds to mActionBarContainer that this
            // call looks up, and before the title is set below.
            initActionBar(rootView);
            // 从intent里面进行数据初始化
            initActionBarData();
            // Intent data has just been applied, so a left title passed in the intent replaces the
            // default back text set in initActionBar.
            initContextActionBar();
            // Runs on the inflated layout before any wrapping by onPreHandleRootView, so the
            // placeholder is found or removed in the original tree.
            initTintView(realRoootView);

            // 回调给子类，对根View进行再次处理
            View preHandledRootView = onPreHandleRootView(rootView);
            // The returned view, possibly a wrapper, is what the caller receives and what becomes
            // mRootContainer.
            if (preHandledRootView != null) {
                rootView = preHandledRootView;
            }

            if (rootView instanceof ViewGroup) {
                mRootContainer = (ViewGroup) rootView;
            }
            // 设置键盘监听
            addOnGlobalLayoutListener();

            // 设置ActionBar的初始化Title
            CharSequence initActionBarText = getActivity().getTitle();
            // Uses the hosting Activity's title as the initial ActionBar title; a null title
            // leaves the ActionBar's own default.
            if (initActionBarText != null) {
                setActionBarTitle(initActionBarText.toString());
            }

            // 默认都是隐藏ActionBar的ShadowView
            showActionBarShadow(false);

		    // The shadow has just been hidden regardless of mode, so pages that want it must call
		    // showActionBarShadow(true) after creation.
		    return rootView;
        }
	}

    /**
     * 根ContainerView
     * @return
     */
    public ViewGroup getRootContainer() {
        return mRootContainer;
    }

    /**
     * 获取与此环境关联在一起的Activity，可能会有不存在（Fragment）
     * @return
     */
    public Activity getActivity() {
        // Returns null when the context behind getActivityContext is not an Activity, for example
        // a wrapped context.
        Context context = getActivityContext().getContext();
        if (context instanceof Activity) {
            return (Activity)context;
        }
        return null;
    }

    public void setWatchKeyboardStatusFlag(boolean watchKeyboardStatus) {
        mWatchKeyboardStatus = watchKeyboardStatus;
    }

    /**
     * 是否需要加载默认的自定义View布局
     * @param skipInflatingCustomLayout
     */
    public void setSkipInflatingCustomLayout(boolean skipInflatingCustomLayout) {
        mSkipInflatingCustomLayout = skipInflatingCustomLayout;
    }

    /**
     * 设置是否使用沉浸式状体栏支持
     * @param enable
     */
    public void setFitSystemWindowsEnable(boolean enable) {
        mFitSystemWindowsEnabled = enable;
    }

    /**
     * ActionBar初始化
     */
    private void initActionBar(View view) {
        // Precondition: the view must contain title_bar_container, which holds only when the mode
        // is not NONE; otherwise the container lookup yields null and addView fails.
        mActionBarShadow = view.findViewById(R.id.title_shadow);
        mActionBarContainer = (FrameLayout)view.findViewById(R.id.title_bar_container);

        // A new ActionBar is built in code on every call and appended to the container, at full
        // width and its own height.
        mActionBar = new ActionBar(view.getContext());
        mActionBarContainer.addView(mActionBar, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        mActionBar.setId(R.id.common_title_bar);
        mActionBar.setContentDescription("正常的ActionBar");
		// The default left text is the back string; initActionBarData may replace it with the
		// intent extra.
		mActionBar.setLeftTitle(getContext().getResources().getString(R.string.action_bar_back));
        mActionBar.setBackImageViewVisible(true);
		mActionBar.setLeftSecondViewVisibility(View.GONE);
        mActionBar.setBottomLineVisibility(View.GONE);

        mActionBar.setImgZoneBackgroundResource(R.drawable.item2_drawable_color);
        mActionBar.setMenuZonesItemBackground(R.drawable.item2_drawable_color);

		// 返回按钮的事件监听
        mActionBar.setLeftZoneOnClickListener(new View.OnClickListener() {
            // The back zone routes through onActionBarBackPressed, so a page without a delegate
            // gets the normal onBackPressed behaviour.
            @Override
            public void onClick(View view) {
                onActionBarBackPressed();
            }
        });

		// ActionBar item click事件回调
        mActionBar.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public void onClick(MenuItem item) {
                // Clicks and list updates go through this class's overridable methods rather than
                // straight to the delegate, so subclasses can intercept them.
                AbstractActionBarPage.this.onOptionsMenuItemSelected(item);
            }
        });

		// ActionBar更新ActionBarItem列表
        mActionBar.setOnMenuItemsUpdateListener(new PopupMenu.ItemsUpdateListener() {

            @Override
            public void onItemsUpdate(List<MenuItem> items) {
                AbstractActionBarPage.this.onUpdateOptionsMenuItems(items);
            }
        });
		
		// 双击事件监听
        mActionBar.setOnDoubleClickListener(new ActionBar.OnDoubleClickListener() {
            // Double taps reach onActionBarDoubleClick, which forwards to the delegate only when
            // one is set.
            @Override
            public void onDoubleClick(View view) {
                onActionBarDoubleClick();
            }
        });
		
		// 创建ActionBarItem列表
		onCreateOptionsMenuItems(mActionBar);
		
		// Menu items were created just above, once per initActionBar call and after all listeners
		// are attached; re-applying the stored flag honours any showActionBar call made before the
		// container existed.
		showActionBar(mActionBarVisible);
	}

    /**
     * ContextActionBar初始化
     */
    private void initContextActionBar() {
        // Comes from the delegate via onCreateContextActionBar; with no delegate or a null return,
        // no context bar exists and open/close calls do nothing.
        mContextActionBar = onCreateContextActionBar();
        // 重新设置ActionBar在FrameLayout中的填充位置
        if (mContextActionBar != null) {
            ViewGroup.LayoutParams lp = mContextActionBar.getLayoutParams();
            FrameLayout.LayoutParams flp = null;
            // Existing margin params are converted so their width, height and margins carry over
            // into the FrameLayout; any other params are replaced by full width and wrap height.
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                flp = new FrameLayout.LayoutParams((ViewGroup.MarginLayoutParams)lp);
            } else {
                flp = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            }
            mActionBarContainer.addView(mContextActionBar, flp);

            // Starts hidden so the normal ActionBar is what shows first.
            mContextActionBar.setVisibility(View.GONE);
        }
    }

	/**
	 * 从Intent中取出用户启动当前Page是传递的数据，并赋值给各个View
	 */
	private void initActionBarData() {
        // No intent means the default back text set in initActionBar stays.
        if (getIntent() == null) {
            return;
        }
		
		// 空数据检测
		if (getIntent().hasExtra(EXTRA_ACTIONBAR_LEFT_TITLE)) {
			// Only a present, non-empty extra replaces the left title; an empty string is ignored
			// rather than clearing the text.
			String leftTitle = getIntent().getStringExtra(EXTRA_ACTIONBAR_LEFT_TITLE);
			if (!TextUtils.isEmpty(leftTitle)) {
                if (mActionBar != null) {
                    mActionBar.setLeftTitle(leftTitle);
                }
			}
		}
	}

    /**
     * 初始化状态栏样式和布局，会根据用户设置的全屏显示或者非全屏显示，而修改样式
     * @param rootContainer
     */
    private void initTintView(ViewGroup rootContainer) {
        // Full-screen content removes the status-bar placeholder and calls onSetActionBarPadding
        // so subclasses can offset for the status bar; otherwise the placeholder is kept and
        // passed to onProcessTintView.
        View realTintView = rootContainer.findViewById(R.id.id_system_tint_status_bar_view);
        // Layouts without the placeholder skip both hooks.
        if (realTintView == null) {
            return;
        }

        if (mContentViewFullScreen) {
            // After removal, getTintView returns null and the placeholder can no longer be toggled
            // by setStatusBarTintEnabled.
            rootContainer.removeView(realTintView);
            onSetActionBarPadding();
        }
        else {
            onProcessTintView(realTintView);
        }
    }

    /**
     * 获取默认的ActionBar对象，主要用于在ContextActionBar和普通ActionBar直接切换
     * @return
     * @see {@link ActionBar}
     */
    @Override
    public ActionBar getDefaultContextActionBar() {
        // A non-null bar from the delegate wins; otherwise a new bar is built with the same back
        // text and hidden extras as the main one, but without an id, listeners or a parent.
        if (mActionBarInterface != null) {
            ActionBar bar = mActionBarInterface.getDefaultContextActionBar();
            if (bar != null) {
                return bar;
            }
        }

        ActionBar actionBar = new ActionBar(getContext());
        actionBar.setContentDescription("上下文ActionBar");
        actionBar.setLeftTitle(getContext().getResources().getString(R.string.action_bar_back));
        actionBar.setBackImageViewVisible(true);
        actionBar.setLeftSecondViewVisibility(View.GONE);
        actionBar.setBottomLineVisibility(View.GONE);
        return actionBar;
    }

    /**
     * 子类可以根据此方法，进行自己的View变换处理
     * @param rootView  根View
     * @return 处理后的根View
     */
    public View onPreHandleRootView(View rootView) {
        // 透明状态栏支持
        if (mFitSystemWindowsEnabled) {
            // Only when fit-system-windows support is on and the activity context supplies a tint
            // manager is the root passed through setFitSystemWindows.
            SystemBarTintManager tintManager = getSystemBarTintManager();
            if (tintManager != null) {
                // Any Throwable is swallowed so a failure here leaves the unwrapped root in use
                // instead of aborting view creation.
                try {
                    rootView = tintManager.setFitSystemWindows(rootView);
                } catch (Throwable ignored) {}
            }
        }

        return rootView;
    }

    /**
     * 状态栏View
     * @return
     */
    public View getTintView() {
        // Null before createView and whenever the placeholder was removed in full-screen mode.
        if (mRootContainer != null) {
            return mRootContainer.findViewById(R.id.id_system_tint_status_bar_view);
        }
        return null;
    }

    /**
     * 向RootView添加键盘弹起和收起的状态检测监听器
     */
	private void addOnGlobalLayoutListener() {
        // Does nothing unless keyboard watching was enabled before createView.
        if (!mWatchKeyboardStatus) {
            return;
        }

		// Assumes getContext() is an Activity; the listener is attached to the window's decor view
		// so it sees the whole window resize.
		final View decorView = ((Activity) getContext()).getWindow().getDecorView();
        // Removing the previous listener first keeps a repeated createView from stacking several
        // listeners on the tree.
        removeKeyboardLayoutListener();
        mKeyboardDecorView = decorView;
        mKeyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // One Rect is reused for all layout passes to avoid allocating on every pass.
                if (mLayoutRect == null) {
                    mLayoutRect = new Rect();
                }

                // The visible display frame shrinks when the soft keyboard or a navigation bar
                // covers part of the window, and its height is what the tracking compares.
                decorView.getWindowVisibleDisplayFrame(mLayoutRect);
                int height = mLayoutRect.height();

                // The first measured height becomes the baseline for keyboard height and is never
                // updated, so later values are measured against it.
                if (mWindowHeight < 0) {
                    mWindowHeight = height;
                }

                // Skips the first pass, where mCurWindowHeight is still -1, and any pass whose
                // height did not change.
                if (mCurWindowHeight > 0 && height != mCurWindowHeight) {
                    mVirtualKeyHeight = CommonUtils.getNavigationBarHeight(getContext());
                    int changeHeight = Math.abs(height - mCurWindowHeight);

                    // Example: previous height 1800, navigation bar 130. Keyboard up gives 1000, a
                    // change of 800 > 130, so popup true with keyboard height 1800 - 1000 = 800. A
                    // change of exactly 130 is a navigation bar event; a change smaller than 130,
                    // or larger but other than 130, below that limit is ignored.
                    if (changeHeight > mVirtualKeyHeight) {
                        // 键盘弹起或收起
                        if (height > mCurWindowHeight) {
                            // 键盘收起
                            onKeyboardPopup(false);
                        } else {
                            // These two steps together always leave mKeyboardHeight equal to the
                            // baseline minus the current height; the first only fills the -1
                            // placeholder.
                            if (mKeyboardHeight < 0) {
                                mKeyboardHeight = mWindowHeight - height;
                            }

                            int realKeyboardHeight = mWindowHeight - height;
                            if (mKeyboardHeight != realKeyboardHeight) {
                                mKeyboardHeight = realKeyboardHeight;
                            }

                            // Reported after the height is stored, so a delegate can read
                            // getKeyboardHeight inside the callback.
                            onKeyboardPopup(true);
                        }
                    }
                    else if (changeHeight == mVirtualKeyHeight) {
                        // 说明是虚拟按键出现或者收起
                        onVirtualKeyPopup(height < mCurWindowHeight);
                    }
                }

				// Recorded on every pass, including ignored ones, so the next comparison is always
				// against the latest height.
				mCurWindowHeight = height;
            }
        };
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(mKeyboardLayoutListener);
	}

    private void removeKeyboardLayoutListener() {
        // Detaching only from a live observer avoids an exception from a dead one; both fields are
        // cleared either way so a second call is harmless.
        if (mKeyboardDecorView != null && mKeyboardLayoutListener != null) {
            ViewTreeObserver observer = mKeyboardDecorView.getViewTreeObserver();
            if (observer.isAlive()) {
                observer.removeGlobalOnLayoutListener(mKeyboardLayoutListener);
            }
        }
        mKeyboardDecorView = null;
        mKeyboardLayoutListener = null;
    }
	
	public void setActionBarBackgroundColorResId(int resId) {
        if (mActionBar != null) {
            mActionBar.setBackgroundColorResId(resId);
        }
	}

    /**
     * 获取ActionBar对象，注意，只能获取原始的ActionBar，获取不到ContextActionBar
     * @see {@link #getContextActionBar()}
     * @return
     */
    public ActionBar getBdActionBar() {
        // Null in NONE mode, when the custom layout is skipped, or before createView.
        return mActionBar;
    }

    /**
     * 获取上下文ActionBar
     * @return
     */
    public View getContextActionBar() {
        return mContextActionBar;
    }

    /**
     * 获取ActionBar的阴影View
     * @return
     */
    public View getActionBarShadow() {
        return mActionBarShadow;
    }

    /**
     * ContextActionBar可见状态改变时
     * @param show
     */
    @Override
    public void onContextActionBarVisibleChanged(boolean show) {
        if (mActionBarInterface != null) {
            mActionBarInterface.onContextActionBarVisibleChanged(show);
        }
    }

	/**
	 * 设置ActionBar的文字标题
	 * @param theTitle	标题
	 */
	public void setActionBarTitle(String theTitle) {
        if (mActionBar != null) {
            mActionBar.setTitle(theTitle);
        }
	}
	
	/**
	 * 设置ActionBar的文字标题
	 * @param theTitleId	标题对应的资源ID
	 */
	public void setActionBarTitle(int theTitleId) {
        if (mActionBar != null) {
            mActionBar.setTitle(theTitleId);
        }
	}

	/**
	 * 显示隐藏ActionBar
	 * @param isShow	是否显示ActionBar
	 */
	public void showActionBar(boolean isShow) {
		// The flag is kept even when the container does not exist yet, and initActionBar applies
		// it later.
		mActionBarVisible = isShow;
		if (mActionBarContainer != null) {
            // GONE rather than INVISIBLE, so the content anchored below the container moves up
            // into the freed space.
            mActionBarContainer.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
	}

    protected View getTitleBarContainer() {
        return mActionBarContainer;
    }

    /**
     * 显示上下文ActionBar
     */
    public void openContextActionBar() {
        openContextActionBar(true);
    }

    /**
     * 显示上下文ActionBar
     */
    public void openContextActionBar(boolean anim) {
        // No-op for pages whose delegate did not supply a context bar.
        if (mContextActionBar == null) {
            return;
        }

        // Without animation the two bars swap at once and the callback fires immediately.
        if (!anim) {
            mContextActionBar.setVisibility(View.VISIBLE);

            if (mActionBar != null) {
                mActionBar.setVisibility(View.GONE);
            }

            onContextActionBarVisibleChanged(true);
        }
        else {
            Context context = getContext();

            // 获取系统默认短时间
            int mShortAnimationDuration = context.getResources().getInteger(
                    android.R.integer.config_shortAnimTime);

            // The ActionBar fades out and is set to GONE only when that fade ends, while the
            // context bar is made visible at once and plays its appear animation.
            Animation animation = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
            animation.setInterpolator(new AccelerateInterpolator());
            animation.setDuration(mShortAnimationDuration);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (mActionBar != null) {
                        mActionBar.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            if (mActionBar != null) {
                mActionBar.startAnimation(animation);
            }

            animation = AnimationUtils.loadAnimation(context, R.anim.anim_context_actionbar_top_appear);
            animation.setDuration(mShortAnimationDuration);

            mContextActionBar.setVisibility(View.VISIBLE);
            mContextActionBar.startAnimation(animation);

            // Fires as soon as the animations start, not after they finish.
            onContextActionBarVisibleChanged(true);
        }
    }

    /**
     * 关闭上下文ActionBar
     */
    public void closeContextActionBar() {
        closeContextActionBar(true);
    }

    /**
     * 关闭上下文ActionBar
     * @param anim  是否开启动画效果
     */
    public void closeContextActionBar(boolean anim) {
        // No-op when there is no context bar.
        if (mContextActionBar == null) {
            return;
        }

        // Without animation the bars swap back immediately and the callback fires.
        if (!anim) {
            if (mActionBar != null) {
                mActionBar.setVisibility(View.VISIBLE);
            }

            mContextActionBar.setVisibility(View.GONE);

            onContextActionBarVisibleChanged(false);
        }
        else {
            Context context = getContext();
            // 获取系统默认短时间
            int mShortAnimationDuration = context.getResources().getInteger(
                    android.R.integer.config_shortAnimTime);

            Animation animation = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
            animation.setInterpolator(new AccelerateInterpolator());
            animation.setDuration(mShortAnimationDuration);

            // The ActionBar is made visible before its fade-in starts so the animation has
            // something to draw.
            if (mActionBar != null) {
                mActionBar.setVisibility(View.VISIBLE);
                mActionBar.startAnimation(animation);
            }

            animation = AnimationUtils.loadAnimation(context, R.anim.anim_context_actionbar_top_disappear);
            animation.setDuration(mShortAnimationDuration);
            // The context bar stays visible during its disappear animation and is set to GONE only
            // when it ends.
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mContextActionBar.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            mContextActionBar.startAnimation(animation);

            // As with opening, the callback fires before the animation completes.
            onContextActionBarVisibleChanged(false);
        }
    }

    /**
     * 创建上下文ActionBar
     */
    @Override
    public View onCreateContextActionBar() {
        // Returns null without a delegate, which leaves the page with no context bar.
        if (mActionBarInterface != null) {
            return mActionBarInterface.onCreateContextActionBar();
        }
        return null;
    }

    /**
     * ActionBar返回时
     */
    @Override
    public void onActionBarBackPressed() {
        if (mActionBarInterface != null) {
            mActionBarInterface.onActionBarBackPressed();
        } else {
            // Without a delegate the page's normal back handling runs.
            onBackPressed();
        }
    }

    /**
     * ActionBar创建ActionBarItem列表事件回调
     * @param actionBar  ActionBar对象
     */
    @Override
    public void onCreateOptionsMenuItems(ActionBar actionBar) {
        if (mActionBarInterface != null) {
            mActionBarInterface.onCreateOptionsMenuItems(actionBar);
        }
    }

    /**
     * ActionBar更新ActionBarItem列表事件回调
     * @param items 菜单项列表
     */
    @Override
    public void onUpdateOptionsMenuItems(List<MenuItem> items) {
        if (mActionBarInterface != null) {
            mActionBarInterface.onUpdateOptionsMenuItems(items);
        }
    }

    /**
     * ActionBarItem的点击事件
     * @param item  ActionBarItem被用户点击后的回调方法
     */
    @Override
    public void onOptionsMenuItemSelected(MenuItem item) {
        if (mActionBarInterface != null) {
            mActionBarInterface.onOptionsMenuItemSelected(item);
        }
    }

    /**
     * 更新菜单项的内容
     * @param item
     */
    public void updateMenuItem(MenuItem item) {
        if (mActionBar != null && item != null) {
            mActionBar.updateMenuItem(item);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The menu key toggles the overflow menu; when no bar exists or the toggle reports false,
        // the key goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            boolean result = (mActionBar != null && mActionBar.toggleOverflowMenu());
            if (result) {
                return true;
            }
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The tracking hook runs only when skipping has not been requested.
        if (!isSkipTracker()) {
            trackOnResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Any open overflow menu is dismissed so it is not left showing while the page is paused.
        if (mActionBar != null) {
            mActionBar.dismissOverflowMenu();
        }

        if (!isSkipTracker()) {
            trackOnPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Tasks are stopped but the managers are not quit; the keyboard listener is detached from
        // the decor view.
        stopTasks();
        removeKeyboardLayoutListener();
    }

    /**
     * 显示/隐藏ActionBar的阴影视图
     * @param show
     */
    public void showActionBarShadow(boolean show) {
        if (mActionBarShadow != null) {
            mActionBarShadow.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 键盘弹起或收起事件回调
     *
     * @param popup 是否是弹起。true 表示键盘弹出，false 表示键盘收起
     */
    @Override
    public void onKeyboardPopup(boolean popup) {
        // The flag is updated before the delegate runs, so isKeyboardShown already returns the new
        // state inside the callback.
        mKeyboardShown = popup;
        if (mActionBarInterface != null) {
            mActionBarInterface.onKeyboardPopup(popup);
        }
    }

    /**
     * 虚拟按键出现或收起事件
     *
     * @param popup 是否是弹起。true 表示虚拟按键弹出，false表示虚拟按键收起
     */
    @Override
    public void onVirtualKeyPopup(boolean popup) {
        // Same ordering as onKeyboardPopup: the stored state changes before the delegate is told.
        mVirtualKeyShown = popup;
        if (mActionBarInterface != null) {
            mActionBarInterface.onVirtualKeyPopup(popup);
        }
    }

    /**
     * 虚拟键盘是否显示
     * @return
     */
    public boolean isVirtualKeyShown() {
        return mVirtualKeyShown;
    }

    /**
     * 虚拟按键的高度
     * @return
     */
    public int getVirtualKeyHeight() {
        return mVirtualKeyHeight;
    }

    /**
     * 键盘是否显示
     * @return
     */
    public boolean isKeyboardShown() {
        return mKeyboardShown;
    }

    /**
     * 修改ActionBar位置
     * @param mode ActionBar的显示模式
     */
    public void setActionBarMode(ActionBarMode mode) {
        // Any exception while moving views is printed and swallowed, so a failed relayout can
        // leave the mode field already changed.
        try {
            if (mActionBarMode != mode) {
                // Before the ActionBar exists (not yet created, NONE mode, or skipped layout) only
                // the field changes.
                if (mActionBar == null) {
                    mActionBarMode = mode;
                    return;
                }

                View contentView = mActionBarActivityContentView;
                if (contentView != null) {
                    // The stored mode is updated only when there is a content view; setting NONE
                    // or an unlisted value updates the field without moving the view.
                    mActionBarMode = mode;
                    // The cast requires the content to still carry RelativeLayout params, as set
                    // in createView.
                    RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
                    ViewGroup vg = (ViewGroup)contentView.getParent();
                    if (mActionBarMode == ActionBarMode.TOP) {
                        // Clearing ALIGN_PARENT_TOP with 0 undoes what full-screen HOVER or BELOW
                        // may have set, so the content sits under the title bar again.
                        rlp.addRule(RelativeLayout.BELOW, R.id.title_bar_container);
                        rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                        vg.removeView(contentView);
                        // Removing and re-adding at index 2 makes the new rules apply and restores
                        // TOP's drawing order.
                        vg.addView(contentView, 2, rlp);
                    }
                    else if (mActionBarMode == ActionBarMode.HOVER) {
                        // Full-screen content drops the BELOW anchor and aligns to the parent top
                        // so it runs under the action bar; otherwise it starts below the
                        // status-bar placeholder.
                        if (mContentViewFullScreen) {
                            rlp.addRule(RelativeLayout.BELOW, 0);
                            rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                        }
                        else {
                            rlp.addRule(RelativeLayout.BELOW, R.id.id_system_tint_status_bar_view);
                        }
                        vg.removeView(contentView);
                        // Index 0 places the content first in drawing order, so the title bar and
                        // the other children draw over it.
                        vg.addView(contentView, 0, rlp);
                    }
                    else if (mActionBarMode == ActionBarMode.BELOW) {
                        if (mContentViewFullScreen) {
                            rlp.addRule(RelativeLayout.BELOW, 0);
                            rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                        }
                        else {
                            rlp.addRule(RelativeLayout.BELOW, R.id.id_system_tint_status_bar_view);
                        }
                        // The footer anchor is re-added here so the content stays above the footer
                        // container.
                        rlp.addRule(RelativeLayout.ABOVE, R.id.state_footer_view_container);
                        vg.removeView(contentView);
                        vg.addView(contentView, 2, rlp);
                    }
                    // Focus is requested again because the view was detached and re-added.
                    contentView.requestFocus();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 获取ActionBar的显示模式
     * @return 显示模式
     */
    public ActionBarMode getActionBarMode() {
        return mActionBarMode;
    }

    /**
     * 内容区域是否完全填充，如果为true，表示内容区域会填充满Activity，否则，会留出statusbar的空间
     * @return
     */
    public boolean isContentViewFullScreen() {
        return mContentViewFullScreen;
    }

    /**
     * 是否自动检测键盘状态的变化
     * @return
     */
    public boolean isWatchKeyboardStatus() {
        return mWatchKeyboardStatus;
    }

    /**
     * 设置内容区域是否完全填充。如果为true，表示内容区域会填充满Activity，否则，会留出statusbar的空间
     * @param fullScreen 如果为true，表示内容区域会填充满Activity，否则，会留出statusbar的空间
     */
    public void setContentViewFullScreen(boolean fullScreen) {
        mContentViewFullScreen = fullScreen;
    }

    /**
     * 获取SystemBarTintManager对象
     * @return  SystemBarTintManager对象
     */
    @Override
    public SystemBarTintManager getSystemBarTintManager() {
        // The tint manager is owned by the activity context; the other tint methods do nothing
        // when it is null.
        return getActivityContext().getSystemBarTintManager();
    }

    /**
     * 是否开启StatusBar的沉浸式效果
     * @param enable
     */
    @Override
    public void setStatusBarTintEnabled(boolean enable) {
        // 系统不支持沉浸式状态栏时强制关闭
        if (!SystemBarTintManager.isSupportedSystemBarTint()) {
            // On systems without tint support the request is turned into a disable, so the
            // placeholder below is hidden too.
            enable = false;
        }

        SystemBarTintManager stm = getSystemBarTintManager();
        if (stm != null) {
            stm.setStatusBarTintEnabled(enable);
        }

        ViewGroup rootContainer = mRootContainer;
        if (rootContainer != null) {
            View v = rootContainer.findViewById(R.id.id_system_tint_status_bar_view);
            if (v != null) {
                // The placeholder's visibility follows the final enable value, and nothing changes
                // when it was removed in full-screen mode.
                if (enable) {
                    v.setVisibility(View.VISIBLE);
                }
                else {
                    v.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 设置StatusBar的颜色
     * @param color
     */
    @Override
    public void setStatusBarTintColor(int color) {
        SystemBarTintManager stm = getSystemBarTintManager();
        if (stm != null) {
            // The second argument is passed unchanged to the tint manager.
            stm.setStatusBarTintColor(color, true);
        }
    }

    /**
     * 设置StatusBar的模式。@see {@link com.bravadex.android.talent.baseact.systembar.SystemBarTintManager.StatusBarMode}
     * @param tintMode
     */
    @Override
    public void setStatusBarTintMode(SystemBarTintManager.StatusBarMode tintMode) {
        SystemBarTintManager stm = getSystemBarTintManager();
        if (stm != null) {
            stm.setStatusBarTintMode(tintMode);
        }
    }

    /**
     * 设置底部的NavigationBar颜色
     */
    public void setDeviceNavigationBarColor(int color) {
        Window w = null;
        // With no Activity the window stays null and is passed to CommonUtils as is.
        if (getActivity() != null) {
            w = getActivity().getWindow();
        }

        CommonUtils.setNavigationBarColor(w, color);
    }

    /**
     * ActionBar的双击事件
     */
    @Override
    public void onActionBarDoubleClick() {
        if (mActionBarInterface != null) {
            mActionBarInterface.onActionBarDoubleClick();
        }
    }

    /**
     * 设置ActionBar阴影的Color
     */
    public void setActionBarShadowColor(int color) {
        if (mActionBarShadow != null) {
            mActionBarShadow.setBackgroundColor(color);
        }
    }

    /**
     * 添加一个自定义的View，这个View会添加到ActionBar容器的下方。
     *
     * @param customView   自定义的View
     */
    public void addCustomView(View customView) {
        // Returns without adding when there is no root, when the custom layout is skipped, or when
        // the view is null.
        if (mRootContainer == null) {
            return;
        }
        if (mSkipInflatingCustomLayout) {
            return;
        }

        if (customView != null) {
            // A view can have only one parent, so it is detached from any previous one first.
            if (customView.getParent() != null) {
                ViewGroup vg = (ViewGroup)customView.getParent();
                vg.removeView(customView);
            }

            View container = mRootContainer;
            // If onPreHandleRootView replaced the root with a non-RelativeLayout wrapper, the view
            // is not added at all.
            if (container instanceof RelativeLayout) {
                RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                // The view fills the area below the title bar container and is appended last, so
                // it draws over earlier children such as the content.
                rllp.addRule(RelativeLayout.BELOW, R.id.title_bar_container);
                // The margin is half a dp converted to pixels plus the extra pixels from
                // getCustomViewTopMargin, which is 0 without a delegate.
                rllp.topMargin = CommonUtils.dip2px(getContext(),0.5f) + getCustomViewTopMargin();
                ((RelativeLayout)container).addView(customView, rllp);
            }
        }
    }


    /**
     * 添加一个底部的FooterView
     * @param footerView    被添加的FooterView
     */
    public void addFooterView(View footerView) {
        if (mRootContainer == null) {
            return;
        }

        // Footers require the inflated layout; with the custom layout skipped nothing is added.
        if (mSkipInflatingCustomLayout) {
            return;
        }

        View container = mRootContainer.findViewById(R.id.state_footer_view_container);
        // Only a FrameLayout footer container is accepted; any other type or a null view is
        // ignored.
        if (footerView != null && container instanceof FrameLayout) {
            if (footerView.getParent() != null) {
                ViewGroup vg = (ViewGroup)footerView.getParent();
                vg.removeView(footerView);
            }

            ViewGroup.LayoutParams hostLayoutParams = footerView.getLayoutParams();
            // -2 is the value of WRAP_CONTENT, used when the footer has no params.
            int height = -2;
            if (hostLayoutParams != null) {
                height = hostLayoutParams.height;
            }
            // A full-height request is turned into wrap so the footer cannot take over the page; a
            // fixed height such as 120 px is kept, and the width is always full.
            if (height == ViewGroup.LayoutParams.MATCH_PARENT) {
                height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            ((FrameLayout) container).addView(footerView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, height));
        }
    }

    /**
     * addCustomView添加的View需要额外增加的TopMargin，单位：px
     * @return
     */
    @Override
    public int getCustomViewTopMargin() {
        // Without a delegate no extra margin is added.
        if (mActionBarInterface != null) {
            return mActionBarInterface.getCustomViewTopMargin();
        }

        return 0;
    }

    /**
     * 键盘的高度。单位：px
     * @return
     */
    public int getKeyboardHeight() {
        return mKeyboardHeight;
    }

    /**
     * 根容器View Layout回调
     */
    @Override
    public void onRootViewLayout(boolean changed, int l, int t, int r, int b) {
        // Reached only through the layout-watching root set up in createView.
        if (mActionBarInterface != null) {
            mActionBarInterface.onRootViewLayout(changed, l, t, r, b);
        }
    }

    /**
     * 获取内部维护的默认TaskManager
     * @return 任务管理器
     * @see #getTaskManager(String)
     */
    public TaskManager getTaskManager() {
        // The default name is built from the runtime class name, so a subclass named ListPage asks
        // for "TaskManager_ListPage" and repeated calls pass the same name.
        return getTaskManager("TaskManager_" + getClass().getSimpleName());
    }

    /**
     * 根据名称获取唯一的任务管理器
     * @param name  任务管理器名称
     * @return 任务管理器
     * @see #getTaskManager()
     */
    public TaskManager getTaskManager(String name) {
        // The single-name form always passes autoPause as true.
        return getTaskManager(name, true);
    }

    /**
     * 根据名称获取唯一的任务管理器
     * <ul>
     *     <li>1. 如果存在多个任务管理器，那么需要分配不同的名称。页面销毁时会停止所有任务。</li>
     *     <li>2. 如果没有明确的任务管理器名称，和{@link #getTaskManager()}获取到的是同一个对象</li>
     * </ul>
     * @param name         任务管理器名称
     * @param autoPause    传给任务调度器的参数
     * @return 任务管理器
     * @see #getTaskManager()
     */
    public TaskManager getTaskManager(String name, boolean autoPause) {
        // The holder is created on first use; the name and autoPause are passed through unchanged.
        if (mTaskScheduler == null) {
            mTaskScheduler = new TaskManagerHolder();
        }
        return mTaskScheduler.getTaskManager(name, autoPause);
    }

    public boolean isTaskRunning() {
        // Reports false when no task manager was ever requested.
        if (mTaskScheduler != null) {
            return mTaskScheduler.isTaskRunning();
        }
        return false;
    }

    /**
     * 停止当前所有TaskManager执行的Task
     */
    public void stopTasks() {
        // Called from onDestroy; does nothing when no holder was created.
        if (mTaskScheduler != null) {
            mTaskScheduler.stopTasks();
        }
    }

    /**
     * 退出所有的任务管理器
     */
    public void quit() {
        // Only quit ends the managers themselves; onDestroy calls stopTasks instead.
        if (mTaskScheduler != null) {
            mTaskScheduler.quit();
        }
    }

    /**
     * 设置是否跳过Tracker调用
     * @param skipTrack
     */
    @Override
    public void setIsSkipTracker(boolean skipTrack) {
        // Read by onResume and onPause to decide whether the tracking hooks run.
        mIsSkipTracker = skipTrack;
    }

    @Override
    public boolean isSkipTracker() {
        return mIsSkipTracker;
    }

    /**
     * 本页面是否执行过trackOnResume方法
     * @return
     */
    @Override
    public boolean isSkipTrackerVisited() {
        // Despite its name, this returns whether trackOnResume has run, not whether tracking was
        // skipped.
        return mIsTrackerVisited;
    }

    /**
     * 设置本页面是否执行过trackOnResume方法
     * @param trackerVisitedFlag
     */
    @Override
    public void setSkipTrackerVisited(boolean trackerVisitedFlag) {
        mIsTrackerVisited = trackerVisitedFlag;
    }

    /**
     * Tracker方法，未设置setIsSkipTracker时在onResume中调用
     */
    @Override
    public void trackOnResume() {
        // The base implementation only records that it ran; an override that does not call super
        // leaves isSkipTrackerVisited false.
        setSkipTrackerVisited(true);
    }

    /**
     * Tracker方法，未设置setIsSkipTracker时在onPause中调用
     * @see {@link #trackOnResume()}
     */
    @Override
    public void trackOnPause() {
    }

    /**
     * 非全屏模式下处理状态栏占位View
     */
    public void onProcessTintView(View marginView) {

    }

    /**
     * 如果开启了全屏模式，那么就手动适配statusbar的高度
     */
    protected void onSetActionBarPadding() {

    }
}
