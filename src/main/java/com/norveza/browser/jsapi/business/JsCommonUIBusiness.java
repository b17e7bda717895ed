/*
 * Serves a web page's JavaScript requests for general UI: bus events, a month-range date picker,
 * alert and image notice dialogs, a text prompt, a loading indicator, back-press interception and
 * full-screen system bars. Most methods parse a JSON string, post view work to the UI thread and
 * return the result string from buildSuccessResult at once. User choices reach the page later
 * through SqJSCallback. The fields mActivity and mBrowserView are set in the constructor, and
 * release() clears only mActivity. mLoading is created on first use, so showLoading and
 * hideLoading act on the same dialog. setInterceptCallback registers a back-press callback name,
 * and interceptCallback invokes a named callback.
 */
package com.norveza.browser.jsapi.business;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.bravadex.android.core.imageloader.api.ImageLoader;
import com.bravadex.android.core.imageloader.api.OnLoadImageListener;
import com.bravadex.android.core.imageloader.model.ImageLoadResult;
import com.bravadex.android.skin.core.SkinResourceUtils;
import com.bravadex.android.talent.baseact.systembar.CutoutScreenManager;
import com.bravadex.android.talent.baseact.systembar.SmartSystemBarController;
import com.bravadex.android.talent.baseact.systembar.SystemBarTintManager;
import com.bravadex.android.utils.BitmapUtils;
import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.DisplayUtils;
import com.bravadex.android.utils.event.bus.EventBus;
import com.norveza.activity.ActionBarActivity;
import com.norveza.activity.SystemBarHelper;
import com.norveza.android.app.ActionBarBaseActivity;
import com.norveza.android.ui.dialog.SqAlertDialog;
import com.norveza.android.ui.dialog.ToastDialog;
import com.norveza.android.ui.DatePickerDialog;
import com.norveza.android.utils.event.EnableRefreshAccountEvent;
import com.norveza.bookshelf.bookmark.model.BookshelfEvent;
import com.norveza.browser.IWebContainerView;
import com.norveza.browser.jsapi.SqJSCallback;
import com.norveza.common.utils.JsonUtils;
import com.norveza.controller.main.R;
import com.norveza.operation.home.HomeOperationPresenter;
import com.norveza.skin.intent.SkinConfigUtil;
import com.norveza.support.global.app.AppConfig;
import com.norveza.support.global.AppLog;
import com.norveza.ui.notice.NoticeDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class JsCommonUIBusiness extends BaseBusiness {

    private static final String TAG = "JsCommonUIBusiness";

    /**
     * Host of every dialog and of the system bars. showSystemBar, getActionBarActivity and
     * interceptCallback test it for null after release().
     */
    private Activity mActivity;
    /**
     * Web container used to register and invoke page callbacks. release() leaves it set.
     */
    private IWebContainerView mBrowserView;
    /**
     * Created by the first showLoading call and reused afterwards. It stays tied to the activity
     * it was created with.
     */
    private ToastDialog mLoading;
    /**
     * Values of "eventType" that postGlobalEvent acts on. Any other value does nothing.
     */
    private static final int GLOBAL_EVENT_TYPE_CHECKIN = 1;
    private static final int GLOBAL_EVENT_TYPE_REFRESH_ACCOUNT = 2;


    public JsCommonUIBusiness(Activity activity, IWebContainerView webContainerView) {
        mActivity = activity;
        mBrowserView = webContainerView;
    }

    /**
     * Only the activity is cleared. After this, showSystemBar skips its work and interceptCallback
     * returns false.
     */
    @Override
    public void release() {
        mActivity = null;
    }    

    /**
     * 强制更新通知状态
     *
     * @param data 回调数据
     * @return 返回给前端的结果
     */
    public String forceUpdateNotice(String data) {
        // Ignores data entirely. It posts a bookshelf event with shelfRefreshed set and returns
        // success.
        BookshelfEvent event = new BookshelfEvent();
        event.shelfRefreshed = true;
        EventBus.post(event);
        return buildSuccessResult(null);
    }

    /**
     * 发送全局事件：签到后回调书架弹通知，或刷新账户
     *
     * @return 返回给前端的结果
     */
    public String postGlobalEvent(JSONObject dataObj) {
        // optInt yields 0 when eventType is missing or not numeric, which matches neither
        // constant, so the call does nothing but still returns success. dataObj is used without a
        // null check.
        int eventType = dataObj.optInt("eventType");
        if (eventType == GLOBAL_EVENT_TYPE_CHECKIN) {
            // Check-in records the state and then posts a BookshelfEvent with refreshOperate set.
            // Account refresh posts only its own event.
            HomeOperationPresenter.INSTANCE.saveCheckinState(true);
            BookshelfEvent event = new BookshelfEvent();
            event.refreshOperate = true;
            EventBus.post(event);
        } else if (eventType == GLOBAL_EVENT_TYPE_REFRESH_ACCOUNT) {
            EventBus.post(new EnableRefreshAccountEvent());
        }
        return buildSuccessResult(null);
    }

    /**
     * 显示日历
     *
     * @param data     回调数据
     * @param callBack 回调句柄
     * @return 返回给前端的结果
     */
    public String showCalendar(String data, final SqJSCallback<String> callBack) {
        Log.d(TAG, "showCalendar() called with: " + "data = [" + data +
                "], callback = [" + callBack + "]");
        try {
            // format is a SimpleDateFormat pattern, and minDate and maxDate must be written in
            // that same pattern. For example, with "yyyy-MM-dd" both bounds need year, month and
            // day.
            JSONObject json = new JSONObject(data);
            String format = json.optString("format");
            String startDate = json.optString("minDate");
            String endDate = json.optString("maxDate");
            final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(simpleDateFormat.parse(startDate));
            // Only year and month of each bound reach the picker, and the day is dropped.
            // Calendar.MONTH is zero-based, so a March bound is passed as month 2.
            final int yearStart = calendar.get(Calendar.YEAR);
            final int monthStart = calendar.get(Calendar.MONTH);

            calendar = Calendar.getInstance();
            calendar.setTime(simpleDateFormat.parse(endDate));
            final int yearEnd = calendar.get(Calendar.YEAR);
            final int monthEnd = calendar.get(Calendar.MONTH);

            // A JSON or ParseException skips the dialog, yet the method still returns success. The
            // callback is only invoked later, on each date change.
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    new DatePickerDialog.Builder(mActivity)
                            .setOnDateChangedListener(new DatePickerDialog.OnDateChangedListener() {
                                @Override
                                public void onDateChanged(int year, int monthOfYear, int dayOfMonth) {
                                    // A fresh Calendar has its date fields replaced by the
                                    // picker's values. The result is formatted with the page's own
                                    // pattern, so the page receives dates in the format it sent.
                                    Calendar calendar = Calendar.getInstance();
                                    calendar.set(year, monthOfYear, dayOfMonth);
                                    String selectedDate = simpleDateFormat.format(calendar.getTime());
                                    callBack.invoke(selectedDate);
                                }
                            })
                            .setDate(yearStart, monthStart, yearEnd, monthEnd)
                            .show2();
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return buildSuccessResult(null);
    }

    /**
     * 弹窗提示
     *
     * @param data     回调数据
     *                 {
     *                 "style": "",              1、普通提示框 2、图片提示弹窗
     *                 "image": "",              图片
     *                 "title": "",              标题
     *                 "content":"",             内容
     *                 "okButton":"",            确认
     *                 "cancelButton":""         取消
     *                 }
     * @param callBack 回调句柄，回传"ok"或"cancel"
     * @return 返回给前端的结果
     */
    public String showDialog(final String data,
                             final SqJSCallback<String> callBack) {
        if (AppConfig.DEBUG) {
            AppLog.debug(TAG, "showDialog: callBack=" + callBack + ", data=" + data);
        }

        try {
            JSONObject jsonObject = new JSONObject(data);
            final String style = jsonObject.optString("style");
            final String imageData = jsonObject.optString("image");
            final String title = jsonObject.optString("title");
            final String content = jsonObject.optString("content");
            final String okButton = jsonObject.optString("okButton");
            final String cancelButton = jsonObject.optString("cancelButton");
            // Shared by both buttons and the notice image. BUTTON_POSITIVE maps to "ok" and every
            // other which value to "cancel". Dismiss and callback run on the UI thread.
            final DialogInterface.OnClickListener clickListener =
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            CommonUtils.runOnUiThread(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            dialog.dismiss();
                                            if (callBack != null) {
                                                callBack.invoke(which == DialogInterface.BUTTON_POSITIVE
                                                        ? "ok"
                                                        : "cancel");
                                            }
                                        }
                                    });
                        }
                    };

            // Reports "cancel" when the dialog is cancelled. It is also called directly with a
            // null dialog when a remote image fails, so the page receives "cancel" though no
            // dialog appeared.
            final DialogInterface.OnCancelListener cancelListener =
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(final DialogInterface dialog) {
                            CommonUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (callBack != null)
                                        callBack.invoke("cancel");
                                }
                            });
                        }
                    };

            // Style "1" is a plain alert. The title row is hidden when the title is empty, and
            // each button is added only when its label is non-empty.
            if ("1".equals(style)) {// 正常弹窗显示
                CommonUtils.runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                SqAlertDialog.Builder builder = new SqAlertDialog.Builder(mActivity);
                                builder.setTitle(title);
                                builder.setTitleViewVisible(!TextUtils.isEmpty(title));
                                builder.setMessage(content);
                                if (!TextUtils.isEmpty(okButton)) {
                                    builder.setPositiveButton(okButton, clickListener);
                                }
                                if (!TextUtils.isEmpty(cancelButton)) {
                                    builder.setNegativeButton(cancelButton, clickListener);
                                }
                                builder.setOnCancelListener(cancelListener);
                                builder.show2();
                            }
                        });

            } else if ("2".equals(style)) {// 提示弹窗显示
                // A data-URL image goes to NoticeDialog as a path without loading. A value
                // starting with "http", which also matches "https", is fetched first. Any other
                // value returns the error result with no dialog.
                if (BitmapUtils.isDataImageUrl(imageData)) {
                    CommonUtils.runOnUiThread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    NoticeDialog dialog = new NoticeDialog(mActivity);
                                    dialog.setImagePath(imageData);
                                    dialog.setOnCancelListener(cancelListener);
                                    dialog.setOnImageClickListener(clickListener);
                                    dialog.show();
                                }
                            });
                } else if (imageData.startsWith("http")) {
                    // The load is asynchronous, so the method returns success before the image
                    // arrives. A null result or null bitmap triggers cancelListener instead of a
                    // dialog.
                    ImageLoader.getInstance().load(imageData, new OnLoadImageListener() {
                        @Override
                        public void onLoadImage(Object url, final ImageLoadResult result) {
                            if (result != null) {
                                if (result.bitmap != null) {
                                    CommonUtils.runOnUiThread(
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    NoticeDialog dialog = new NoticeDialog(mActivity);
                                                    dialog.setImageBitmap(result.bitmap);
                                                    dialog.setOnCancelListener(cancelListener);
                                                    dialog.setOnImageClickListener(clickListener);
                                                    dialog.show();
                                                }
                                            });
                                } else {
                                    cancelListener.onCancel(null);
                                }
                            } else {
                                cancelListener.onCancel(null);
                            }

                        }
                    });
                } else {
                    return buildDefaultErrorResult();
                }
            } else {
                // Any style other than "1" or "2", including a missing one, returns the error
                // result.
                return buildDefaultErrorResult();
            }
        } catch (Exception e) {
            // Any exception, such as malformed JSON, is printed and falls through to the success
            // result, and no callback is invoked.
            e.printStackTrace();
        }
        return buildSuccessResult(null);
    }

    /**
     * 输入框弹窗提示
     *
     * @param data     回调数据
     *                 {
     *                 "title": "",              标题
     *                 "okButton":"",            确认
     *                 "cancelButton":""         取消
     *                 }
     * @param callBack 回调句柄
     *                 {
     *                 "btnClick":"",          按钮状态
     *                 "content":""            用户输入的值
     *                 }
     * @return 返回给前端的结果
     */
    public String showPrompt(String data,
                             final SqJSCallback<JSONObject> callBack) {
        // These labels stay null when data is empty or malformed. The dialog still shows, with the
        // default OK label and no title or cancel button.
        String tmpTitle = null;
        String tmpOkButton = null;
        String tmpCancelButton = null;

        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                tmpTitle = jsonObject.optString("title");
                tmpOkButton = jsonObject.optString("okButton");
                tmpCancelButton = jsonObject.optString("cancelButton");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Unlike showDialog, the prompt is built and shown on the calling thread without a
        // UI-thread post.
        final Activity activity = mActivity;
        // dip2px scales by density. At density 3.0, the 10dp padding becomes 30 px and the 120dp
        // field height 360 px, with 5dp (15 px) side margins.
        int padding = CommonUtils.dip2px(activity, 10);
        FrameLayout contentView = new FrameLayout(activity);
        EditText edit = new EditText(activity);
        // The fixed id android.R.id.edit lets the positive-button handler find this field again
        // through the dialog's content view.
        edit.setId(android.R.id.edit);
        edit.setGravity(Gravity.TOP);
        edit.setPadding(padding, padding, padding, padding);
        edit.setBackgroundColor(activity.getResources().getColor(R.color.transparent));
        edit.setTextColor(SkinResourceUtils.getColor(R.color.c1));
        FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, CommonUtils.dip2px(activity, 120));
        layoutParams.leftMargin = DisplayUtils.dip2px(activity, 5);
        layoutParams.rightMargin = layoutParams.leftMargin;
        contentView.addView(edit, layoutParams);
        // Buttons do not dismiss by themselves, so each click handler dismisses explicitly.
        // Cancelling replies {"btnClick":"cancel"} without content.
        SqAlertDialog.Builder builder =
                new SqAlertDialog.Builder(activity)
                        .setContentView2(contentView)
                        .setDismissOnButtonClick(false)
                        .setOnCancelListener(
                                new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(final DialogInterface dialog) {
                                        if (callBack != null) {
                                            JSONObject object = new JSONObject();
                                            try {
                                                object.put("btnClick",
                                                        "cancel");

                                            } catch (JSONException e) {
                                                AppLog.errorTrace(TAG, e);
                                            }
                                            callBack.invoke(object);
                                        }
                                    }
                                })
                        .setPositiveButton(
                                TextUtils.isEmpty(tmpOkButton) ? activity.getString(
                                        R.string.ok) : tmpOkButton,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The field is found through the dialog passed to the
                                        // handler, cast to SqAlertDialog. The reply is
                                        // {"btnClick":"ok","content":text}, where an empty field
                                        // sends an empty content string.
                                        EditText editText =
                                                (EditText) ((SqAlertDialog) dialog).getContentView()
                                                        .findViewById(android.R.id.edit);
                                        dialog.dismiss();
                                        String content = editText.getText().toString();
                                        if (callBack != null) {
                                            JSONObject object = new JSONObject();
                                            try {
                                                object.put("btnClick",
                                                        "ok");
                                                object.put("content", content);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            callBack.invoke(object);
                                        }
                                    }
                                });
        if (!TextUtils.isEmpty(tmpTitle)) {
            builder.setTitle(tmpTitle);
        }
        // The cancel button is added only when the page names it. Its reply matches the cancel
        // listener's {"btnClick":"cancel"}.
        if (!TextUtils.isEmpty(tmpCancelButton)) {
            builder.setNegativeButton(
                    tmpCancelButton, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (callBack != null) {
                                JSONObject object = new JSONObject();
                                try {
                                    object.put("btnClick",
                                            "cancel");
                                } catch (JSONException e) {
                                    AppLog.errorTrace(TAG, e);
                                }
                                callBack.invoke(object);
                            }
                        }
                    });
        }
        builder.show2();
        return buildSuccessResult(null);
    }

    /**
     * 显示Loading
     *
     * @param data 回调数据
     *             {
     *             "message":"",              提示文字
     *             }
     * @return 返回给前端的结果
     */
    public String showLoading(String data) {
        final Activity activity = mActivity;
        // A later call reuses the existing dialog even if its text changes, so only one loading
        // dialog exists per instance.
        if (mLoading == null) {
            mLoading = new ToastDialog(activity);
        }

        try {
            // Malformed JSON leaves the loading dialog hidden but still returns success. An empty
            // or absent message falls back to the default waiting text.
            JSONObject jsonObject = new JSONObject(data);
            String msg = jsonObject.optString("message");
            if (!TextUtils.isEmpty(msg)) {
                mLoading.showLoading(msg);
            } else {
                mLoading.showLoading(activity.getString(R.string.hint_waiting));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return buildSuccessResult(null);
    }

    /**
     * 隐藏Loading
     *
     * @return 返回给前端的结果
     */
    public String hideLoading() {
        // A no-op if showLoading was never called. The dialog is kept so the next showLoading
        // reuses it.
        if (mLoading != null) {
            mLoading.dismiss();
        }
        return buildSuccessResult(null);
    }

    private static final String KEY_CALLBACK = "backCallback";
    /**
     * 拦截Back
     *
     * @param obj 回调数据
     *            {
     *            "backCallback":""              回调名称
     *            }
     * @return 返回给前端的结果
     */
    public String setInterceptCallback(String obj) {
        AppLog.info(TAG, "setInterceptCallback() " + obj);
        if (!TextUtils.isEmpty(obj)) {
            try {
                JSONObject jsonObject = new JSONObject(obj);
                // The decoded callback name is stored on the web container under the action key
                // "js_backpress". Empty or malformed input registers nothing and still returns
                // success.
                String backpressCallback = JsonUtils.getDecodedString(jsonObject,KEY_CALLBACK);
                if (mBrowserView != null) {
                    mBrowserView.addJsAction("js_backpress", backpressCallback);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return buildSuccessResult(null);
    }

    private static final String KEY_IS_FULL_SCREEN = "isFullScreen";
    private static final String KEY_IS_COMPLETE_FULL_SCREEN = "completeFullScreen";
    /**
     * 显示系统Bar
     *
     * @param obj 回调数据
     *            {
     *            "isFullScreen":""              是否全屏
     *            "completeFullScreen":""        是否完全全屏
     *            }
     * @return 返回给前端的结果
     */
    public String showSystemBar(String obj) {
        AppLog.info(TAG, "showSystemBar() " + obj);

        if (!TextUtils.isEmpty(obj)) {
            try {
                JSONObject jsonObject = new JSONObject(obj);
                // Both flags default to false when their keys are missing, which takes the
                // non-full-screen path below.
                final boolean isFullScreen = jsonObject.optBoolean(KEY_IS_FULL_SCREEN);
                final boolean isCompleteFullScreen = jsonObject.optBoolean(KEY_IS_COMPLETE_FULL_SCREEN);
                CommonUtils.runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                Activity activity = mActivity;
                                // After release() the activity is null, so a runnable queued
                                // earlier does nothing.
                                if (activity == null) {
                                    return;
                                }
                                CutoutScreenManager.supportCutoutScreen(activity);
                                // Cutout support is applied before the screen properties, and both
                                // flags go to the system bar controller together.
                                new SmartSystemBarController(activity).setScreenProperties(isFullScreen,isCompleteFullScreen);

                                ActionBarActivity actionBarActivity = getActionBarActivity();

                                if (actionBarActivity != null) {
                                    // The action bar is shown exactly when the page is not full
                                    // screen. Activities that are not ActionBarActivity are left
                                    // untouched here.
                                    actionBarActivity.showActionBar(!isFullScreen);
                                }
                                // Outside full screen the status bar gets a light tint mode. Its
                                // color is transparent in night mode and
                                // SystemBarHelper.COLOR_SHADOW otherwise.
                                if (!isFullScreen && activity instanceof ActionBarBaseActivity) {
                                    boolean isNightMode = SkinConfigUtil.isNightModeEnabled();
                                    ((ActionBarBaseActivity) activity)
                                            .setStatusBarTintMode(SystemBarTintManager.StatusBarMode.LIGHT);
                                    ((ActionBarBaseActivity) activity)
                                            .setStatusBarTintColor(isNightMode
                                                    ? activity.getResources().getColor(R.color.transparent)
                                                    : SystemBarHelper.COLOR_SHADOW);
                                }
                            }
                        });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return buildSuccessResult(null);
    }

    /**
     * Returns null when the activity was released or is not an ActionBarActivity, so callers must
     * check for null.
     */
    private ActionBarActivity getActionBarActivity() {
        ActionBarActivity actionBarActivity = null;
        Activity activity = mActivity;
        if (activity != null && activity instanceof ActionBarActivity) {
            actionBarActivity = (ActionBarActivity) activity;
        }
        return actionBarActivity;
    }

    /**
     * 拦截投递
     *
     * @param data callback名称
     * @return 回调结果是否已经返回给前端
     */
    public boolean interceptCallback(String data) {
        // Returns true when the named callback is invoked with an empty string argument. It
        // returns false when the name is empty, the container is missing, or the activity was
        // released or is finishing.
        if (TextUtils.isEmpty(data)) {
            return false;
        }
        if (mBrowserView != null && mActivity != null && !mActivity.isFinishing()) {
            mBrowserView.invokeCallback(data, "");
            return true;
        }
        return false;
    }

}
