/*
 * Builds and shows a themed dialog through its nested Builder. Setters on the Builder only store
 * options. show2 then calls buildDialog, which creates the dialog once, attaches listeners, either
 * inflates the shared layout or sets the caller's view, and applies window size, gravity and
 * animations. The dialog keeps a reference back to its Builder, so its overridden callbacks (soft
 * input mode, back press, touch, keyboard height) read their options from there. The night-mode
 * switches are static and so shared by all instances. On API 26+ show can be deferred: it
 * registers an app-wide activity lifecycle callback that shows the dialog when its own activity
 * resumes, and dismiss unregisters that callback.
 */
package com.norveza.android.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravadex.android.skin.attr.DynamicAttrs;
import com.bravadex.android.skin.base.SkinDialog;
import com.bravadex.android.skin.observer.DynamicView;
import com.bravadex.android.talent.baseact.systembar.CutoutScreenManager;
import com.bravadex.android.utils.AndroidVersion;
import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.DisplayUtils;
import com.norveza.UiTypeConfig;
import com.norveza.controller.ad.common.view.ui.dialog.CommonFixedEllipsizeTextView;
import com.norveza.controller.ad.common.view.ui.dialog.CommonLayoutWatchFrameLayout;
import com.norveza.android.ui.NightMaskMaxHeightLinearLayout;
import com.norveza.controller.ui.R;
import com.norveza.skin.SkinViewBinder;
import com.norveza.support.global.AppLog;
import com.norveza.support.global.app.ActivityLifecycleAdapter;
import com.norveza.support.global.app.ActivityStack;
import com.norveza.support.global.app.AppContextHolder;
import com.norveza.support.global.app.ForegroundMonitor;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用样式的dialog，通过 Builder 创建
 */
public class SqAlertDialog extends SkinDialog {

    private static final String TAG = "SqAlertDialog";

    public static final int DIALOG_CUSTOM = 9;
    /**
     * Values for Builder.setLayoutStyle. STYLE2 also moves gravity to bottom. STYLE3 replaces the
     * inflated layout with the view from setContentView2. STYLE4 and STYLE5 count as flat layouts,
     * which get a plain color background and a night mask with no corner radius.
     */
    public static final int DIALOG_CUSTOM_STYLE1 = 0;
    public static final int DIALOG_CUSTOM_STYLE2 = 1;
    public static final int DIALOG_CUSTOM_STYLE3 = 2;
    public static final int DIALOG_CUSTOM_STYLE4 = 3;
    public static final int DIALOG_CUSTOM_STYLE5 = 4;

    /**
     * Values for Builder.setTitleAlignment; any other value falls back to centered in inflateView.
     */
    public static final int TITLE_ALIGNMENT_LEFT = 0;
    public static final int TITLE_ALIGNMENT_CENTER = 1;
    public static final int TITLE_ALIGNMENT_RIGHT = 2;

    /**
     * Process-wide state, read by inflateView only when it first inflates a content root, to
     * configure that root's night mask.
     */
    private static boolean enableDayNightMode;
    private static boolean isNightMode;
    private static int nightMaskColor;

    public static final int NO_SELECT_ITEM_OR_ITEMID = -1;

    /**
     * Marks "no animation chosen". applyWindowParams replaces it with default resources only for
     * bottom or top gravity, and the show and dismiss listeners skip swapping animations while it
     * remains.
     */
    private static final int DEFAULT_ANIM = -1;

    /**
     * Set by Builder.buildDialog through setBuilder; null when the dialog was created another way,
     * which is why every accessor checks it.
     */
    private Builder mBuilder;
    private Context mContext;

    /**
     * Toggled by the select-all button's default handler and read by updateChooseButtonText to
     * pick the select-all or deselect-all label.
     */
    private boolean mAlreadyAllSelected;

    /**
     * Defaults to false, in which case show never defers and always calls directShow.
     */
    protected boolean mCheckActivityTop;

    public static void enableDayNightMode() {
        enableDayNightMode = true;
    }

    public static void disableDayNightMode() {
        enableDayNightMode = false;
        setIsNightMode(false);
    }

    /**
     * Ignored while day/night mode is disabled, so enableDayNightMode has to be called first for a
     * true value to stick.
     */
    public static void setIsNightMode(boolean isNightMode) {
        if (enableDayNightMode) {
            SqAlertDialog.isNightMode = isNightMode;
        }
    }

    /**
     * Returns false whenever the feature is disabled, whatever the stored flag holds.
     */
    public static boolean isNightMode() {
        return enableDayNightMode && isNightMode;
    }

    /**
     * Read only when a Builder first inflates its layout, so dialogs already built keep their old
     * mask color.
     */
    public static void setNightMaskColor(int nightMaskColor) {
        SqAlertDialog.nightMaskColor = nightMaskColor;
    }

    protected void setAlreadyAllSelected(boolean isSelected) {
        mAlreadyAllSelected = isSelected;
    }

    /**
     * Builder.createDialog uses the themed constructor below, so this one only serves direct
     * subclass construction.
     */
    protected SqAlertDialog(final Context context) {
        super(context, R.style.NoTitleDialog);
        mContext = context;
    }

    protected SqAlertDialog(final Context context, final int themeId) {
        super(context, themeId);
        mContext = context;
    }

    protected SqAlertDialog(final Context context, final boolean cancelable,
                            final DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
    }

    /**
     * Window flags are set here because the window exists by now and the content is not yet shown.
     * Fullscreen is applied only on API 19+. Keyboard watching uses adjust-resize, so the window's
     * visible frame shrinks when the keyboard opens; that shrink is what KeyboardStatusWatcher
     * measures.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getDialogFullScreen()) {
            if (AndroidVersion.isSdkAtLeast19()) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }

        if (null != mBuilder && mBuilder.isWatchKeyboardStatus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                    | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
    }

    /**
     * False when no Builder is attached.
     */
    public boolean getDialogFullScreen() {
        return null != mBuilder ? mBuilder.mDialogFullScreen : false;
    }

    public View getContentView() {
        return null != mBuilder ? mBuilder.dialogRootView : null;
    }

    /**
     * Changes the already inflated button only; before buildDialog this does nothing and stores
     * nothing, so initial text must come from Builder.setPositiveButton.
     */
    public void setPositiveButtonText(final String str) {
        if (null != mBuilder && null != mBuilder.positiveButton) {
            mBuilder.positiveButton.setText(str);
        }
    }

    /**
     * Yields the Builder's -1 until a keyboard has been measured, and 0 when no Builder is
     * attached.
     */
    public int getKeyboardHeight() {
        return null != mBuilder ? mBuilder.mKeyboardHeight : 0;
    }

    /**
     * Dialog 拦截 OnTouch 事件回调接口
     */
    public interface TouchListener {
        /**
         * Called only for events that the base onTouchEvent reports as handled.
         */
        public void onTouch(MotionEvent motionEvent);
    }

    /**
     * Dialog 拦截 onBackPressed() 回调接口
     */
    public interface BackPressListener {
        /**
         * Called after the default back handling has run.
         */
        public void onBackPressed();
    }

    public interface  KeyboardPopupListener {
        /**
         * show is true when the visible window frame shrank between two layouts and false when it
         * grew.
         */
        void onKeyboardPopup(SqAlertDialog dialog, boolean show);
    }

    /**
     * 获取此Dialog对应的Builder对象（此接口不能保证一定可以获取到原来的Builder对象，所以请注意使用，按需求配合使用）
     *
     * @return 此Dialog对应的Builder，可能为null
     */
    public Builder getBuilder() {
        return mBuilder;
    }

    /**
     * buildDialog calls this right after creating the dialog, before onDialogCreated, so hooks and
     * overrides can reach the Builder.
     */
    void setBuilder(Builder builder) {
        mBuilder = builder;
    }

    @Override
    public void dismiss() {
        // Any exception from the platform dismiss is swallowed so that the pending lifecycle
        // callback below is still unregistered; if it stayed registered, a later resume of the
        // activity would show the dismissed dialog again.
        try {
            super.dismiss();
        } catch (Exception e) {
        }
        checkUnregisterFixAndroidQDialogCallback();
    }

    /**
     * Returns true only when a callback was actually pending; the resume callback relies on this
     * to show the dialog at most once.
     */
    private boolean checkUnregisterFixAndroidQDialogCallback() {
        if (mFixAndroidQDialogShowErr != null) {
            AppContextHolder.getApplication()
                    .unregisterActivityLifecycleCallbacks(mFixAndroidQDialogShowErr);
            mFixAndroidQDialogShowErr = null;
            return true;
        }
        return false;
    }

    @Override
    public void show() {
        // Either registers a deferred show and returns without showing, or shows at once.
        if (!fixDialogShowErrWhenBackground()) {
            directShow();
        }
    }

    /**
     * Errors from adding the window are logged, not rethrown, so callers of show and show2 never
     * receive them.
     */
    private void directShow() {
        try {
            super.show();
        } catch (Exception e1) {
            AppLog.errorTrace(TAG, e1);
        }
    }

    /**
     * Non-null exactly while a deferred show is pending, which also stops a second registration.
     */
    private DialogResumeCallback mFixAndroidQDialogShowErr;

    private boolean fixDialogShowErrWhenBackground() {
        // Defers only when all of these hold: API 26+, mCheckActivityTop is set, the context is an
        // Activity, that activity is not on top of the stack or the app is not in the foreground,
        // the activity is not finishing, and nothing is pending. For example, show called while
        // another activity covers this one registers the callback and returns true, so nothing
        // appears until the owning activity resumes. A finishing activity falls through to an
        // immediate show attempt.
        if (AndroidVersion.isSdkAtLeast26() && mCheckActivityTop && (mContext instanceof Activity)
                && (ActivityStack.getTopActivity() != mContext
                || !ForegroundMonitor.getInstance().isForeground())
                && !((Activity) mContext).isFinishing() && mFixAndroidQDialogShowErr == null) {
            mFixAndroidQDialogShowErr = new DialogResumeCallback();
            AppContextHolder.getApplication()
                    .registerActivityLifecycleCallbacks(mFixAndroidQDialogShowErr);
            return true;
        }
        return false;
    }

    /**
     * Registered on the Application, so it sees every activity's resume and must filter for the
     * dialog's own context.
     */
    private class DialogResumeCallback extends ActivityLifecycleAdapter {

        @Override
        public void onActivityResumed(Activity activity) {
            super.onActivityResumed(activity);
            if (activity != mContext) {
                return;
            }
            // Unregisters first so this fires once, and skips showing if the dialog became visible
            // some other way in the meantime.
            if (checkUnregisterFixAndroidQDialogCallback() && !isShowing()) {
                directShow();
            }
        }
    }

    public interface LayoutListener {
        void onLayoutChanged(int l, int t, int r, int b);
    }

    @Override
    public void onBackPressed() {
        // The base handling, which cancels the dialog when it is cancelable, runs before the
        // caller's listener.
        super.onBackPressed();
        if (mBuilder != null && mBuilder.backPressListener != null) {
            mBuilder.backPressListener.onBackPressed();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The base implementation returns true when it cancels the dialog for a touch outside, so
        // the listener only sees those events.
        boolean result = super.onTouchEvent(event);
        
        if(result && mBuilder != null && mBuilder.touchListener != null) {
            mBuilder.touchListener.onTouch(event);
        }
        return result;
    }

    /**
     * Dialog底部点击事件
     **/
    protected void clickDialogBottomBtn() {
    }

    /**
     * Hook called by the default select-all handler with the already toggled state, before the
     * label is updated.
     */
    protected void clickDialogRightTopBut(boolean isAllSelected) {
    }

    /**
     * Holds every option and, after buildDialog, the inflated views and the dialog itself. Calling
     * show2 again reuses the same dialog and root view, and rebinds texts, visibilities and
     * listeners on them.
     */
    public static class Builder {
        private final Context mContext;
        private DialogInterface.OnClickListener negativeClickListener;
        private DialogInterface.OnClickListener positiveClickListener;
        private DialogInterface.OnCancelListener mOnCancelListener;
        private DialogInterface.OnKeyListener mOnKeyListener;
        private LayoutListener layoutListener;
        private SqAlertDialog mDialog;
        private CharSequence mMessage;
        private CharSequence mNegativeButtonText;
        private CharSequence mPositiveButtonText;
        private TextView messageView;
        private CharSequence mTitle;
        private boolean titleViewVisible = true;
        private boolean dismissOnButtonClick = true;
        private boolean mCancelable = true;
        private boolean canceledOnTouchOutside = true;
        private CommonLayoutWatchFrameLayout dialogRootView;
        private int messageGravity = Gravity.CENTER_HORIZONTAL;
        private boolean defaultEnabled = true;
        private boolean mWatchKeyboardStatus = false;
        private boolean fullHeight = false;
        private boolean fullWidth = false;

        private int mGravity = Gravity.CENTER;
        // 按钮样式顺序，-1为默认顺序
        private int buttonOrder = -1;
        /**
         * -1 means no fixed height: show2 then uses WRAP_CONTENT, and each global layout pass
         * hands the value to the content root.
         */
        private int dialogHeight = -1;
        /**
         * Replaced in the constructor with 80% of the screen height; reapplied to the content root
         * on every global layout pass.
         */
        private int maxDialogHeight = -1;

        /**
         * Lets several listeners share the dialog's single dismiss slot. They are called in
         * registration order, and a listener added twice is called twice.
         */
        private static class DismissListenerList implements DialogInterface.OnDismissListener {
            private final List<DialogInterface.OnDismissListener> mListeners = new ArrayList<>();

            public void addListener(final DialogInterface.OnDismissListener listener) {
                mListeners.add(listener);
            }

            @Override
            public void onDismiss(final DialogInterface dialog) {
                for (final DialogInterface.OnDismissListener listener : mListeners) {
                    listener.onDismiss(dialog);
                }
            }
        }

        /**
         * Detects the soft keyboard by comparing the visible display frame height across layout
         * passes. Example: the first pass sees 2000 px, which becomes the baseline with no
         * dispatch. The keyboard opens to 1200 px, so the keyboard height is 800 and popup=true is
         * dispatched. Back at 2000 px, the frame grew, so popup=false is dispatched.
         */
        private class KeyboardStatusWatcher {
            private Rect mLayoutRect = new Rect();
            private View decorView = null;

            private int mCurWindowHeight = -1;
            private int mWindowHeight = -1;

            public void checkKeyboard(SqAlertDialog dialog) {
                // The decor view is cached on the first call, so the dialog must already have a
                // window then.
                if (decorView == null) {
                    decorView = dialog.getWindow().getDecorView();
                }

                decorView.getWindowVisibleDisplayFrame(mLayoutRect);

                int curHeight = mLayoutRect.height();
                // The first measured height becomes the keyboard-free baseline and is never
                // updated, so every keyboard height is taken against it.
                if (mWindowHeight < 0) {
                    mWindowHeight = curHeight;
                }

                // mCurWindowHeight > 0 skips the first pass, which only records heights; an
                // unchanged height dispatches nothing.
                if (curHeight != mCurWindowHeight && mCurWindowHeight > 0) {

                    if (curHeight > mCurWindowHeight) {
                        // Keyboard hidden
                        dispatchKeyboardPopup(dialog, false);
                    } else {
                        if (mKeyboardHeight < 0) {
                            mKeyboardHeight = mWindowHeight - curHeight;
                        }

                        // Whatever the earlier branch did, mKeyboardHeight always ends up equal to
                        // baseline minus current height.
                        int keyboardHeight = mWindowHeight - curHeight;
                        if (mKeyboardHeight != keyboardHeight) {
                            mKeyboardHeight = keyboardHeight;
                        }

                        dispatchKeyboardPopup(dialog, true);
                    }
                }

                // Stored on every pass, including the first, as the reference for the next
                // comparison.
                mCurWindowHeight = curHeight;
            }

            private void dispatchKeyboardPopup(SqAlertDialog dialog, boolean popup) {
                // Heights are still tracked without a listener; only the notification is skipped.
                if (keyboardPopupListener != null) {
                    keyboardPopupListener.onKeyboardPopup(dialog, popup);
                }
            }
        }

        /**
         * Created lazily by the global layout listener the first time keyboard watching is on
         * during a pass.
         */
        private KeyboardStatusWatcher keyboardWatcher;

        /**
         * -1 until the watcher first sees the frame shrink; exposed through
         * SqAlertDialog.getKeyboardHeight.
         */
        private int mKeyboardHeight = -1;

        private BackPressListener backPressListener;

        private TouchListener touchListener;

        private KeyboardPopupListener keyboardPopupListener;

        /**
         * 0 equals DIALOG_CUSTOM_STYLE1, so the inflated layout with rounded background is the
         * default.
         */
        private int layoutStyle = 0;
        private View.OnClickListener closeClickListener;
        private View.OnClickListener bottomLeftClickListener;
        private View.OnClickListener chooseClickListener;
        private String chooseButtonText;
        private String bottomLeftButtonText;
        private TextView positiveButton;
        private TextView bottomButton;
        private TextView negativeButton;
        private View messageRelativeLayout;
        private Drawable backgroundDrawable;

        private FrameLayout bottomContentContainer;
        private View bottomContentView;
        private boolean bottomContentVisible;
        private boolean mDialogFullScreen = false;

        /**
         * These default to false, so the bottom, close and select-all buttons stay hidden unless
         * enabled.
         */
        private boolean bottomButtonVisible;
        private boolean closeButtonVisible;
        private boolean chooseButtonVisible;
        private TextView chooseButton;
        private TextView bottomLeftButton;
        /**
         * When true, each global layout pass copies the decor view's height into the window's
         * height.
         */
        private boolean adaptWindowHeight = false;
        private int enterAnimation = DEFAULT_ANIM;
        private int exitAnimation = DEFAULT_ANIM;
        /**
         * Negative keeps the theme's dim. show2 applies values of 0 or more with FLAG_DIM_BEHIND,
         * and only when fullHeight is false.
         */
        private float dimAmount = -1;
        private int titleAlignment = TITLE_ALIGNMENT_CENTER;
        /**
         * 0 selects the NoTitleDialog theme in createDialog.
         */
        private int dialogStyle;
        private NightMaskMaxHeightLinearLayout dialogContentRoot;
        private View.OnClickListener rootClickListener;
        private View mContentView;

        public Builder(final Context context) {
            mContext = context;
            // Example: on a screen 2400 px tall the cap is 1920 px.
            maxDialogHeight = (int) (context.getResources().getDisplayMetrics().heightPixels * 0.8);
        }

        /**
         * Subclasses can override this to return a subclass dialog; buildDialog calls it only once
         * per Builder.
         */
        protected SqAlertDialog createDialog(final Context context) {
            return new SqAlertDialog(context, dialogStyle == 0 ? R.style.NoTitleDialog : dialogStyle);
        }

        /**
         * . 设置全屏
         */
        public Builder setDialogFullScreen(boolean fullScreen) {
            // Read by the dialog's onCreate, so it must be set before the dialog is first shown.
            this.mDialogFullScreen = fullScreen;
            return this;
        }

        /**
         * . 设置gravity
         */
        public Builder setGravity(int gravity) {
            mGravity = gravity;
            return this;
        }

        /**
         * . 设置按钮样式顺序
         * @param order -1：默认顺序 其他值：交换两个按钮的样式
         * @return
         */
        public Builder setButtonOrder(int order) {
            this.buttonOrder = order;
            return this;
        }

        /**
         * 设置关闭按钮是否显示
         */
        public Builder setCloseButtonVisible(boolean closeButtonVisible) {
            this.closeButtonVisible = closeButtonVisible;
            return this;
        }


        /**
         * 设置标题栏是否显示
         */
        public Builder setTitleViewVisible(boolean titleViewVisible) {
            this.titleViewVisible = titleViewVisible;
            return this;
        }

        /**
         * 设置是否点击按钮后消失（默认为true）
         */
        public Builder setDismissOnButtonClick(boolean dismissOnButtonClick) {
            this.dismissOnButtonClick = dismissOnButtonClick;
            return this;
        }

        /**
         * 设置btn-dialog底部按钮是否显示
         */
        public Builder setBottomButtonVisible(boolean bottomButtonVisible) {
            this.bottomButtonVisible = bottomButtonVisible;
            return this;
        }


        /**
         * 下沉式dialog右上角的全选按钮是否显示
         * @param chooseButtonVisible
         * @return Builder
         */
        public Builder setChooseButtonVisible(boolean chooseButtonVisible) {
            this.chooseButtonVisible = chooseButtonVisible;
            return this;
        }

        /**
         * Works before or after building: before inflation it only records the flag, which
         * inflateView applies; afterwards it updates the container at once.
         */
        public Builder setBottomContentVisible(boolean bottomContentVisible) {
            this.bottomContentVisible = bottomContentVisible;
            if (bottomContentContainer != null) {
                if (bottomContentVisible && bottomContentView != null) {
                    bottomContentContainer.addView(bottomContentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                } else {
                    bottomContentContainer.removeAllViews();
                }
                bottomContentContainer.setVisibility(bottomContentVisible ? View.VISIBLE : View.GONE);
            }
            return this;
        }

        /**
         * Soft input mode is set in the dialog's onCreate, so this must be set before the first
         * show; the watcher itself checks the flag on every layout pass.
         */
        public Builder setWatchKeyboardStatus(boolean watchKeyboardStatus) {
            mWatchKeyboardStatus = watchKeyboardStatus;
            return this;
        }

        /**
         * With fullHeight the window takes MATCH_PARENT height and the content root is placed by
         * gravity inside it; show2 then skips its height, width and dim adjustments.
         */
        public Builder setFullHeight(boolean fullHeight){
            this.fullHeight = fullHeight;
            return this;
        }

        public boolean isWatchKeyboardStatus() {
            return mWatchKeyboardStatus;
        }

        public Builder setLayoutStyle(int styleId) {
            // Forces bottom gravity, so a setGravity call made afterwards wins and one made before
            // is overwritten.
            if (styleId == DIALOG_CUSTOM_STYLE2) {
                mGravity = Gravity.BOTTOM;
            }

            layoutStyle = styleId;
            return this;
        }

        /**
         * 设置标题对齐方式
         * @param alignment TITLE_ALIGNMENT_LEFT TITLE_ALIGNMENT_CENTER TITLE_ALIGNMENT_RIGHT
         */
        public Builder setTitleAlignment(int alignment) {
            this.titleAlignment = alignment;
            return this;
        }

        /**
         * 设置标题
         */
        public Builder setTitle(final CharSequence title) {
            mTitle = title;
            return this;
        }

        public Builder setTitleRes(final int title) {
            // Resource IDs are resolved at once with the Builder's context.
            return setTitle(mContext.getString(title));
        }

        /**
         * Updates the live message view if the layout is already inflated; otherwise inflateView
         * applies the text, but only when no custom content view is set.
         */
        public Builder setMessage(final CharSequence message) {
            mMessage = message;
            if (messageView != null) {
                messageView.setText(mMessage);
            }

            return this;
        }

        public Builder setMessageGravity(final int gravity) {
            messageGravity = gravity;
            if (messageView != null) {
                messageView.setGravity(gravity);
            }
            return this;
        }
        public Builder setMessageRes(final int resId) {
            return setMessage(mContext.getString(resId));
        }

        /**
         * Applied in buildDialog, so a change after show2 needs another buildDialog or show2 to
         * reach the dialog.
         */
        public Builder setCancelable(final boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(final boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        /**
         * 设置dialog的高度
         * @param dialogHeight
         * @return Builder
         */
        public Builder setDialogHeight(int dialogHeight) {
            this.dialogHeight = dialogHeight;
            return this;
        }

        /**
         * 设置dialog最大高度
         * @param maxDialogHeight
         * @return Builder
         */
        public Builder setMaxDialogHeight(int maxDialogHeight) {
            this.maxDialogHeight = maxDialogHeight;
            return this;
        }

        /**
         * Null or empty text hides the positive button; when both button texts are empty the whole
         * button row is hidden.
         */
        public Builder setPositiveButton(final CharSequence text,
                                         final DialogInterface.OnClickListener listener) {
            mPositiveButtonText = text;
            positiveClickListener = listener;
            return this;
        }

        public Builder setPositiveButton(final int textResId,
                                         final DialogInterface.OnClickListener listener) {
            return setPositiveButton(mContext.getString(textResId), listener);
        }

        public Builder setNegativeButton(final CharSequence text,
                                         final DialogInterface.OnClickListener listener) {
            mNegativeButtonText = text;
            negativeClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(final int textId,
                                         final DialogInterface.OnClickListener listener) {
            return setNegativeButton(mContext.getString(textId), listener);
        }

        public Builder setOnCancelListener(final DialogInterface.OnCancelListener listener) {
            mOnCancelListener = listener;
            return this;
        }

        private DismissListenerList dismissListeners;

        /**
         * Accumulates: each non-null listener is added and null is ignored. Listeners cannot be
         * removed, and all of them run from buildDialog's single dismiss listener.
         */
        public Builder setOnDismissListener(final DialogInterface.OnDismissListener listener) {
            if (listener != null) {
                if (dismissListeners == null) {
                    dismissListeners = new DismissListenerList();
                }
                dismissListeners.addListener(listener);
            }
            return this;
        }

        private DialogInterface.OnShowListener showListener;

        public Builder setOnShowListener(DialogInterface.OnShowListener showListener) {
            // Single slot; a later call replaces the earlier listener.
            this.showListener = showListener;
            return this;
        }

        public Builder setOnKeyListener(final DialogInterface.OnKeyListener listener) {
            mOnKeyListener = listener;
            return this;
        }

        public Builder setLayoutListener(LayoutListener layoutListener) {
            this.layoutListener = layoutListener;
            return this;
        }

        public Builder setKeyboardPopupListener(KeyboardPopupListener keyboardPopupListener) {
            // Also switches keyboard watching on or off: passing null turns it off.
            mWatchKeyboardStatus = null != keyboardPopupListener;
            this.keyboardPopupListener = keyboardPopupListener;
            return this;
        }

        /**
         * 关闭按钮事件回调
         * @param listener
         * @return com.norveza.android.ui.dialog.Builder
         */
        public Builder setCloseClickListener(View.OnClickListener listener){
            closeClickListener = listener;
            return this;
        }

        /**
         * 底部左侧按钮事件回调
         * @param listener
         * @return Builder
         */
        public Builder setBottomLeftClickListener(View.OnClickListener listener){
            bottomLeftClickListener = listener;
            return this;
        }

        /**
         * 全选按钮事件回调
         * @param listener
         * @return Builder
         */
        public Builder setChooseClickListener(View.OnClickListener listener){
            chooseClickListener = listener;
            return this;
        }

        public Builder updateChooseButtonText() {
            // chooseButton is only assigned during inflation, after mDialog exists, so mDialog is
            // non-null here.
            if (chooseButton != null) {
                chooseButton.setText(
                        mDialog.mAlreadyAllSelected ? R.string.deselect_all_text : R.string.select_all_text);
            }
            return this;
        }

        public Builder setChooseButtonText(String text){
            this.chooseButtonText = text;
            return this;
        }

        public Builder setBottomLeftButtonText(String text){
            this.bottomLeftButtonText = text;
            return this;
        }

        public Builder setBackgroundDrawable(Drawable drawable) {
            backgroundDrawable =  drawable;
            return this;
        }

        public Builder setDialogStyle(int dialogStyle) {
            // A theme resource ID; it only matters before the first buildDialog, because the
            // dialog is created once.
            this.dialogStyle = dialogStyle;
            return this;
        }

        /**
         * If the layout is already inflated, the message area is replaced at once; otherwise
         * inflateView places the view. With STYLE3 the view instead becomes the whole dialog
         * content.
         */
        public Builder setContentView2(View view) {
            mContentView = view;
            if (dialogRootView != null) {
                addContentView(mContentView);
            }
            return this;
        }

        public Builder setBottomContentView(View view) {
            this.bottomContentView = view;
            return this;
        }

        /**
         * 入场动画
         * @param enterAnimation window+动画资源
         * @return
         */
        public Builder setEnterAnimation(int enterAnimation) {
            // Applied in applyWindowParams and restored by the dismiss listener, because the show
            // listener swaps the window to the exit animation.
            this.enterAnimation = enterAnimation;
            return this;
        }

        /**
         * 退场动画
         * @param exitAnimation
         * @return
         */
        public Builder setExitAnimation(int exitAnimation) {
            this.exitAnimation = exitAnimation;
            return this;
        }

        public Builder setDimAmount(float dimAmount) {
            this.dimAmount = dimAmount;
            return this;
        }

        /**
         * 调用show()弹出自定义窗口风格的Dialog
         */
        public SqAlertDialog show2() {
            // Builds even when the activity is finishing but does not show in that case; the
            // dialog is returned either way.
            final SqAlertDialog alert = buildDialog();

            try {
                if (mContext instanceof Activity) {
                    if (((Activity) mContext).isFinishing()) {
                        return alert;
                    }
                }

                // Window attributes are adjusted after show, so these values override the ones
                // applyWindowParams set during build.
                alert.show();

                if (!fullHeight){
                    final WindowManager.LayoutParams params = alert.getWindow().getAttributes();
                    // A positive dialogHeight is written only when it differs from the current
                    // height; otherwise the height is set to WRAP_CONTENT.
                    if (dialogHeight > 0) {
                        if (params.height != dialogHeight) {
                            params.height = dialogHeight;
                            alert.getWindow().setAttributes(params);
                        }
                    } else {
                        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    }

                    if (fullWidth) {
                        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        alert.getWindow().setAttributes(params);
                    }

                    if (dimAmount >= 0.0f) {
                        final WindowManager.LayoutParams lp = alert.getWindow().getAttributes();
                        lp.dimAmount = dimAmount;
                        alert.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                        alert.getWindow().setAttributes(lp);
                    }
                }
                
            } catch (Exception e) {
                e.printStackTrace();
            }
            return alert;
        }

        /**
         * 隐藏对话框
         */
        public void dismiss() {
            // Does nothing before buildDialog has created the dialog.
            if (null != mDialog) {
                mDialog.dismiss();
            }
        }

        // 创建对话框
        protected SqAlertDialog buildDialog() {
            // The dialog is created once; everything below runs on every call, replacing the
            // listeners and rebinding views.
            if (mDialog == null) {
                mDialog = createDialog(mContext);
                mDialog.setBuilder(this);
                onDialogCreated(mDialog);
            }
            final SqAlertDialog alertDialog = mDialog;

            alertDialog.setCancelable(mCancelable);
            alertDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            alertDialog.setOnCancelListener(mOnCancelListener);
            // Restoring the enter animation here lets a later show of the same dialog animate in
            // again.
            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (dismissListeners != null) {
                        dismissListeners.onDismiss(dialog);
                    }
                    // 关闭后恢复入场动画
                    if (mDialog != null) {
                        Window w = mDialog.getWindow();
                        if (w != null && enterAnimation != DEFAULT_ANIM) {
                            w.setWindowAnimations(enterAnimation);
                        }
                    }
                }
            });
            alertDialog.setOnKeyListener(mOnKeyListener);
            // Switching to the exit animation after the dialog appears makes the dismiss play it.
            // Example: with both set, show runs enter, onShow swaps to exit, dismiss plays exit,
            // and onDismiss swaps back to enter.
            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    if (showListener != null) {
                        showListener.onShow(dialog);
                    }
                    // 显示后切换为退场动画
                    if (mDialog != null) {
                        Window w = mDialog.getWindow();
                        if (w != null && exitAnimation != DEFAULT_ANIM) {
                            w.setWindowAnimations(exitAnimation);
                        }
                    }
                }
            });


            // STYLE3 uses the caller's view as the whole content, so no title, buttons or global
            // layout listener are set up; with no view set, the dialog gets no content from here.
            if (layoutStyle == DIALOG_CUSTOM_STYLE3) {
                applyContentView(alertDialog);
            } else {
                inflateView(alertDialog, R.layout.view_style_dialog);
            }

            applyWindowParams(alertDialog);

            return alertDialog;
        }

        private void applyContentView(SqAlertDialog alertDialog) {
            if (mContentView == null) {
                return;
            }
            alertDialog.setContentView(mContentView);
        }

        /**
         * Created once and reused, so repeated registrations reattach the same instance.
         */
        private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener = null;

        /**
         * 监听窗口布局变化，更新dialog高度及键盘状态
         */
        public void registerGlobalLayoutListener() {
            // Does nothing before a dialog exists. Removing before adding keeps one registration
            // on the decor view even when called repeatedly.
            if (mDialog == null) {
                return;
            }
            final View decorView = mDialog.getWindow().getDecorView();
            if (mGlobalLayoutListener == null) {
                mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (adaptWindowHeight) {
                            final Window window = mDialog.getWindow();
                            WindowManager.LayoutParams layoutParams = window.getAttributes();
                            layoutParams.height = decorView.getHeight();
                            window.setAttributes(layoutParams);
                        }

                        if (mWatchKeyboardStatus) {
                            if (null == keyboardWatcher) {
                                keyboardWatcher = new KeyboardStatusWatcher();
                            }

                            keyboardWatcher.checkKeyboard(mDialog);
                        }

                        // Reapplied on every pass, so setDialogHeight or setMaxDialogHeight called
                        // after showing takes effect on the next layout.
                        dialogContentRoot.setHeight(dialogHeight);
                        dialogContentRoot.setMaxHeight(maxDialogHeight);
                    }
                };
            }


            decorView.getViewTreeObserver().removeGlobalOnLayoutListener(mGlobalLayoutListener);
            decorView.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);
        }

        /**
         * Runs only when the root is first inflated. It adds the status bar height to the existing
         * left padding, so the padding accumulates if the method runs again.
         */
        private void applyCutoutPadding() {
            if (dialogContentRoot == null) {
                return;
            }
            boolean isPortrait = CommonUtils.isPortrait(mContext);
            // 横屏且需要刘海屏适配时，左侧增加状态栏高度的padding
            if (!isPortrait && CutoutScreenManager.isNeedAdapter(mContext)) {
                dialogContentRoot.setPadding(CommonUtils.getStatusBarHeight(mContext) + dialogContentRoot.getPaddingLeft(), dialogContentRoot.getPaddingTop(),
                        dialogContentRoot.getPaddingRight(), dialogContentRoot.getPaddingBottom());
            }
        }

        /**
         * The first call inflates the root and does one-time setup; every call then rebinds texts,
         * visibilities and click listeners, replacing the earlier ones.
         */
        private void inflateView(final SqAlertDialog dialog, final int layoutResId) {
            if (dialogRootView == null) {
                dialogRootView = (CommonLayoutWatchFrameLayout) View.inflate(mContext, layoutResId, null);
                dialogContentRoot = dialogRootView.findViewById(R.id.dialog_content_root_view);
                messageView = dialogRootView.findViewById(R.id.dialog_message);
                if (UiTypeConfig.getInstance().isTypeTwo()) {
                    messageView.setTextAppearance(mContext, R.style.lite_dialog);
                }
                // Skin attributes bind to the content root's context when that implements
                // DynamicView, otherwise to the dialog.
                Object mDynamicContext = dialogContentRoot.getContext();
                if (!(mDynamicContext instanceof DynamicView)) {
                    mDynamicContext = dialog;
                }
                // Flat styles get a plain color; the others get a rounded drawable, which is why
                // the night mask below uses a 4dp radius for them and 0 for flat ones.
                if (isFlatLayout()) {
                    DynamicAttrs.setBackground(mDynamicContext, dialogContentRoot, R.color.c6);
                } else {
                    DynamicAttrs.setBackground(mDynamicContext, dialogContentRoot, R.drawable.b5_corner_shape);
                }

                dialogContentRoot.setNightMask(isNightMode(), nightMaskColor,
                        isFlatLayout() ? 0 : DisplayUtils.dip2px(mContext, 4f));
                messageRelativeLayout = dialogRootView.findViewById(R.id.dialog_message_relativeLayout);
                // The root fills the window; the actual size comes from the window attributes set
                // in applyWindowParams and show2.
                dialog.setContentView(dialogRootView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                dialogRootView.setOnLayoutListener(new CommonLayoutWatchFrameLayout.OnLayoutListener() {
                    @Override
                    public void onLayout(boolean changed, int l, int t, int r, int b) {
                        if (layoutListener != null) {
                            layoutListener.onLayoutChanged(l, t, r, b);
                        }
                    }
                });

                registerGlobalLayoutListener();

                applyCutoutPadding();
            }

            // removeAllViews comes first so repeated builds don't leave the bottom view in the
            // container twice.
            bottomContentContainer = dialogRootView.findViewById(R.id.dialog_bottom_content_container);
            if (bottomContentView != null && bottomContentVisible) {
                bottomContentContainer.removeAllViews();
                bottomContentContainer.addView(bottomContentView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                bottomContentContainer.setVisibility(View.VISIBLE);
            } else {
                bottomContentContainer.removeAllViews();
                bottomContentContainer.setVisibility(View.GONE);
            }

            // 关闭按钮
            ImageView closeButton = dialogRootView.findViewById(R.id.dialog_close);
            CommonFixedEllipsizeTextView titleView = dialogRootView.findViewById(R.id.dialog_title);

            chooseButton = dialogRootView.findViewById(R.id.dialog_choose);
            bottomLeftButton = dialogRootView.findViewById(R.id.dialog_left_btn);
            View titleContainer = dialogRootView.findViewById(R.id.dialog_title_view);
            View titleLine = dialogRootView.findViewById(R.id.title_line);
            // btn-dialog右侧确定按钮
            positiveButton = dialogRootView.findViewById(R.id.dialogRightBtn);
            // btn-dialog左侧取消按钮
            negativeButton = dialogRootView.findViewById(R.id.dialogLeftBtn);
            if (UiTypeConfig.getInstance().isTypeOne()) {
                negativeButton.setBackgroundResource(R.drawable.common_btn_dialog_cancel);
            }
            // btn-dialog底部按钮
            bottomButton = dialogRootView.findViewById(R.id.dialogBottomBtn);
            // The listener receives the dialog and BUTTON_POSITIVE before any dismiss, so it still
            // sees the dialog showing and can keep it open with setDismissOnButtonClick(false).
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (positiveClickListener != null) {
                        positiveClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                    if (dismissOnButtonClick) {
                        dismiss();
                    }
                }
            });
            // A null listener clears any earlier one.
            dialogRootView.setOnClickListener(rootClickListener);

            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (negativeClickListener != null) {
                        negativeClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                    if (dismissOnButtonClick) {
                        dismiss();
                    }
                }
            });
            // Unlike the positive and negative buttons, this one is null-checked, and it dismisses
            // whatever dismissOnButtonClick says.
            if (null != bottomButton) {
                bottomButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialog.clickDialogBottomBtn();
                        dismiss();
                    }
                });

                bottomButton.setVisibility(bottomButtonVisible? View.VISIBLE :View.GONE);
            }
            // Always dismisses, after the caller's listener has run.
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (closeClickListener != null){
                        closeClickListener.onClick(v);
                    }
                    //在Listener处理完关闭事件后，执行dialog dismiss
                    dismiss();
                }
            });
            if(chooseButton != null){
                setupChooseButton(chooseButton);
                // A custom listener replaces the default toggle entirely, including the label
                // change and the clickDialogRightTopBut hook.
                chooseButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(chooseClickListener != null){
                            chooseClickListener.onClick(v);
                        }else {
                            if (mDialog.mAlreadyAllSelected) {
                                mDialog.mAlreadyAllSelected = false;
                            } else {
                                mDialog.mAlreadyAllSelected = true;
                            }
                            mDialog.clickDialogRightTopBut(mDialog.mAlreadyAllSelected);
                            chooseButton.setText(
                                    mDialog.mAlreadyAllSelected ? R.string.deselect_all_text : R.string.select_all_text);
                        }
                    }
                });
            }
            if(bottomLeftButton != null){
                // Shown only with non-empty text, and clicking it never dismisses the dialog.
                if (!TextUtils.isEmpty(bottomLeftButtonText)) {
                    bottomLeftButton.setVisibility(View.VISIBLE);
                    bottomLeftButton.setText(bottomLeftButtonText);
                    bottomLeftButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(bottomLeftClickListener != null) {
                                bottomLeftClickListener.onClick(v);
                            }
                        }
                    });
                } else {
                    bottomLeftButton.setVisibility(View.GONE);
                }
            }
            closeButton.setVisibility(closeButtonVisible ? View.VISIBLE:View.GONE);
            titleContainer.setVisibility(titleViewVisible ? View.VISIBLE:View.GONE);
            // The title divider follows whether the title text is empty, independently of
            // titleViewVisible.
            titleLine.setVisibility(TextUtils.isEmpty(mTitle) ? View.GONE:View.VISIBLE);
            // Runs after the skin background set at inflation, so a caller's drawable replaces it.
            applyBackground(dialogContentRoot);
            applyButtonSkin(positiveButton, negativeButton);
            titleView.setText(mTitle);
            switch (titleAlignment) {
                case TITLE_ALIGNMENT_LEFT:
                    titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    break;
                case TITLE_ALIGNMENT_CENTER:
                    titleView.setGravity(Gravity.CENTER);
                    break;
                case TITLE_ALIGNMENT_RIGHT:
                    titleView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                    break;
                default:
                    titleView.setGravity(Gravity.CENTER);
                    break;
            }


            // A custom content view takes over the message area; message text and gravity are
            // applied only when there is none.
            if (mContentView != null) {
                addContentView(mContentView);
            } else if (messageView != null) {
                messageView.setText(mMessage);
                messageView.setGravity(messageGravity);
            }

            View btnLayout = dialogRootView.findViewById(R.id.dialog_btnLayout);
            View btnPadding = dialogRootView.findViewById(R.id.dialogBtnPadding);

            // Examples: both texts empty hides the row; exactly one text hides the spacer between
            // buttons; both set leave the spacer as it is.
            if (TextUtils.isEmpty(mPositiveButtonText) && TextUtils.isEmpty(mNegativeButtonText)) {
                btnLayout.setVisibility(View.GONE);
            } else {
                btnLayout.setVisibility(View.VISIBLE);
            }

            if ((TextUtils.isEmpty(mPositiveButtonText) && !TextUtils.isEmpty(mNegativeButtonText))
                    || (!TextUtils.isEmpty(mPositiveButtonText) && TextUtils.isEmpty(mNegativeButtonText))) {
                btnPadding.setVisibility(View.GONE);
            }

            if (TextUtils.isEmpty(mPositiveButtonText)) {
                positiveButton.setVisibility(View.GONE);
            } else {
                positiveButton.setVisibility(View.VISIBLE);
                positiveButton.setText(mPositiveButtonText);
            }
            if (TextUtils.isEmpty(mNegativeButtonText)) {
                negativeButton.setVisibility(View.GONE);
            } else {
                negativeButton.setVisibility(View.VISIBLE);
                negativeButton.setText(mNegativeButtonText);
            }

        }

        public boolean isFlatLayout() {
            // Flat styles get square corners and a plain color background in inflateView.
            return layoutStyle == DIALOG_CUSTOM_STYLE4 || layoutStyle == DIALOG_CUSTOM_STYLE5;
        }

        private void addContentView(View contentView) {
            // Clears the message area and detaches the view from any earlier parent, because a
            // view can't be added while it still has one; then the view fills the area.
            if (dialogRootView != null && contentView != null) {
                ViewGroup relativeLayout =
                        dialogRootView.findViewById(R.id.dialog_message_relativeLayout);
                if (relativeLayout != null) {
                    relativeLayout.removeAllViews();
                    ViewGroup parent = (ViewGroup) contentView.getParent();
                    if (parent != null) {
                        parent.removeView(contentView);
                    }
                    relativeLayout.addView(contentView, new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
                }
            }
        }

        private int getScreenWidth(Context context) {
            // With no context, every width derived from this is computed from 0.
            if (context == null) {
                return 0;
            }
            return context.getResources().getDisplayMetrics().widthPixels;
        }

        /**
         * Sets height from fullHeight, then width and gravity from mGravity. Example: CENTER on a
         * 1080 px wide screen gives a width of 864 px. BOTTOM and TOP give full width and fill in
         * default animations if none were chosen. Any value matching no case, such as
         * Gravity.LEFT, becomes a full-width bottom dialog.
         */
        protected void applyWindowParams(SqAlertDialog dialog) {
            final Window w = dialog.getWindow();
            if (w == null) {
                return;
            }
            final WindowManager.LayoutParams params = w.getAttributes();

            if (fullHeight) {
                params.height = WindowManager.LayoutParams.MATCH_PARENT;
            } else {
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            }

            int width = getScreenWidth(mContext);

            switch (mGravity) {
                case Gravity.CENTER:
                    params.width = (int) (width * 0.8f);
                    params.gravity = Gravity.CENTER_VERTICAL;
                    break;
                case Gravity.BOTTOM:
                    params.gravity = Gravity.BOTTOM;
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    useDefaultAnimation();
                    break;
                // Width is the screen minus 70dp; at density 3 on a 1080 px screen that is 1080 -
                // 210 = 870 px.
                case 8:
                    params.width = width - DisplayUtils.dip2px(mContext, 70f);
                    params.gravity = Gravity.CENTER_VERTICAL;
                    break;
                // The window wraps its content horizontally.
                case 9:
                    params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    params.gravity = Gravity.CENTER_VERTICAL;
                    break;
                // Width is the screen minus 32dp; at density 3 on a 1080 px screen that is 1080 -
                // 96 = 984 px.
                case 16777216:
                    params.width = width -DisplayUtils.dip2px(mContext, 32f);
                    params.gravity = Gravity.CENTER_VERTICAL;
                    break;
                case Gravity.TOP:
                    params.gravity = Gravity.TOP;
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    useTopAnimation();
                    break;
                default:
                    // 默认底部样式
                    params.gravity = Gravity.BOTTOM;
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    useDefaultAnimation();
                    break;
            }

            // Must follow the switch, because useDefaultAnimation and useTopAnimation may have
            // just filled in enterAnimation.
            if (DEFAULT_ANIM != enterAnimation) {
                w.setWindowAnimations(enterAnimation);
            }
            w.setAttributes(params);

            // With a full-height window, the content root is placed by its FrameLayout gravity:
            // CENTER keeps it centered, and any other gravity puts it at the bottom.
            if (fullHeight && dialogRootView != null) {
                View dialogContent =  dialogRootView.findViewById(R.id.dialog_content_root_view);
                ViewGroup.LayoutParams layoutParams = dialogContent.getLayoutParams();
                if (layoutParams instanceof FrameLayout.LayoutParams){
                    switch (mGravity) {
                        case Gravity.CENTER:
                            ((FrameLayout.LayoutParams) layoutParams).gravity = Gravity.CENTER;
                            break;
                        case Gravity.BOTTOM:
                            ((FrameLayout.LayoutParams) layoutParams).gravity = Gravity.BOTTOM;
                            break;
                        default:
                            ((FrameLayout.LayoutParams) layoutParams).gravity = Gravity.BOTTOM;
                            break;
                    }
                }
            }
        }

        /**
         * Only fills values still unset, so animations chosen by the caller are kept.
         */
        private void useTopAnimation() {
            if (DEFAULT_ANIM == enterAnimation) {
                enterAnimation = R.style.dialog_window_anim_enter_top;
            }

            if (DEFAULT_ANIM == exitAnimation) {
                exitAnimation = R.style.dialog_window_anim_exit_top;
            }
        }

        private void useDefaultAnimation() {
            if (DEFAULT_ANIM == enterAnimation) {
                enterAnimation = R.style.dialog_window_anim_enter;
            }

            if (DEFAULT_ANIM == exitAnimation) {
                exitAnimation = R.style.dialog_window_anim_exit;
            }
        }

        private void applyButtonSkin(TextView positiveBtn, TextView negativeBtn) {
            // Any order other than -1 swaps which view gets which skin, so the right button gets
            // the negative look and the left one the positive look. The swap reads the fields, so
            // the arguments are ignored then.
            if (buttonOrder != -1) {
                positiveBtn = negativeButton;
                negativeBtn = positiveButton;
            }

            // The skin target is the Builder's context when that implements DynamicView, otherwise
            // the Builder itself.
            Object dynamicContext = mContext;
            if (!(dynamicContext instanceof DynamicView)) {
                dynamicContext = this;
            }
            SkinViewBinder.applyPositiveButtonSkin(dynamicContext,positiveBtn);
            SkinViewBinder.applyNegativeButtonSkin(dynamicContext, negativeBtn);
        }

        private void setupChooseButton(TextView chooseButton) {
            chooseButton.setVisibility(chooseButtonVisible ? View.VISIBLE : View.GONE);
            // The text is replaced only when non-empty; otherwise the layout's own label stays.
            if( !TextUtils.isEmpty(chooseButtonText)){
                chooseButton.setText(chooseButtonText);
            }
        }

        private void applyBackground(View dialogContentRoot) {
            if(backgroundDrawable != null && dialogContentRoot != null) {
                dialogContentRoot.setBackgroundDrawable(backgroundDrawable);
            }
        }

        /**
         * Not a chained setter; it must be called before buildDialog, which attaches it to the
         * root view.
         */
        public void setRootClickListener(View.OnClickListener listener) {
            this.rootClickListener = listener;
        }

        /**
         * Hook called once, right after creation and setBuilder, before listeners and layout are
         * applied.
         */
        protected void onDialogCreated(SqAlertDialog dialog) {

        }
    }
}
