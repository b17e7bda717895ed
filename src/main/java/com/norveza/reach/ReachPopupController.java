/*
 * Shows a reach popup or toast in one reused PopupWindow over the top activity and closes it after
 * a stay time. showPopup binds data and click handlers into a lazily created
 * OperateReachToastView, places the window, and schedules a dismiss on the main handler; each new
 * call cancels the previous timer. The click handlers report the click through ReachLogJson and
 * OperateReachManager, log a page click, may open the positive button's route, and then dismiss.
 * The view, the window and the pending runnable are instance state shared by every call, so one
 * controller shows one popup at a time.
 */
package com.norveza.reach;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.NetworkUtils;
import com.norveza.account2.AccountUtil;
import com.norveza.analytics.TrackerIds;
import com.norveza.base.log2.BookSourceRecord;
import com.norveza.base.toast.ToastHelper;
import com.norveza.controller.main.R;
import com.norveza.router.SqRouter;
import com.norveza.support.global.app.ActivityStack;
import com.norveza.support.global.app.AppContextHolder;
import com.norveza.support.global.scheduler.TaskScheduler;

public class ReachPopupController {

    /**
     * Created on the first showPopup with the activity on top at that moment, and reused
     * afterwards even when a different activity is on top.
     */
    private OperateReachToastView toastView;

    private PopupWindow popupWindow;

    /**
     * The pending auto-dismiss, kept so that a later showPopup can cancel it before scheduling its
     * own.
     */
    private Runnable dismissRunnable;

    /**
     * 有锚点时显示在锚点上方 90dp 处；锚点为 null 时以当前 Activity 的 DecorView 为锚点并使用 yOffset
     * @param view 指定View
     * @param position Gravity 位置
     */
    public boolean showPopup(View view, OperateReachPopType popType, ReachConfig.ReachPopupInfo popupData,
                             ReachLogJson.ReachTask logInfo, String resourcePosition,
                             int position, int xOffset, int yOffset) {
        // Returns false without showing anything when there is no data or no top activity.
        if (popupData == null) {
            return false;
        }
        Activity activity = ActivityStack.getTopActivity();
        if (activity == null) {
            return false;
        }

        // Stay time in seconds. For example, stayTime 5 gives a 5000 ms delay below, while 0 or a
        // negative value falls back to 3 s.
        int stayTime = 3;
        if (popupData.getStayTime() > 0) {
            stayTime = popupData.getStayTime();
        }

        if (toastView == null) {
            toastView = new OperateReachToastView(activity);
        }

        toastView.bindData(popupData, popType);

        // Rebound on every call so that the handlers capture this call's popType, data, resource
        // position and log task.
        bindListener(activity, popType, popupData, resourcePosition, logInfo);

        // The window wraps the first toastView and is built only once; later calls only reposition
        // it.
        if (popupWindow == null) {
            popupWindow = new PopupWindow(toastView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // 设置触摸外部时消失
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // 不设定background,popupWindow.setOutsideTouchable(true)会无效
            setCancelable(true);
            popupWindow.setFocusable(false);
        }

        if (null != view) {
            // With an anchor, the y offset is the anchor's y minus 90dp. For example, getY of
            // 600px with dip2px returning 270 gives 330.
            int offsetY = (int) (view.getY() - CommonUtils.dip2px(view.getContext(), 90f));
            showAtLocation(view, position, xOffset, offsetY);
        } else {
            // Without an anchor, the caller's yOffset is used unchanged against the DecorView.
            showAtLocation(activity.getWindow().getDecorView(), position, xOffset, yOffset);
        }

        // Cancelling the old timer keeps an earlier call's delay from closing this newly shown
        // popup early.
        if (dismissRunnable != null) {
            TaskScheduler.getInstance().getMainHandler().removeCallbacks(dismissRunnable);
        }
        dismissRunnable = new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        };
        TaskScheduler.getInstance().getMainHandler().postDelayed(dismissRunnable, stayTime * 1000);

        return true;
    }

    public boolean isShowing() {
        return null != popupWindow && popupWindow.isShowing();
    }

    public void dismiss() {
        // Any exception thrown while dismissing is swallowed.
        try {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        } catch (Exception e) {
        }
    }

    private void setCancelable(boolean flag) {
        popupWindow.setOutsideTouchable(flag);
        popupWindow.setTouchable(flag);
    }

    private void showAtLocation(View anchorView, int gravity, int offsetX, int offsetY) {
        // Gravity.LEFT is always combined with the caller's gravity, so offsetX counts from the
        // left edge.
        popupWindow.showAtLocation(anchorView, Gravity.LEFT | gravity, offsetX, offsetY);
    }

    private void bindListener(Activity activity, OperateReachPopType popType, ReachConfig.ReachPopupInfo popupData,
                              String resourcePosition, ReachLogJson.ReachTask logInfo) {

        toastView.setClickListener(new ReachPopupListener() {

            @Override
            public void onClose(String key, String value) {
                // The key and value come from the view and are reported as the click type and the
                // click's extra info.
                reportClick(popType.getValue(), key, value, logInfo);

                String ubcEvent = "page_virtual_floating_wnd";
                String ubcPage = TrackerIds.VIRTUAL_FLOATING_WND_PAGE;
                OperateReachManager.logPageClick(logInfo, ubcEvent, ubcPage, "close_clk", resourcePosition);
                dismiss();
            }

            @Override
            public void onToastClick() {

                ReachPopupController.reportClick(popType.getValue(), popupData.getPositiveBtnType(),
                        popupData.getPositiveBtnExtInfo(), logInfo);

                String ubcEvent = "page_virtual_floating_wnd";
                String ubcPage = TrackerIds.VIRTUAL_FLOATING_WND_PAGE;
                OperateReachManager.logPageClick(logInfo, ubcEvent, ubcPage, "clk", resourcePosition);

                // A book source is saved only when the log action has a non-empty resourceId.
                if (logInfo != null) {
                    ReachLogJson.ReachTask.ReachTaskAction action = logInfo.getAction();
                    if (action != null && !TextUtils.isEmpty(action.getResourceId())) {
                        BookSourceRecord.saveSource(AccountUtil.getCurrentUserId(), action.getBookId(), action.getResourceId());
                    }
                }

                // positiveBtnExtInfo is used as the route URL. Without a network connection a
                // toast is shown instead, and the window is dismissed either way.
                String routeUrl = popupData.getPositiveBtnExtInfo();
                if (!TextUtils.isEmpty(routeUrl)) {
                    if (NetworkUtils.isNetworkConnected()) {
                        SqRouter.createWithActivity(activity).openUrl(routeUrl);
                    } else {
                        ToastHelper.showShortToast(AppContextHolder.getApplication().getString(R.string.net_error_text1));
                    }
                }
                dismiss();
            }

            @Override
            public void onPopupClick() {
                ReachPopupController.reportClick(popType.getValue(), popupData.getPositiveBtnType(),
                        popupData.getPositiveBtnExtInfo(), logInfo);

                // The popup style logs under the popup page rather than the floating-window page,
                // and it saves no book source.
                String ubcEvent = "page_virtual_popup_wnd";
                String ubcPage = TrackerIds.VIRTUAL_POPUP_WND_PAGE;
                OperateReachManager.logPageClick(logInfo, ubcEvent, ubcPage, "clk", resourcePosition);


                String routeUrl = popupData.getPositiveBtnExtInfo();
                if (!TextUtils.isEmpty(routeUrl)) {
                    if (NetworkUtils.isNetworkConnected()) {
                        SqRouter.createWithActivity(activity).openUrl(routeUrl);
                    } else {
                        ToastHelper.showShortToast(AppContextHolder.getApplication().getString(R.string.net_error_text1));
                    }
                }
                dismiss();
            }
        });
    }


    /**
     * 上报具体事件的点击
     *
     */
    private static void reportClick(String eventCode, String type, String value, ReachLogJson.ReachTask logInfo) {

        // eventCode is the popup type's value; an empty one reports nothing.
        if (TextUtils.isEmpty(eventCode)) {
            return;
        }

        // Only a non-empty type and value are set, so buildEventJson leaves out any click fields
        // that are absent.
        ReachLogJson.ReachExtraInfo info = new ReachLogJson.ReachExtraInfo();
        if (!TextUtils.isEmpty(type)) {
            info.setClickType(type);
        }
        if (!TextUtils.isEmpty(value)) {
            info.setClickExtInfo(value);
        }
        String json = ReachLogJson.buildEventJson(eventCode, info, logInfo);
        OperateReachManager.sendToAccs(json);
    }

    /**
     * Implemented in bindListener. onToastClick and onPopupClick differ in the page they log and
     * in whether a book source is saved.
     */
    public interface ReachPopupListener {
        void onToastClick();

        void onPopupClick();

        void onClose(String type, String value);
    }
}
