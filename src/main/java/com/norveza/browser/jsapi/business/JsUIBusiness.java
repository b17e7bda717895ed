/*
 * Serves page-script requests that drive the host activity's UI: toasts and page-state callbacks,
 * web history navigation, viewport size, top-height placeholders, skin info, swipe-back, and the
 * action bar's visibility, title, background and right-side menu. Each request arrives as a JSON
 * string that is parsed on the calling thread, and view changes are posted to the UI thread.
 * Action bar requests run from show() through ActionBarTask and showActionBar, which posts direct
 * UI changes and starts a two-step task that resolves menu icons on a worker before rebuilding the
 * menu. release() cancels the pending task and drops the activity, bar and web view.
 */
package com.norveza.browser.jsapi.business;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.bravadex.android.core.imageloader.api.ImageLoader;
import com.bravadex.android.core.imageloader.model.ImageLoadResult;
import com.bravadex.android.skin.attr.TintUtils;
import com.bravadex.android.skin.core.SkinResourceUtils;
import com.bravadex.android.skin.data.SkinUnit;
import com.bravadex.android.talent.slideback.SlideBackTalent;
import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.task.Task;
import com.bravadex.android.utils.task.TaskManager;
import com.bravadex.android.utils.task.TaskResult;
import com.norveza.activity.ActionBarActivity;
import com.norveza.android.app.ActionBar;
import com.norveza.android.app.ActionBarInterface;
import com.norveza.android.ui.menu.MenuItem;
import com.norveza.app.NorvezaApplication;
import com.norveza.base.toast.ToastHelper;
import com.norveza.bookstore.home.BookStoreRealFrameState;
import com.norveza.bookstore.home.HomeBookStoreState;
import com.norveza.browser.BrowserActivity;
import com.norveza.browser.BrowserTabActivity;
import com.norveza.browser.IScrollChangedListener;
import com.norveza.browser.IWebContainerView;
import com.norveza.common.utils.JsonUtils;
import com.norveza.controller.main.R;
import com.norveza.home.MainActivity;
import com.norveza.skin.SkinConstants;
import com.norveza.skin.intent.SkinConfigUtil;
import com.norveza.support.global.AppLog;
import com.norveza.support.global.app.AppContextHolder;
import com.norveza.y4.common.file.ReaderUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsUIBusiness extends BaseBusiness {
    private static final String TAG = CommonUtils.addSqPrefix(
            JsUIBusiness.class.getSimpleName());

    private static final String JS_METHOD_REFRESH_SKIN = "refreshSkinState";
    private static final String JS_STATE_DOWNLOADED = "1";
    private static final String JS_STATE_DOWNLOADING = "3";
    private static final String JS_STATE_NOT_START = "0";
    private static final String JS_STATE_USED = "2";
    /**
     * Title visibility last applied by updateTitle; it starts true, so the first hide request is
     * treated as a change.
     */
    private boolean isShowedTitle = true;
    /**
     * json key
     */
    public static final String CONTROL_APP_PAGE_ACTIVE_JSON_KEY_MESSAGE = "message";
    public static final String CONTROL_APP_PAGE_ACTIVE_JSON_KEY_LOADERROR = "loadError";
    public static final String CONTROL_APP_PAGE_ACTIVE_JSON_KEY_LOADING = "loading";
    public static final String CONTROL_APP_PAGE_ACTIVE_JSON_KEY_SHOW_LOADING_DIALOG = "showDialog";
    public static final String CONTROL_APP_PAGE_ACTIVE_LOADING_DIALOG_MESSAGE = "dialogMessage";

    /**
     * json value
     */
    public static final String CONTROL_APP_PAGE_ACTIVE_SHOW_LOADERROR = "show";
    public static final String CONTROL_APP_PAGE_ACTIVE_LOAD_FINISH = "hide";

    public static final String CONTROL_APP_PAGE_ACTIVE_OPEN_LOADING_DIALOG = "open";
    public static final String CONTROL_APP_PAGE_ACTIVE_CLOSE_LOADING_DIALOG = "close";



    /**
     * Latest action bar request; show() cancels it before replacing it so a late menu callback
     * from an older request cannot overwrite a newer menu.
     */
    private ActionBarTask mTask;

    public static final String ACTION_BAR_MODE_IMAGE = "image";
    public static final String ACTION_BAR_MODE_ALPHA = "alpha";
    public static final String ACTION_BAR_ACTION_SCROLL = "scroll";
    /**
     * Not read or written by any method shown here.
     */
    private boolean mHasRegisterSkinChangeListener;

    private Activity mActivity;

    private View mDownloadFooterView;
    private TextView mDownloadTv;

    private IWebContainerView mBrowserView;


    private ActionBar mActionbar;
    /**
     * Scroll offset from the last "webTopHeight" value that parsed; it is kept across requests
     * when a later one omits or garbles the value, and updateTitle does nothing while it is 0 or
     * less.
     */
    private int mTopHeight;
    /**
     * Title saved by updateTitle when it blanks the bar's title, so it can be put back once the
     * page scrolls past mTopHeight.
     */
    private String mTitle;

    /**
     * The action bar is looked up once here; if the activity is not an ActionBarActivity,
     * mActionbar stays null and the background and menu paths quietly skip their work.
     */
    public JsUIBusiness(Activity activity, IWebContainerView browserView) {
        mActivity = activity;
        mBrowserView = browserView;
        ActionBarActivity actionBarActivity = getActionBarActivity();
        if (actionBarActivity != null) {
            mActionbar = actionBarActivity.getBdActionBar();
        }
    }
    public void showLoadingDialog(boolean isShow, String message){

    }

    /**
     * Returns 1 once the JSON parses, even when the activity is finishing and nothing is posted;
     * returns 0 after a fail toast for empty input, or on a parse error. The listener is called
     * without a null check, so it must be non-null whenever "loadError" is "show" or "loading" is
     * "hide".
     */
    public int controlAppPageActive(String params, JsBrowserStateBusiness.controlAppPageListener listener) {
        AppLog.info(TAG, "controlAppLoading() " + params);
        if (!TextUtils.isEmpty(params)) {
            try {
                JSONObject data = new JSONObject(params);
                final String message = JsonUtils.getDecodedString(data, CONTROL_APP_PAGE_ACTIVE_JSON_KEY_MESSAGE);
                final String loadError = JsonUtils.getDecodedString(data, CONTROL_APP_PAGE_ACTIVE_JSON_KEY_LOADERROR);
                final String loading = JsonUtils.getDecodedString(data, CONTROL_APP_PAGE_ACTIVE_JSON_KEY_LOADING);
                final String showDialogState = JsonUtils.getDecodedString(data, CONTROL_APP_PAGE_ACTIVE_JSON_KEY_SHOW_LOADING_DIALOG);
                final String dialogMessage = JsonUtils.getDecodedString(data, CONTROL_APP_PAGE_ACTIVE_LOADING_DIALOG_MESSAGE);
                // Only work posted to the UI thread touches views and the listener; the values are
                // read into finals first so the runnable needs nothing from the JSON object.
                if (mActivity != null && !mActivity.isFinishing()) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!TextUtils.isEmpty(message)) {
                                ToastHelper.showShortToast(message);
                            }

                            if (CONTROL_APP_PAGE_ACTIVE_SHOW_LOADERROR.equals(loadError)) {
                                listener.loadPageError();
                            }

                            if (CONTROL_APP_PAGE_ACTIVE_LOAD_FINISH.equals(loading)) {
                                listener.loadPageFinish();
                            }
                            // "showDialog" holds one string, so at most one of the open and close
                            // branches runs for a request.
                            if (CONTROL_APP_PAGE_ACTIVE_OPEN_LOADING_DIALOG.equals(showDialogState)) {
                                showLoadingDialog(true, dialogMessage);
                            }
                            if (CONTROL_APP_PAGE_ACTIVE_CLOSE_LOADING_DIALOG.equals(showDialogState)) {
                                showLoadingDialog(false, null);
                            }

                        }
                    });
                }
                return 1;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            ToastHelper.showShortToast(getFailMessage());
        }
        return 0;
    }

    /**
     * Any non-empty params gives 1, including when the JSON fails to parse or the action is
     * unknown; only empty params gives 0.
     */
    public int controlAppWebViewActivity(String params) {
        AppLog.error(TAG, "controlAppWebViewActivity() " + params);
        if (!TextUtils.isEmpty(params)) {
            try {
                JSONObject data = new JSONObject(params);
                final String action = JsonUtils.getDecodedString(data, "action");

                if (mActivity != null && !mActivity.isFinishing()) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (TextUtils.equals("goBack", action)) {
                                if (mBrowserView != null && mBrowserView.canGoBack()) {
                                    mBrowserView.goBack();
                                }
                            } else if (TextUtils.equals("goForward", action)) {
                                if (mBrowserView != null && mBrowserView.canGoForward()) {
                                    mBrowserView.goForward();
                                }
                            } else if (TextUtils.equals("closeActivity", action)) {
                                // Requests to close are ignored in MainActivity, so a page cannot
                                // finish the app's main screen.
                                if (!(mActivity instanceof MainActivity)) {
                                    finish();
                                }
                            } else if (TextUtils.equals("goBackOrCloseActivity", action)) {
                                if (mBrowserView != null && mBrowserView.canGoBack()) {
                                    mBrowserView.goBack();
                                } else if (!(mActivity instanceof MainActivity)) {
                                    finish();
                                }
                            }
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            return 0;
        }
        return 1;
    }

    /**
     * Returns 1 only when a non-empty "message" was toasted while the activity is alive; a missing
     * message, a finishing activity or bad JSON returns 0 without a toast.
     */
    public int showAppMessage(String params) {
        AppLog.info(TAG, "showAppMessage() " + params);
        if (!TextUtils.isEmpty(params)) {
            try {
                JSONObject data = new JSONObject(params);
                final String message = JsonUtils.getDecodedString(data, CONTROL_APP_PAGE_ACTIVE_JSON_KEY_MESSAGE);
                if (!TextUtils.isEmpty(message)) {
                    if (mActivity != null && !mActivity.isFinishing()) {
                        ToastHelper.showShortToast(message);
                        return 1;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            ToastHelper.showShortToast(getFailMessage());
        }
        return 0;
    }

    private void finish() {
        if(mActivity != null){
            mActivity.finish();
        }
    }

    /**
     * Dividing pixels by density turns the screen size into density-independent units; for example
     * a 1080 px width at density 3.0 reports 360. An empty string is returned only if building the
     * JSON fails.
     */
    public String getViewport(String params) {
        AppLog.info(TAG, "getViewport() " + params);

        try {
            JSONObject columnJS = new JSONObject();
            float width = (float) ReaderUtils.getScreenWidth(NorvezaApplication.getContext().getApplicationContext())
                    / Resources.getSystem().getDisplayMetrics().density;
            float height = (float) ReaderUtils.getScreenHeight(NorvezaApplication.getContext().getApplicationContext())
                    / Resources.getSystem().getDisplayMetrics().density;
            columnJS.put("width", width);
            columnJS.put("height", height);

            return columnJS.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Always returns a single space. A missing or literal "null" height, or an empty last tab id,
     * still calls placeholderUpdate, with 0. A height that is not an integer throws before the
     * listener is posted, so loadTopHeightFinish is not called for that request.
     */
    public String onCallAppWebTopHeight(String params,JsBrowserStateBusiness.OnWebTopHeightListener listener){
        AppLog.error(TAG,"onCallAppWebTopHeight:"+params);
        try {
            JSONObject columnJS = new JSONObject(params);
            String height = JsonUtils.getDecodedString(columnJS, "img_height");
            String lastTabId = BookStoreRealFrameState.getLastTabId();
            // For example img_height "240" with a non-empty tab id updates that tab's placeholder
            // to 240.
            if(!TextUtils.isEmpty(height)&& !"null".equals(height)&&!TextUtils.isEmpty(lastTabId)){
                HomeBookStoreState.placeholderUpdate(Integer.parseInt(height),lastTabId);
            }else{
                HomeBookStoreState.placeholderUpdate(0,lastTabId);
            }
            runOnUIThread(new Runnable() {
                              @Override
                              public void run() {
                                  if(listener!=null){
                                      listener.loadTopHeightFinish();
                                  }
                              }
                          });
        } catch (JSONException | NumberFormatException e) {
            AppLog.error(TAG,e.getMessage());
            e.printStackTrace();
        }


        return " ";
    }



    /**
     * Runs the new task on the calling thread; it reads and parses the JSON and posts UI work, and
     * the icon loading it starts is queued on a worker. It reports success before any of that UI
     * work has run.
     */
    public String show(String arguments){
        if (mTask != null) {
            mTask.cancel();
        }
        mTask = new ActionBarTask(arguments);
        //无其他依赖任务，直接在回调线程执行
        mTask.run();

        return buildSuccessResult(null);
    }


    private class ActionBarTask implements Runnable {

        /**
         * Volatile because it is set by show() or release() and read again from the menu runnable
         * on the UI thread.
         */
        private volatile boolean mCanceled;
        private String mActionJson;

        public ActionBarTask(String actionJson) {
            mActionJson = actionJson;
        }

        public void cancel() {
            // Read at the start of run(), and read again by the menu runnable before it adds
            // items, so a newer request stops an older menu from being built.
            mCanceled = true;
        }

        @Override
        public void run() {
            try {
                // An empty request leaves the action bar unchanged.
                if (TextUtils.isEmpty(mActionJson)) {
                    return;
                }
                JSONObject actionJO = new JSONObject(mActionJson);
                // Passes the flag as it stands now; later cancellation is seen only through the
                // task reference that showActionBar captures.
                showActionBar(mCanceled, actionJO);
            } catch (Exception e) {
                AppLog.errorTrace(TAG, e);
            }
        }

    }

    /**
     * The action bar is shown or hidden and titled before the menu is built, so the menu runnable
     * only fires after this visibility post. A missing "show" key counts as true, so omitting it
     * still shows the bar.
     */
    private void showActionBar(boolean cancel, final JSONObject actionBarJO) {
        // Captured so the deferred menu runnable can check whether this request was later
        // cancelled by a newer show() or by release().
        final ActionBarTask task = mTask;
        final boolean showActionBar = actionBarJO.has("show") ? actionBarJO.optBoolean("show") : true;

        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                ActionBarActivity activity = getActionBarActivity();
                // getActionBarActivity returns null after release(), which makes a post that was
                // already queued do nothing.
                if (cancel || activity == null) {
                    return;
                }

                activity.showActionBar(showActionBar);
                String title = actionBarJO.optString("title");
                if (!TextUtils.isEmpty(title)) {
                    activity.setActionBarTitle(title);
                }
                // A hidden bar skips background work, leaving the earlier background and scroll
                // listener in place.
                if (showActionBar) {
                    handleBackground(actionBarJO);
                }
            }
        });

        final List<RightItem> rightItemList;
        // A hidden bar keeps its old menu; the menu is only cleared or rebuilt when the bar is
        // shown.
        if (!showActionBar) {
            return;
        }
        if (cancel) {
            return;
        }
        rightItemList = parseData(actionBarJO.optJSONArray("rightItem"));

        // A missing "rightItem" array clears the menu; an empty array also ends with an empty
        // menu, through addMenuItem.
        if (rightItemList == null) {
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if (mActionbar != null) {
                        mActionbar.clearMenu();
                    }
                }
            });
            return;
        }

        handleMenu(rightItemList, new Runnable() {
            @Override
            public void run() {
                // Checks both the flag at parse time and the live flag, since icon loading on the
                // worker may take long enough for a newer request or release() to arrive.
                if (cancel || (task != null && task.mCanceled)) {
                    return;
                }

                if (mActivity == null || mActionbar == null) {
                    return;
                }
                addMenuItem(mActionbar, mActivity, rightItemList);

                // In a tab activity the current menu list is stored as the web view's tag, which
                // keeps each tab's menu with its own view.
                if (mActivity instanceof BrowserTabActivity && mBrowserView != null && mBrowserView.getView() != null) {
                    mBrowserView.getView().setTag(mActionbar.getAllMenu());
                }
            }
        });
    }

    /**
     * Returns null only for a null array. Entries that are not JSON objects are logged and
     * skipped, so the list can be shorter than the array; absent fields become empty strings or
     * false.
     */
    private static List<RightItem> parseData(JSONArray arrays) {
        if (arrays == null) {
            return null;
        }
        List<RightItem> items = new ArrayList<>(arrays.length());

        for (int i = 0; i < arrays.length(); ++i) {
            try {
                JSONObject obj = arrays.getJSONObject(i);
                String icon = obj.optString("icon");
                String title = obj.optString("text");
                boolean isNative = obj.optBoolean("native");
                String callback = obj.optString("callBack");
                boolean inMore = obj.optBoolean("inMore");
                boolean isRed = obj.optBoolean("isRed");

                RightItem item = new RightItem();
                item.iconUrl = icon;
                item.text = title;
                item.callback = callback;
                item.inMore = inMore;
                item.isNative = isNative;
                item.isRed = isRed;

                items.add(item);
            } catch (JSONException e) {
                AppLog.errorTrace(TAG, e);
            }
        }

        return items;
    }

    /**
     * Any error here is logged and swallowed, so a bad background spec never stops the title or
     * menu update of the same request.
     */
    private void handleBackground(JSONObject actionbarJO) {
        try {
            JSONObject backgroundJO = actionbarJO.optJSONObject("background");
            if (backgroundJO != null) {
                String action = backgroundJO.optString("action");
                String mode = backgroundJO.optString("mode");
                // Parsed with its own try so a bad value is logged while the rest of the
                // background spec still applies with the previous mTopHeight.
                String webTopHeight = backgroundJO.optString("webTopHeight");
                String imageDataUrl = backgroundJO.optString("imageData");
                final boolean alphaTitle = backgroundJO.optBoolean("alphaTitle");
                final boolean colorBg = backgroundJO.optBoolean("colorBg");

                final boolean isScroll = ACTION_BAR_ACTION_SCROLL.equals(action);
                if (!TextUtils.isEmpty(webTopHeight)) {
                    try {
                        mTopHeight = Integer.parseInt(webTopHeight);
                    } catch (Exception e) {
                        AppLog.errorTrace(TAG, e);
                    }
                }
                final ActionBarActivity actionBarAct = getActionBarActivity();

                if (actionBarAct == null || mActionbar == null) {
                    return;
                }

                final IWebContainerView browserView = mBrowserView;
                if (browserView == null) {
                    return;
                }
                final String finalImageDataUrl = imageDataUrl;

                // Only "image" and "alpha" modes change the background; any other mode leaves both
                // the background and the scroll listener as they were.
                if (ACTION_BAR_MODE_IMAGE.equals(mode)) {
                    initImageBackground(actionBarAct, browserView, isScroll, mTopHeight, finalImageDataUrl);
                } else if (ACTION_BAR_MODE_ALPHA.equals(mode)) {
                    initAlphaBackground(actionBarAct, browserView, isScroll, mTopHeight, alphaTitle, colorBg);
                }
            }
        } catch (Exception e) {
            AppLog.errorTrace(TAG, e);
        }
    }

    /**
     * In scroll mode the title starts hidden and returns once the page scrolls past mTopHeight;
     * otherwise the plain background is restored and the title shown.
     */
    private void initImageBackground(ActionBarActivity actionBarAct, IWebContainerView browserView, boolean isScroll, int topHeight, String finalImageDataUrl) {
        if (isScroll) {
            actionBarAct.showActionBarShadow(false);
            mActionbar.setScrollBackground(finalImageDataUrl);
            // Passing 0 means a positive mTopHeight counts as not yet scrolled past, so the title
            // is blanked.
            updateTitle(0);
        } else {
            mActionbar.resetBackground();
            // topHeight is never below itself, so this shows the title when mTopHeight is
            // positive.
            updateTitle(topHeight);
        }

        IScrollChangedListener listener = new IScrollChangedListener() {
            @Override
            public void onScrollChanged(View header, int l, int t, int oldl, int oldt) {
                if (mActionbar != null) {
                    mActionbar.scrollBackground(t);
                    updateTitle(t);
                }
            }
        };
        // Setting null when not scrolling removes any listener left by an earlier request, so the
        // old background no longer follows the page.
        IScrollChangedListener scrollChangedListener = isScroll ? listener : null;
        browserView.setScrollChangedListener(scrollChangedListener);
    }

    /**
     * Acts only when mTopHeight is positive and visibility actually flips. With mTopHeight 300 and
     * the title shown, scrollY 120 saves and blanks the title; scrollY 340 then restores it;
     * further scrolls with the same visibility return early.
     */
    private void updateTitle(int scrollY) {
        int topHeight;
        if (mActionbar != null && (topHeight = mTopHeight) > 0) {
            boolean isShow = scrollY >= topHeight;
            // XOR is true only when the wanted visibility differs from the one last applied.
            if (isShowedTitle ^ isShow) {

            } else {
                return;
            }

            if (isShow) {
                mActionbar.setTitle(mTitle);
            } else {
                // An already empty title is not saved, so mTitle keeps the last non-empty title
                // instead of being overwritten with "".
                if (!TextUtils.isEmpty(mActionbar.getTitle())) {
                    mTitle = mActionbar.getTitle();
                    mActionbar.setTitle("");
                }
            }
            isShowedTitle = isShow;
        }
    }

    /**
     * In scroll mode the bar hovers over the page and the alpha handler fades it in over topHeight
     * of scrolling; in fixed mode the bar sits on top, alpha is off and the scroll listener is
     * removed.
     */
    private void initAlphaBackground(final ActionBarActivity actionBarAct, final IWebContainerView browserView, boolean isScroll, final int topHeight, final boolean alphaTitle, final boolean colorBg) {
        if (isScroll) {
            actionBarAct.setActionBarMode(ActionBarInterface.ActionBarMode.HOVER);
            // With alphaTitle the title starts fully transparent and fades in with the background.
            if (alphaTitle) {
                mActionbar.setTitleAlpha(0f);
            }
            actionBarAct.showActionBarShadow(false);
            if (colorBg) {
                int[] colors = new int[]{R.color.bookshelf_c6_1, R.color.bookshelf_c6_3};
                mActionbar.getAlphaScrollHandler().setGradientColors(colors);
            }
            mActionbar.getAlphaScrollHandler().setScrollHeight(topHeight).setTitleFadeEnabled(alphaTitle).setAlphaEnabled(true);
            browserView.setScrollChangedListener(new IScrollChangedListener() {
                @Override
                public void onScrollChanged(View header, int l, int t, int oldl, int oldt) {
                    if (mActionbar != null) {
                        // The handler gets the raw vertical offset t and works out the alpha
                        // itself from the scroll height set above.
                        mActionbar.getAlphaScrollHandler().onScrolled(t);
                    }
                    // Scroll events are also forwarded to the activity when it is a
                    // BrowserActivity that is still running.
                    if (actionBarAct != null && !actionBarAct.isFinishing() && actionBarAct instanceof BrowserActivity) {
                        ((BrowserActivity) actionBarAct).onWebScrollChanged(header, l, t);
                    }
                }
            });
        } else {
            actionBarAct.setActionBarMode(ActionBarInterface.ActionBarMode.TOP);
            if (alphaTitle) {
                mActionbar.setTitleAlpha(1f);
            }
            actionBarAct.showActionBarShadow(false);
            mActionbar.getAlphaScrollHandler().setAlphaEnabled(false);
            browserView.setScrollChangedListener(null);
        }
    }

    /**
     * 初始化Actionbar背景
     */
    public static void initAlphaBackground(final ActionBarActivity actionBarAct, final boolean isScroll, final boolean alphaTitle, final boolean colorBg) {
        // Same setup as the instance version without a scroll height or scroll listener;
        // actionBarAct must be non-null because it is used without a check.
        final ActionBar mActionbar = actionBarAct.getBdActionBar();
        if (isScroll) {
            actionBarAct.setActionBarMode(ActionBarInterface.ActionBarMode.HOVER);
            actionBarAct.showActionBarShadow(false);
            mActionbar.getAlphaScrollHandler().setTitleFadeEnabled(alphaTitle);
            mActionbar.getAlphaScrollHandler().setAlphaEnabled(true);
            if (colorBg) {
                int[] colors = new int[]{R.color.bookshelf_c6_1, R.color.bookshelf_c6_3};
                mActionbar.getAlphaScrollHandler().setGradientColors(colors);
            }
        } else {
            actionBarAct.setActionBarMode(ActionBarInterface.ActionBarMode.TOP);
            if (alphaTitle) {
                mActionbar.setTitleAlpha(1f);
            }
            actionBarAct.showActionBarShadow(false);
            mActionbar.getAlphaScrollHandler().setAlphaEnabled(false);
        }
    }

    /**
     * 获取ActionbarActivity
     *
     * @return ActionbarActivity
     */
    private ActionBarActivity getActionBarActivity() {
        // Returns null once release() has cleared mActivity, which every action bar path uses as
        // its stop signal.
        if (mActivity == null || !(mActivity instanceof ActionBarActivity)) {
            return null;
        }
        return (ActionBarActivity) mActivity;
    }

    /**
     * 获取当前的皮肤
     */
    public String getCurSkin(String arguments) {
        // Reports the common skin's id, version and version prefix; only a JSON error gives the
        // default error result.
        try {
            SkinUnit unit = SkinConfigUtil.getCommonSkinUnit();
            JSONObject info = new JSONObject();
            info.put("id", unit.getSkinId());
            info.put("skinVer", unit.getVersion());
            info.put("skinVersionPrefix", SkinConstants.versionPrefix);
            return buildSuccessResult(info);
        } catch (JSONException ignore) {}
        return buildDefaultErrorResult();
    }


    @Override
    public void release() {
        if (mTask != null) {
            mTask.cancel();
        }
        mActionbar = null;
        mActivity = null;
        mBrowserView = null;
    }

    /**
     * Rebuilds the menu from scratch. Ids start at MENU_H5_ID_INIT and stop once isH5Menu fails,
     * so at most 21 items are added; with 25 items, ids 1000 to 1020 are used and the loop breaks
     * at 1021. A null item still uses up an id.
     */
    public static void addMenuItem(ActionBar mActionbar, Activity activity, List<RightItem> items) {
        mActionbar.clearMenu();
        int i = MENU_H5_ID_INIT;
        MenuItem menuItem;
        for (RightItem item : items) {
            if (!isH5Menu(i)) {
                break;
            }
            if (item == null) {
                ++i;
                continue;
            }
            // Items whose icon failed to resolve fall back to a text-only entry.
            if (item.icon == null) {
                menuItem = new MenuItem(activity, i, item.text, 0);
            } else {
                Drawable icon = TintUtils.tintList(item.icon, SkinResourceUtils.getColorStateList(R.color.cc2_color_selector));
                // An icon item shows its text only inside the more panel; in the bar it is just
                // the tinted icon.
                menuItem = new MenuItem(activity, i, item.inMore ? item.text : "", icon);
            }

            // Items kept in the bar are highlighted, and items moved to the more panel are not.
            menuItem.setHighlighted(!item.inMore);
            menuItem.setJumpUrl(item.callback);
            menuItem.setExtras(item.extraData);
            menuItem.setRedPoint(item.isRed);
            mActionbar.addMenuItem(menuItem);
            ++i;
        }

        // Refreshed after the menu changes so the new items pick up the current scroll alpha.
        mActionbar.getAlphaScrollHandler().refreshView();
    }

    /**
     * Holds one parsed "rightItem" entry; icon is filled in later by handleMenu and is null until
     * then.
     */
    public static class RightItem {
        /**
         * Left null when no drawable could be resolved, which makes addMenuItem fall back to text.
         */
        public Drawable icon;
        public String text;
        public boolean isNative;
        /**
         * Not set by parseData, so it stays null for items parsed here.
         */
        public Map<String, Object> extraData;
        /**
         * 图片url地址
         */
        public String iconUrl;
        /**
         * 点击后回调地址
         */
        public String callback;
        /**
         * 是否收纳到更多面板
         */
        public boolean inMore;
        /**
         * 是否展示红点
         */
        public boolean isRed;
    }

    /**
     * 获取远程的图标资源，含缓存
     *
     * @param items 右上角图标数据
     */
    public static void handleMenu(final List<RightItem> items, final Runnable addMenuRunnable) {
        // Runs off the UI thread. A native item treats iconUrl as a drawable resource name in the
        // app package; any other item uses the image loader's cached result for iconUrl. Items
        // with nothing found keep their current icon.
        Task task = new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public TaskResult onExecute(TaskResult tr) {
                for (int i = 0; i < items.size(); ++i) {
                    RightItem item = items.get(i);
                    Drawable icon = null;
                    if (item.isNative) {
                        int id = AppContextHolder.getApplication().getResources().getIdentifier(item.iconUrl, "drawable", AppContextHolder.getApplication().getPackageName());
                        if (id != 0) {
                            icon = AppContextHolder.getApplication().getResources().getDrawable(id);
                        }
                    } else {
                        ImageLoadResult cacheResult = ImageLoader.getInstance().getCachedResult(item.iconUrl, false);
                        if (cacheResult != null && cacheResult.bitmap != null) {
                            Bitmap bmp = cacheResult.bitmap;
                            // Marking the bitmap as xhdpi makes BitmapDrawable scale it to the
                            // screen; for example a 96 px bitmap is drawn at 144 px on a 480 dpi
                            // screen.
                            bmp.setDensity(DisplayMetrics.DENSITY_XHIGH);
                            icon = new BitmapDrawable(AppContextHolder.getApplication().getResources(), bmp);
                        }
                    }
                    if (icon != null) {
                        item.icon = icon;
                    }
                }
                tr.setResult(items);
                return tr;
            }
        };

        // Added after the icon task so the menu runnable runs on the UI thread with the items'
        // icons already filled in.
        Task task2 = new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public TaskResult onExecute(TaskResult tr) {
                addMenuRunnable.run();
                return tr;
            }
        };
        TaskManager tm = new TaskManager("web_actionbar").addTask(task).addTask(task2);
        tm.execute();
    }


    /**
     * H5自定义按钮ID从1000开始到1020
     */
    public static final int MENU_H5_ID_INIT = 1000;
    /**
     * H5自定义按钮ID相对起始值的最大偏移
     */
    public static final int MENU_H5_MAX = 20;

    /**
     * 判断是不是客户端自定义菜单项
     */
    public static boolean isH5Menu(int itemId) {
        // The range is inclusive at both ends, so ids 1000 through 1020 pass, which is 21 ids.
        return !(itemId < MENU_H5_ID_INIT || itemId > MENU_H5_ID_INIT + MENU_H5_MAX);
    }

    /**
     * js 设置侧滑
     */
    public void setSlideAble(JSONObject data) throws JSONException {
        // A missing "slideBackState" reads as false and turns swipe-back off; nothing happens when
        // the activity is not an ActionBarActivity or has no slide-back talent.
        ActionBarActivity actionBarAct = getActionBarActivity();
        if (actionBarAct != null) {
            boolean allowSlide = data.optBoolean("slideBackState");
            SlideBackTalent slideBackTalent = actionBarAct.getTalent(SlideBackTalent.class);
            if (slideBackTalent != null) {
                slideBackTalent.setEnableDealTouchEvent(allowSlide);
            }
        }
    }


}
