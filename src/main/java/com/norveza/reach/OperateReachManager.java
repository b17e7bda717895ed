/*
 * Listens for reach configurations pushed through AccsReceiveService and turns each one into a
 * toast, a popup or an image dialog on the current screen, and also sends reach events back
 * through the same service. Each payload is parsed and its task is tracked. Then the popup type,
 * together with the page tag set by setPageName, decides the resource position and the way the
 * content is presented. Bottom toasts, top toasts and timed common popups go through one
 * ReachPopupController. Untimed common popups become a bitmap dialog on the top activity. Each
 * show made here is reported both as event JSON sent to the service and as a tracker exposure
 * event; registerAccsResponse must be called before pushes arrive, and onDestroy undoes it.
 */
package com.norveza.reach;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.bravadex.android.core.imageloader.api.ImageLoader;
import com.bravadex.android.core.imageloader.api.OnLoadImageListener;
import com.bravadex.android.core.imageloader.model.ImageLoadResult;
import com.norveza.account2.AccountUtil;
import com.norveza.analytics.TrackerIds;
import com.norveza.analytics.TrackerManager;
import com.norveza.base.log2.BookSourceRecord;
import com.norveza.bookshelf.poplayer.BitmapOperateDialog;
import com.norveza.controller.AccsReceiveService;
import com.norveza.dialog.DialogTalentHelper;
import com.norveza.operate.dialog.BaseOperateDialog;
import com.norveza.operate.dialog.CommonDialogData;
import com.norveza.support.global.app.ActivityStack;
import com.norveza.y4.common.file.ReaderUtils;

import java.util.List;

public class OperateReachManager implements AccsReceiveService.AccsResponseListener {

    /**
     * Page tag of the hosting screen, used both for the resource position sent with events and for
     * the page-match check. It stays the bookstore tag until setPageName is called.
     */
    private String mPageName = "tag_bookstore";
    /**
     * Shared by the toast and timed-popup branches; the isShowing checks drop a new push while it
     * already shows one. onDestroy sets it to null.
     */
    private ReachPopupController popup;
    /**
     * Passed to the controller only for bottom toasts; top toasts and timed popups pass null
     * instead.
     */
    private View anchorView;

    /**
     * The three static senders pass null extra info and a null task, so they carry only the event
     * type.
     */
    public static void sendAppInEvent() {
        String eventJson = ReachLogJson.buildEventJson(OperateReachEventType.APP_IN.getValue(), null, null);
        sendToAccs(eventJson);
    }

    public static void sendAppOutEvent() {
        String eventJson = ReachLogJson.buildEventJson(OperateReachEventType.APP_OUT.getValue(), null, null);
        sendToAccs(eventJson);
    }

    public static void sendBookStoreInEvent() {
        String eventJson = ReachLogJson.buildEventJson(OperateReachEventType.BOOK_STORE_IN.getValue(), null, null);
        sendToAccs(eventJson);
    }

    /**
     * Every outgoing reach event in this class ends here, handed to AccsReceiveService.sendData.
     */
    public static void sendToAccs(String json) {
        AccsReceiveService.sendData(json);
    }

    /**
     * Construction only creates the controller; pushes are not delivered until
     * registerAccsResponse is called.
     */
    public OperateReachManager(View anchorParent) {
        this.anchorView = anchorParent;
        popup = new ReachPopupController();
    }

    public void setPageName(String pageName) {
        mPageName = pageName;
    }

    /**
     * Only the third string is used, as the rule payload; an empty payload is ignored.
     */
    @Override
    public void onDataReceived(String s, String s1, String s2) {
        if (TextUtils.isEmpty(s2)) {
            return;
        }

        // A null result from parseRule drops the push without any tracking.
        ReachConfig config = ReachConfig.parseRule(s2);
        if (config == null) {
            return;
        }

        // The task is tracked as soon as the config parses, before the popup info, page and
        // showing state are checked, so a task is logged even when nothing is shown.
        ReachLogJson.ReachTask task = config.getTaskInfo();
        logMainTask(task);

        ReachConfig.ReachPopupInfo popupInfo = config.getPopupInfo();
        if (popupInfo == null) {
            return;
        }

        // An unrecognised actionType becomes UNKNOWN. Like READ_PAGE_POPUP, it has no case below
        // and shows nothing.
        OperateReachPopType popupType = OperateReachPopType.getTypeByValue(config.getActionType());
        String resPos = "";
        // Translates the page tag into the resource position sent with the events, e.g.
        // "tag_member" becomes "vip". Any other tag leaves it empty, and sendEvent then omits it.
        switch (mPageName) {
            case "tag_bookshelf":
                resPos = OperateReachResPosType.BOOK_MARK.getValue();
                break;
            case "tag_bookstore":
                resPos = OperateReachResPosType.BOOK_STORE.getValue();
                break;
            case "tag_category":
                resPos = OperateReachResPosType.CATEGORY.getValue();
                break;
            case "tag_member":
                resPos = OperateReachResPosType.VIP.getValue();
                break;
            case "tag_personal":
                resPos = OperateReachResPosType.MINE.getValue();
                break;
        }

        switch (popupType) {
            case BOTTOM_TOAST: {
                // Every branch first requires the rule to list this page's position; see
                // isPageMatch.
                if (!isPageMatch(config.getRuleInfo())) {
                    break;
                }

                if (popup != null && popup.isShowing()) {
                    break;
                }

                // The show event and the exposure tracking are sent only when showPopup reports
                // success.
                if (popup.showPopup(anchorView, popupType, popupInfo, task, resPos, Gravity.TOP, 0, 0)) {
                    sendEvent(OperateReachEventType.BOTTOM_TOAST_SHOW.getValue(), "", "", resPos, task);
                    logStayTime(task, popupInfo.getStayTime(), "page_virtual_floating_wnd", TrackerIds.VIRTUAL_FLOATING_WND_PAGE,
                            "page_virtual_floating_wnd_expo", resPos);
                }
            }
            break;
            case TOP_TOAST: {
                if (!isPageMatch(config.getRuleInfo())) {
                    break;
                }

                if (popup != null && popup.isShowing()) {
                    break;
                }

                // Top toasts have no anchor and are offset downward by the status bar height.
                if (popup.showPopup(null, popupType, popupInfo, task, resPos, Gravity.TOP, 0, ReaderUtils.getStatusBarHeight())) {
                    sendEvent(OperateReachEventType.NOTIFICATION_BAR_SHOW.getValue(), "", "", resPos, task);
                    logStayTime(task, popupInfo.getStayTime(), "page_virtual_floating_wnd", TrackerIds.VIRTUAL_FLOATING_WND_PAGE,
                            "page_virtual_floating_wnd_expo", resPos);
                }
            }
            break;
            case COMMON_POPUP: {
                if (!isPageMatch(config.getRuleInfo())) {
                    break;
                }

                // A positive stay time sends the popup through the controller, centred on screen.
                // Zero or a negative value opens a bitmap dialog on the top activity instead, and
                // that path has no isShowing check.
                if (popupInfo.getStayTime() > 0) {
                    if (popup != null && popup.isShowing()) {
                        break;
                    }

                    if (popup.showPopup(null, popupType, popupInfo, task, resPos, Gravity.CENTER, 0, 0)) {
                        sendEvent(OperateReachEventType.COMMON_POPUP_SHOW.getValue(), "", "", resPos, task);
                        logStayTime(task, popupInfo.getStayTime(), "page_virtual_popup_wnd", TrackerIds.VIRTUAL_POPUP_WND_PAGE,
                                "page_virtual_popup_wnd_expo", resPos);
                    }
                } else {
                    // With no top activity there is nowhere to show the dialog, so the push is
                    // dropped.
                    Activity activity = ActivityStack.getTopActivity();
                    if (activity != null) {
                        showCommonPopup(activity, popupInfo, task, resPos);
                    }
                }
            }
            break;
        }
    }

    /**
     * Required for onDataReceived to be called at all; onDestroy reverses it.
     */
    public void registerAccsResponse() {
        AccsReceiveService.setIAccsResponse(this);
    }

    /**
     * Clears the service listener and drops the controller, after which dismissPopup does nothing.
     */
    public void onDestroy() {
        AccsReceiveService.setIAccsResponse(null);
        popup = null;
    }

    @Override
    public void onResponseResult(String s, int i, String s1) {

    }

    @Override
    public void onSendResult(String s, String s1, int i) {

    }

    public void dismissPopup() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    /**
     * Static, so it needs no manager instance. The dialog is built only after the image loads, and
     * a null result or null bitmap shows nothing and sends no event.
     */
    public static void showCommonPopup(final Activity activity, final ReachConfig.ReachPopupInfo popupInfo, final ReachLogJson.ReachTask task,
                                       final String resPos) {
        ImageLoader.getInstance().load(popupInfo.getImgUrl(), new OnLoadImageListener() {
            @Override
            public void onLoadImage(Object o, ImageLoadResult imageLoadResult) {
                if (imageLoadResult != null && imageLoadResult.bitmap != null) {
                    // The dialog is shown only when getDialogType returns a negative value for
                    // this activity; otherwise the push is silently dropped.
                    int type = DialogTalentHelper.getDialogType(activity);
                    if (type < 0) {
                        CommonDialogData data = new CommonDialogData();
                        data.setImageUrl(popupInfo.getImgUrl());
                        // The positive button's ext info serves as the dialog's jump URL.
                        data.setJumpUrl(popupInfo.getPositiveBtnExtInfo());

                        BitmapOperateDialog dialog = new BitmapOperateDialog(activity, data, imageLoadResult.bitmap, "");
                        dialog.setCommonDialogClickListener(new BaseOperateDialog.CommonDialogClickListener() {
                            @Override
                            public void onDialogShown() {
                                // This callback sends the click event with the positive button's
                                // type and ext info and tracks a "clk". When the task action has a
                                // resource id, it also records the book source for the current
                                // user.
                                sendEvent(OperateReachEventType.COMMON_POPUP_CLICK.getValue(),
                                        popupInfo.getPositiveBtnType(), popupInfo.getPositiveBtnExtInfo(), resPos, task);

                                logPageClick(task, "page_virtual_popup_wnd", TrackerIds.VIRTUAL_POPUP_WND_PAGE, "clk", resPos);
                                if (task != null) {
                                    ReachLogJson.ReachTask.ReachTaskAction action = task.getAction();
                                    if (action != null && !TextUtils.isEmpty(action.getResourceId())) {
                                        BookSourceRecord.saveSource(AccountUtil.getCurrentUserId(), action.getBookId(), action.getResourceId());
                                    }
                                }
                            }

                            @Override
                            public void onBottomCloseClick() {
                                logPageClick(task, "page_virtual_popup_wnd", TrackerIds.VIRTUAL_POPUP_WND_PAGE, "close_clk", resPos);
                            }
                        });
                        dialog.show();

                        // The show event and the exposure are sent right after show(), using the
                        // same tracking page as a timed popup shown through the controller.
                        sendEvent(OperateReachEventType.COMMON_POPUP_SHOW.getValue(), "", "", resPos, task);
                        logStayTime(task, popupInfo.getStayTime(), "page_virtual_popup_wnd", TrackerIds.VIRTUAL_POPUP_WND_PAGE,
                                "page_virtual_popup_wnd_expo", resPos);
                    }
                }
            }
        });
    }

    /**
     * True only when the rule's resource positions include the current page's position. For
     * example, ["vip", "mine"] matches "tag_member" and "tag_personal" and no other tag. A null
     * rule, a null list or an empty list never matches, so nothing is shown.
     */
    private boolean isPageMatch(ReachConfig.ReachRuleInfo ruleInfo) {
        List<String> pages = null;
        if (ruleInfo != null) {
            pages = ruleInfo.getResourcePositions();
        }

        if (pages != null && pages.size() > 0) {
            if ((pages.contains(OperateReachResPosType.BOOK_MARK.getValue()) && TextUtils.equals(mPageName, "tag_bookshelf"))
            || (pages.contains(OperateReachResPosType.BOOK_STORE.getValue()) && TextUtils.equals(mPageName, "tag_bookstore"))
                    || (pages.contains(OperateReachResPosType.VIP.getValue()) && TextUtils.equals(mPageName, "tag_member"))
            || (pages.contains(OperateReachResPosType.MINE.getValue()) && TextUtils.equals(mPageName, "tag_personal"))
            || (pages.contains(OperateReachResPosType.CATEGORY.getValue()) && TextUtils.equals(mPageName, "tag_category"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * An empty event type sends nothing. Extra info gets only the non-empty fields, so show
     * events, which pass empty click type and ext info, carry just the resource position.
     */
    private static void sendEvent(String eventType, String clickType, String extInfo, String resPos, ReachLogJson.ReachTask task) {
        if (TextUtils.isEmpty(eventType)) {
            return;
        }

        ReachLogJson.ReachExtraInfo extraInfo = new ReachLogJson.ReachExtraInfo();
        if (!TextUtils.isEmpty(clickType)) {
            extraInfo.setClickType(clickType);
        }

        if (!TextUtils.isEmpty(extInfo)) {
            extraInfo.setClickExtInfo(extInfo);
        }

        if (!TextUtils.isEmpty(resPos)) {
            extraInfo.setResourcePosition(resPos);
        }

        String eventJson = ReachLogJson.buildEventJson(eventType, extraInfo, task);
        sendToAccs(eventJson);
    }

    /**
     * 运营触达，触点点击埋点
     */
    public static void logPageClick(ReachLogJson.ReachTask task, String pageId, String spmc, String actionId, String fromPage) {
        // Sent as a control event. log_info holds the task JSON, and rid_id is added only when the
        // action has a non-empty resource id.
        TrackerManager.TrackerEvent event = new TrackerManager.CtrlEvent();
        event.setPageId(pageId).setSpm(spmc).setActionId(actionId).putParam("from_page", fromPage);
        if (task != null) {
            event.putParam("log_info", ReachLogJson.buildTaskJson(task));
            ReachLogJson.ReachTask.ReachTaskAction action = task.getAction();
            if (action != null && !TextUtils.isEmpty(action.getResourceId())) {
                event.putParam("rid_id", action.getResourceId());
            }
        }
        TrackerManager.getInstance().track(event);
    }

    /**
     * 运营触达，触点弹窗停留时长埋点
     */
    public static void logStayTime(ReachLogJson.ReachTask task, int stayTime, String pageId, String spmc, String actionId, String fromPage) {
        // Unlike logPageClick, this sends an exposure event and adds the stay time as a string,
        // e.g. 5 becomes "5".
        TrackerManager.ExposeEvent event = new TrackerManager.ExposeEvent();
        event.setPageId(pageId).setSpm(spmc).setActionId(actionId).putParam("from_page", fromPage).putParam("stay_time", String.valueOf(stayTime));
        if (task != null) {
            event.putParam("log_info", ReachLogJson.buildTaskJson(task));
            ReachLogJson.ReachTask.ReachTaskAction action = task.getAction();
            if (action != null && !TextUtils.isEmpty(action.getResourceId())) {
                event.putParam("rid_id", action.getResourceId());
            }
        }
        TrackerManager.getInstance().track(event);
    }

    /**
     * 主工程埋点，任务匹配时
     */
    public static void logMainTask(ReachLogJson.ReachTask task) {
        // Page id, spm and action id are fixed here, and only the task fields vary. A null task
        // still sends the event.
        TrackerManager.OtherEvent event = new TrackerManager.OtherEvent();
        event.setPageId("page_virtual_main").setSpmCnt(TrackerIds.VIRTUAL_MAIN_PAGE).setActionId("page_virtual_main_task");
        if (task != null) {
            event.putParam("log_info", ReachLogJson.buildTaskJson(task));
            ReachLogJson.ReachTask.ReachTaskAction action = task.getAction();
            if (action != null && !TextUtils.isEmpty(action.getResourceId())) {
                event.putParam("rid_id", action.getResourceId());
            }
        }
        TrackerManager.getInstance().track(event);
    }
}
