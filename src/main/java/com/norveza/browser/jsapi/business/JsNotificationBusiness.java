/*
 * Lets the page ask for notification permission. openNotification stores the callback name from
 * the page's JSON in CacheHelper. Then, on the UI thread, it either calls that callback at once
 * with {"result":1}, if notifications are enabled, or opens the system notification settings.
 * gotoNotificationSetting first records GOTO_NOTIFICATION_KEY in CacheHelper. If the settings
 * screen cannot be opened, it falls back to the app details screen.
 */
package com.norveza.browser.jsapi.business;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

import com.norveza.browser.IWebContainerView;
import com.norveza.cache.CacheHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class JsNotificationBusiness extends BaseBusiness {
    //前往通知页面的key
    public static final String GOTO_NOTIFICATION_KEY = "goto_notification_key";
    //前往通知页面的回调key
    public static final String GOTO_NOTIFICATION_CALLBACK_KEY = "goto_notification_callback_key";
    public static final String CHANNEL_ID = "channelId";
    public static final int GET_GOTO_NOTIFICATION_STATUS = 1;

    private Activity mActivity;
    private IWebContainerView mBrowserView;

    public JsNotificationBusiness(Activity activity, IWebContainerView browserView) {
        mActivity = activity;
        mBrowserView = browserView;
    }

    /**
     * 描述：当通知权限打开时callback返回ok状态 否则跳转通知设置页面
     */
    public String openNotification(String jsonStr, String callback) {
        String resultCallBackMethodName = "";
        String successJsonObjectString = "";

        try {
            // The function to call is taken from the JSON's "callback" field, and optString gives
            // "" when that field is missing. A parse failure leaves the name as "" but still goes
            // on to the permission check.
            JSONObject jsonObject = new JSONObject(jsonStr);
            resultCallBackMethodName = jsonObject.optString("callback");
            CacheHelper.putObject(GOTO_NOTIFICATION_CALLBACK_KEY, resultCallBackMethodName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            JSONObject successJsonObject = new JSONObject();
            // The success payload is the constant status value, so the page receives {"result":1}.
            successJsonObject.put("result", GET_GOTO_NOTIFICATION_STATUS);
            successJsonObjectString = successJsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final String finalCallbackName = resultCallBackMethodName;
        final String sucResultData = successJsonObjectString;

        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Permission is checked when the runnable runs, not when the call arrives. If it
                // is disabled, the page gets no callback here.
                if (NotificationManagerCompat.from(mActivity).areNotificationsEnabled()) {
                    if (mBrowserView != null) {
                        mBrowserView.invokeCallback(finalCallbackName, sucResultData);
                    }
                } else {
                    gotoNotificationSetting();
                }
            }
        });

        return buildSuccessResult(null);
    }

    private void gotoNotificationSetting() {
        // The flag is stored before the settings screen is launched, so it is set even when the
        // fallback screen opens instead.
        CacheHelper.putObject(GOTO_NOTIFICATION_KEY, GET_GOTO_NOTIFICATION_STATUS);
        try {
            Intent intent = new Intent();
            // From Android O on, the settings intent names this app's package and puts the literal
            // string "channelId" in as the channel extra. Older versions use the same action with
            // "app_package" and "app_uid" extras instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, mActivity.getPackageName());
                intent.putExtra(Settings.EXTRA_CHANNEL_ID, CHANNEL_ID);
            } else {
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra("app_package", mActivity.getPackageName());
                intent.putExtra("app_uid", mActivity.getApplicationInfo().uid);
            }
            mActivity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            // When the first launch throws, for example because no activity handles the action,
            // the app's details screen is opened instead.
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", mActivity.getPackageName(), null));
            mActivity.startActivity(intent);
        }
    }

    @Override
    void release() {
        if (mActivity != null) {
            mActivity = null;
        }

        if (mBrowserView != null) {
            mBrowserView = null;
        }
    }
}
