/*
 * Abstract bottom-gravity page dialog that wraps SqAlertDialog.Builder. Its setters forward to a
 * builder configured in the constructor, and those settings take effect when show() builds a
 * dialog. The first show() inflates a root layout with loading, network-error and content views,
 * puts the subclass's onCreateView result into the content container, and then builds and shows
 * the dialog. Show, dismiss, key, keyboard, layout and button events reach the protected hooks
 * before any user listener. The protected show and dismiss helpers toggle the sub-views and do
 * nothing until that first show().
 */
package com.norveza.android.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.norveza.android.ui.NetworkErrorView;
import com.norveza.controller.ui.R;

/**
 * 带加载视图和网络错误视图的底部弹出对话框
 */
public abstract class PageDialog {

    /**
     * 内容区域
     */
    private ViewGroup mContentView;

    /**
     * 对话框root View
     */
    private View mRootView;

    /**
     * Both stay null until initContentView inflates the root, which is why each helper checks for
     * null.
     */
    private LoadingView mLoadingView;
    private NetworkErrorView mNetErrorView;
    private final Context mContext;
    private final SqAlertDialog.Builder mBuilder;
    /**
     * Applied whenever an error view is shown, not when the setter runs.
     */
    private boolean mNetErrorViewIconVisible = true;
    /**
     * Read only in initContentView, which runs once, so a change after the first show() has no
     * effect.
     */
    private boolean mContentScrollable = true;
    /**
     * Null before show(); each show() call replaces it with a newly built dialog.
     */
    private SqAlertDialog mDialog;
    /**
     * Kept here instead of in the builder because show() installs its own dismiss listener, which
     * calls onPageDismiss and then this one.
     */
    private DialogInterface.OnDismissListener mOnDismissListener;

    /**
     * Defaults: layout style 4, close button visible, and content not stretched to full height.
     */
    public PageDialog(Context context) {
        mContext = context;
        mBuilder = new SqAlertDialog.Builder(context);
        mBuilder.setLayoutStyle(4);
        mBuilder.setCloseButtonVisible(true);
        mBuilder.setFullHeight(false);
    }

    public Context getContext() {
        return mContext;
    }

    public PageDialog setCancelable(boolean cancelable) {
        mBuilder.setCancelable(cancelable);
        return this;
    }

    public PageDialog setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
        mBuilder.setOnCancelListener(onCancelListener);
        return this;
    }

    public PageDialog setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        mBuilder.setCanceledOnTouchOutside(canceledOnTouchOutside);
        return this;
    }

    public PageDialog setTitle(CharSequence title) {
        mBuilder.setTitle(title);
        return this;
    }

    public PageDialog setCloseButtonVisible(boolean visible) {
        mBuilder.setCloseButtonVisible(visible);
        return this;
    }

    /**
     * The top-left and top-right setters map onto the builder's bottom-left and choose-button
     * settings.
     */
    public PageDialog setLeftTopButtonText(String text) {
        mBuilder.setBottomLeftButtonText(text);
        return this;
    }

    public PageDialog setRightTopButtonVisible(boolean visible) {
        mBuilder.setChooseButtonVisible(visible);
        return this;
    }

    public PageDialog setRightTopButtonText(String text) {
        mBuilder.setChooseButtonText(text);
        return this;
    }

    public PageDialog setTitleBarVisible(boolean visible) {
        mBuilder.setTitleViewVisible(visible);
        return this;
    }

    public PageDialog setContentFullScreen(boolean fullScreen) {
        mBuilder.setFullHeight(fullScreen);
        return this;
    }

    public PageDialog setHeight(int height) {
        mBuilder.setDialogHeight(height);
        return this;
    }

    public PageDialog setBottomContentView(View view) {
        mBuilder.setBottomContentView(view);
        return this;
    }

    public PageDialog setBottomContentViewVisible(boolean visible) {
        mBuilder.setBottomContentVisible(visible);
        return this;
    }

    public PageDialog setCloseButtonOnClickListener(View.OnClickListener listener) {
        mBuilder.setCloseClickListener(listener);
        return this;
    }

    public PageDialog setRightTopButtonOnClickListener(View.OnClickListener listener) {
        mBuilder.setChooseClickListener(listener);
        return this;
    }

    public PageDialog setLeftTopButtonOnClickListener(View.OnClickListener listener) {
        mBuilder.setBottomLeftClickListener(listener);
        return this;
    }

    /**
     * The wrapper in show() reads this field when dismissal happens, so a listener set after
     * show() is still called.
     */
    public PageDialog setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
        mOnDismissListener = dismissListener;
        return this;
    }

    public PageDialog setNetErrorViewIconVisible(boolean visible) {
        mNetErrorViewIconVisible = visible;
        return this;
    }

    /**
     * 设置是否一直监听键盘状态
     *
     * @param watchKeyboardStatus true，一直监听；false不监听
     * @return 返回当前dialog对象
     */
    public PageDialog setWatchKeyboardStatus(boolean watchKeyboardStatus) {
        this.mBuilder.setWatchKeyboardStatus(watchKeyboardStatus);
        return this;
    }

    public PageDialog setContentMaxHeight(int maxHeight) {
        this.mBuilder.setMaxDialogHeight(maxHeight);
        return this;
    }

    public PageDialog setRootViewClickListener(View.OnClickListener listener) {
        mBuilder.setRootClickListener(listener);
        return this;
    }

    /**
     * The onPositiveButtonClick hook always runs first; the given listener runs only when it is
     * non-null.
     */
    public PageDialog setPositiveButton(CharSequence text, final DialogInterface.OnClickListener onClickListener) {
        mBuilder.setPositiveButton(text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onPositiveButtonClick();
                if (null != onClickListener) {
                    onClickListener.onClick(dialog, which);
                }
            }
        });
        return this;
    }

    public PageDialog setAutoDismiss(boolean autoDismiss) {
        mBuilder.setDismissOnButtonClick(autoDismiss);
        return this;
    }

    public PageDialog setAnimEnterStyle(int anim) {
        mBuilder.setEnterAnimation(anim);
        return this;
    }

    public PageDialog setAnimExitStyle(int anim) {
        mBuilder.setExitAnimation(anim);
        return this;
    }

    /**
     * Same order as the positive button: onNegativeButtonClick runs first, then the optional
     * listener.
     */
    public PageDialog setNegativeButton(CharSequence text, final DialogInterface.OnClickListener onClickListener) {
        mBuilder.setNegativeButton(text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onNegativeButtonClick();
                if (null != onClickListener) {
                    onClickListener.onClick(dialog, which);
                }
            }
        });
        return this;
    }

    /**
     * 设置对话框标题的位置
     *
     * @param alignStyle 标题的位置样式
     * @return 返回当前dialog对象
     */
    public PageDialog setTitleAlignment(int alignStyle) {
        mBuilder.setTitleAlignment(alignStyle);
        return this;
    }

    public PageDialog setBackgroundDrawable(Drawable drawable) {
        mBuilder.setBackgroundDrawable(drawable);
        return this;
    }

    public PageDialog setStyleId(int style) {
        mBuilder.setDialogStyle(style);
        return this;
    }

    /**
     * False before the first show() because mDialog is still null.
     */
    public boolean isShowing() {
        return null != mDialog && mDialog.isShowing();
    }

    public SqAlertDialog getDialog() {
        return mDialog;
    }

    /**
     * 设置页面是否可以滚动，true，为可滚动，false，不可滚动
     *
     * @param scrollable true，可滚动，false
     */
    public void setContentScrollable(boolean scrollable) {
        this.mContentScrollable = scrollable;
    }

    /**
     * initContentView must run first so mRootView exists for setContentView2. Later calls reuse
     * that root view but build a new dialog and replace mDialog; reShow() redisplays the existing
     * one instead.
     */
    public final PageDialog show() {
        initContentView();
        mDialog = mBuilder.setGravity(Gravity.BOTTOM)
                .setContentView2(mRootView)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        onPageDismiss();
                        if (null != mOnDismissListener) {
                            mOnDismissListener.onDismiss(dialog);
                        }
                    }
                })
                .setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        onPageShow();
                    }
                })
                .setKeyboardPopupListener(new SqAlertDialog.KeyboardPopupListener() {
                    @Override
                    public void onKeyboardPopup(SqAlertDialog dialog, boolean popup) {
                        PageDialog.this.onKeyboardPopup(dialog, popup);
                    }
                })
                .setLayoutListener(new SqAlertDialog.LayoutListener() {
                    @Override
                    public void onLayoutChanged(int l, int t, int r, int b) {
                        // The builder's layout callback carries no view, so the hook always
                        // receives null for v.
                        PageDialog.this.onLayoutChange(null, l, t, r, b);
                    }
                })
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Returning true from onKeyEvent consumes the key; the default false lets
                        // back and other keys be handled normally.
                        return PageDialog.this.onKeyEvent(keyCode, event);
                    }
                })
                .show2();
        return this;
    }

    public void dismiss() {
        if (null != mDialog) {
            mDialog.dismiss();
        }
    }

    /**
     * Only redisplays a dialog that exists and is hidden; it never builds a new one.
     */
    public void reShow() {
        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.show();
        }
    }

    /**
     * 对话框显示时回调该方法
     */
    protected void onPageShow() {

    }

    protected void onPageDismiss() {

    }

    protected void onPositiveButtonClick() {

    }

    protected void onNegativeButtonClick() {

    }

    protected boolean onKeyEvent(int keyCode, KeyEvent event) {
        return false;
    }

    protected void onKeyboardPopup(SqAlertDialog dialog, boolean popup) {

    }

    protected void onLayoutChange(View v, int l, int t, int r, int b) {
    }

    /**
     * The content, loading and error helpers each change only their own view, so showing one does
     * not hide the others.
     */
    protected void showContentView() {
        if (mContentView != null) {
            mContentView.setVisibility(View.VISIBLE);
        }
    }

    protected void dismissContentView() {
        if (mContentView != null) {
            mContentView.setVisibility(View.GONE);
        }
    }

    protected void showLoadingView() {
        if (mLoadingView != null) {
            mLoadingView.show();
        }
    }

    protected void setLoadingViewBg(int color) {
        if (mLoadingView != null) {
            mLoadingView.setBackgroundColor(color);
        }
    }

    /**
     * 设置loading展示文案
     */
    protected void setLoadingMsg(String msg, int fontColor) {
        if (mLoadingView != null) {
            mLoadingView.setLoadingMsg(msg, fontColor);
        }
    }

    /**
     * 设置loading的文字，同时显示loading视图
     *
     * @param msg
     */
    protected void showLoadingView(String msg) {
        if (mLoadingView != null) {
            mLoadingView.setLoadingMsg(msg);
            mLoadingView.show();
        }
    }

    protected void dismissLoadingView() {
        if (mLoadingView != null) {
            mLoadingView.dismiss();
        }
    }

    protected boolean isLoadingViewShown() {
        return mLoadingView != null && mLoadingView.isShown();
    }

    /**
     * The icon flag is reapplied each time, so a change made through setNetErrorViewIconVisible
     * shows on the next call.
     */
    protected void showNetErrorView() {
        if (mNetErrorView != null) {
            mNetErrorView.setWiFiViewVisible(mNetErrorViewIconVisible);
            mNetErrorView.show();
        }
    }

    protected void showNetErrorView(String errorText) {
        if (mNetErrorView != null) {
            mNetErrorView.setWiFiViewVisible(mNetErrorViewIconVisible);
            mNetErrorView.setErrorText(errorText);
            mNetErrorView.show();
        }
    }

    protected void showNetErrorView(String errorText, String retryText) {
        if (mNetErrorView != null) {
            mNetErrorView.setWiFiViewVisible(mNetErrorViewIconVisible);
            mNetErrorView.setErrorText(errorText);
            mNetErrorView.setRetryText(retryText);
            mNetErrorView.show();
        }
    }

    protected void dismissNetErrorView() {
        if (mNetErrorView != null) {
            mNetErrorView.dismiss();
        }
    }

    protected void setNetErrorViewBg(int color) {
        if (mNetErrorView != null) {
            mNetErrorView.setBackgroundColor(color);
        }
    }

    protected void setNetErrorViewTextColor(int color) {
        if (mNetErrorView != null) {
            mNetErrorView.setTextColor(color);
        }
    }

    protected boolean isNetErrorViewShown() {
        return mNetErrorView != null && mNetErrorView.isShown();
    }

    /**
     * Puts contentView as the only child of the visible content container and returns the previous first
     * child, or null. Any other children are dropped. Does nothing when contentView is null or
     * before the first show().
     */
    protected View setContentView(View contentView) {
        View removedView = null;
        if (mRootView != null) {
            // mContentView is either the scroll or the frame container, chosen once in
            // initContentView; the local name does not change that.
            ViewGroup scrollView = mContentView;

            if (contentView != null) {
                //如果contentView已有父容器，再次添加会导致异常，
                //这里手动remove之前的父容器
                if (contentView.getParent() != null) {
                    ((ViewGroup) (contentView.getParent())).removeView(contentView);
                }

                final int childCount = scrollView.getChildCount();
                if (childCount > 0) {
                    // 获取之前的子视图
                    removedView = scrollView.getChildAt(0);
                }

                //移除其他控件
                scrollView.removeAllViews();
                //添加需要容器
                scrollView.addView(contentView);
            }
        }
        return removedView;
    }

    /**
     * Only the ScrollView is affected. When content is not scrollable that view is GONE, and
     * before the first show() nothing happens.
     */
    public void setFillViewport(boolean fillViewport) {
        if (mRootView != null) {
            final View contentView = mRootView.findViewById(R.id.page_content_scrollview);
            if (contentView instanceof ScrollView) {
                ((ScrollView) contentView).setFillViewport(fillViewport);
            }
        }
    }

    /**
     * The mRootView guard makes this run once per PageDialog. Example: with mContentScrollable
     * false the frame becomes visible, the ScrollView becomes GONE, and mContentView is the frame.
     */
    private void initContentView() {
        if (mRootView != null) {
            return;
        }

        Context context;
        if (null == (context = mContext)) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        mRootView = inflater.inflate(R.layout.act_page_root_layout, null);
        mLoadingView = mRootView.findViewById(R.id.page_loadingview);
        mNetErrorView = mRootView.findViewById(R.id.page_net_errorview);
        // A clickable error view takes the touches itself, so taps on it do not reach the content
        // underneath.
        mNetErrorView.setClickable(true);
        mNetErrorView.setRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRetryClicked(view);
            }
        });

        ViewGroup scrollView = mRootView.findViewById(R.id.page_content_scrollview);
        ViewGroup frameLayout = mRootView.findViewById(R.id.page_content_frameLayout);
        if (mContentScrollable) {
            scrollView.setVisibility(View.VISIBLE);
            frameLayout.setVisibility(View.GONE);
            mContentView = scrollView;
        } else {
            scrollView.setVisibility(View.GONE);
            frameLayout.setVisibility(View.VISIBLE);
            mContentView = frameLayout;
        }

        // The returned view replaces any children the container was inflated with, so it must not
        // already have a parent. A null return leaves the container as inflated.
        View onCreateView = onCreateView(inflater, mContentView);
        if (null != onCreateView) {
            mContentView.removeAllViews();
            mContentView.addView(onCreateView);
        }
    }

    /**
     * No-op by default; called by the error view's retry button.
     */
    protected void onRetryClicked(View view) {

    }

    /**
     * Called once, during the first show(), with the chosen content container as parent.
     */
    protected abstract View onCreateView(LayoutInflater inflater, ViewGroup parent);
}
