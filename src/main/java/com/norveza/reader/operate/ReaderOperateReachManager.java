/*
 * Registers itself to receive pushed data, reports reader page-in and page-out events, and turns
 * received rule messages into reader popups. setBookInfo sends the page-in event. onDataReceived
 * parses a ReachConfig and logs its task, then tries a one-time rule at once or stores a process
 * rule. The host then calls showPendingProc with today's reading seconds until that rule shows.
 * tryShowRule chooses between the bottom dialog and a common popup; events from either are sent
 * back through sendEvent. onDestroy sends page-out with the last received task, clears references
 * and unregisters.
 */
package com.norveza.reader.operate;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;

import com.bravadex.android.utils.TimeUtils;
import com.norveza.analytics.TrackerIds;
import com.norveza.android.reader.bean.BookProgressData;
import com.norveza.android.reader.bean.ChapterInfo;
import com.norveza.android.reader.bean.ReadBookInfo;
import com.norveza.controller.AccsReceiveService;
import com.norveza.reach.OperateReachEventType;
import com.norveza.reach.OperateReachManager;
import com.norveza.reach.OperateReachPopType;
import com.norveza.reach.OperateReachResPosType;
import com.norveza.reach.OperateReachRuleType;
import com.norveza.reach.ReachConfig;
import com.norveza.reach.ReachConfig.ReachPopupInfo;
import com.norveza.reach.ReachConfig.ReachRuleInfo;
import com.norveza.reach.ReachConfig.ReachRuleInfo.ReachReadTaskItem;
import com.norveza.reach.ReachLogJson;
import com.norveza.reach.ReachLogJson.ReachExtraInfo;
import com.norveza.reach.ReachLogJson.ReachTask;
import com.norveza.reach.ReachPopupController;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/***
 * 阅读页运营事件管理类
 */

public class ReaderOperateReachManager implements AccsReceiveService.AccsResponseListener {

    /**
     * Set by setBookInfo and read for the book and chapter ids in the page-in and page-out events.
     * It is nulled in onDestroy.
     */
    private ReadBookInfo mReadBookInfo;

    /**
     * Task of the most recently parsed message, overwritten on each message even when that message
     * has no rule type; it is attached to the page-out event.
     */
    private ReachTask reachData;

    /**
     * Holds at most one process rule: a newer one replaces an unshown older one, and it is cleared
     * only when its popup is shown.
     */
    private ReachConfig pendingProcRule;

    /**
     * Host for the dialogs. It is nulled in onDestroy; only the common-popup fallback checks it
     * for null.
     */
    private Activity mActivity;

    public ReaderOperateReachManager(Activity activity) {
        this.mActivity = activity;
        // Registers this instance for pushed data and send results; unRegister later clears the
        // registration by passing null.
        AccsReceiveService.setIAccsResponse(this);
    }

    /**
     * 设置阅读实体
     */
    public void setBookInfo(ReadBookInfo readBookInfo) {
        this.mReadBookInfo = readBookInfo;
        // Each call sends another page-in event, so the book info should be set once per reading
        // session.
        sendReadPageIn();
    }

    /**
     * Only onDataReceived acts; response and send results are ignored.
     */
    @Override
    public void onResponseResult(String dataId,int code,String message) {
    }

    @Override
    public void onSendResult(String dataId,String message,int code) {
    }

    @Override
    public void onDataReceived(String dataId,String code,String message) {
        if(TextUtils.isEmpty(message)) {
            return;
        }
        // Null here means the message could not be parsed as a rule, and the message is dropped
        // without logging.
        ReachConfig reachConfig = ReachConfig.parseRule(message);
        if(reachConfig==null) {
            return;
        }
        // Stored and logged before the rule type is checked, so a message with no usable rule
        // still changes the task attached to page-out.
        reachData = reachConfig.getTaskInfo();
        OperateReachManager.logMainTask(reachData);
        String ruleType = reachConfig.getActionRuleType();
        if(TextUtils.isEmpty(ruleType)) { //规则类型为空
            return;
        }
        OperateReachRuleType ruleTypeObj = OperateReachRuleType.getTypeByValue(ruleType);
        // One-time rules pass -1 as the reading seconds; that value is used only on the process
        // branch of tryShowRule.
        if(ruleTypeObj == OperateReachRuleType.ONCE) { //一次性规则立即确认是否满足
            tryShowRule(OperateReachRuleType.ONCE, reachConfig,-1);
        } else if(ruleTypeObj == OperateReachRuleType.PROC) { //过程性规则等待确认是否满足
            pendingProcRule = reachConfig;
        }
    }

    /**
     * 判断当前过程性规则是否满足阅读时间，满足则展示弹窗
     * @param todayReadSeconds 当天累计阅读秒数
     */
    public boolean showPendingProc(int todayReadSeconds) {
        // Returns false when nothing is pending. An unshown rule stays pending, so later calls
        // re-check it against the larger reading totals.
        if(pendingProcRule!=null) {
            boolean isShow = tryShowRule(OperateReachRuleType.PROC, pendingProcRule,todayReadSeconds);
            if(isShow) {
                pendingProcRule = null;
            }
            return isShow;
        }
        return false;
    }

    /**
     * The page-out event must be sent before mReadBookInfo and reachData are cleared, because
     * sendReadPageOut reads both.
     */
    public void onDestroy() {
        sendReadPageOut();
        mActivity = null;
        mReadBookInfo = null;
        reachData = null;
        unRegister();
    }

    public void unRegister() {
        AccsReceiveService.setIAccsResponse(null);
    }

    /***
     * 判断当前事件是否满足弹窗策略
     * @param ruleType 规则类型
     * @param reachConfig 规则内容体
     * @param secondRead 当日累计阅读秒数
     * @return 是否显示弹窗
     */
    private boolean tryShowRule(OperateReachRuleType ruleType, ReachConfig reachConfig,int secondRead) {
        // Returns false when the popup type, popup info or rule info is missing, or when the popup
        // type matches neither branch.
        String popupType = reachConfig.getActionType();
        if(TextUtils.isEmpty(popupType)) { //弹窗方式为空
            return false;
        }
        ReachPopupInfo popupInfo = reachConfig.getPopupInfo();
        if(popupInfo==null) { //弹窗内容为空
            return false;
        }
        ReachRuleInfo ruleInfo = reachConfig.getRuleInfo();
        if(ruleInfo==null) { //规则内容为空
            return false;
        }
        OperateReachPopType popTypeObj = OperateReachPopType.getTypeByValue(popupType);
        if(popTypeObj == OperateReachPopType.READ_PAGE_POPUP) { //阅读页弹窗
            boolean canShow = false;
            if(ruleType == OperateReachRuleType.PROC) {
                // Only process rules check the end time; one-time rules skip it.
                if(ruleInfo.getEndTime()<TimeUtils.getCurrentTime()) { //活动已结束
                    return false;
                }
                String conType = ruleInfo.getType();
                if(TextUtils.equals(conType,"2")) { //阅读时长的过程性事件
                    // Integer division truncates. For example, 300 seconds already read plus 330
                    // reported gives 630 / 60 = 10 minutes.
                    int minRead = (ruleInfo.getHaveReadTimeToday()+secondRead) / 60;  //秒转换成分钟
                    List<ReachReadTaskItem> timeList = ruleInfo.getReadTaskList();
                    if(timeList!=null) {
                        int reachTimeSize = timeList.size();
                        if(reachTimeSize>0) {
                            // Sorts the config's own list in place, ascending by read time, so the
                            // loop below finds the smallest threshold still ahead of the reader.
                            Collections.sort(timeList, new Comparator(){

                                @Override
                                public int compare(Object o1, Object o2) {
                                    ReachReadTaskItem a = (ReachReadTaskItem) o1;
                                    ReachReadTaskItem b = (ReachReadTaskItem) o2;
                                    if (a.getReadTime() > b.getReadTime()) {
                                        return 1;
                                    } else if (a.getReadTime() == b.getReadTime()) {
                                        return 0;
                                    }
                                    return -1;
                                }

                            });
                            // With thresholds 5, 15 and 30 and 10 minutes read, 5 gives -5 and is
                            // skipped, and 15 gives 5, so the title is formatted with 5 and that
                            // item's coin. At 30 minutes or more no item qualifies, canShow stays
                            // false and the rule stays pending.
                            for(int m=0;m<reachTimeSize;m++) {
                                ReachReadTaskItem timeItem = timeList.get(m);
                                int readTime = timeItem.getReadTime();
                                int redval = readTime - minRead;
                                int coin = timeItem.getCoin();
                                if(redval>0) {
                                    try {
                                        String title = popupInfo.getTitle();
                                        // The title is used as a format string, filled with the
                                        // remaining minutes and then the coin count. A formatting
                                        // exception is swallowed, the title is left as it was, and
                                        // the popup is still shown.
                                        String content = String.format(title,redval,coin);
                                        popupInfo.setTitle(content);
                                    } catch (Exception e) {

                                    }
                                    canShow = true;
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    // Process rules of any other condition type show as soon as they pass the
                    // end-time check.
                    canShow = true;
                }
            } else if(ruleType == OperateReachRuleType.ONCE) {
                canShow = true;
            }
            if(canShow) {
                // A new dialog manager is created for each show. Its listener is set after
                // showReachDialog, which works because that manager reads the listener only when
                // events fire.
                ReaderOperateDialogManager dialogManager = new ReaderOperateDialogManager();
                dialogManager.showReachDialog(mActivity, reachConfig);
                dialogManager.setOperateListener(new ReaderOperateDialogManager.DialogEventListener() {
                    @Override
                    public void onPopupEvent(String eventAction, String popAction, String popBtnLink,
                            String resourcePosition, ReachTask reachTask) {
                        sendEvent(eventAction, popAction, popBtnLink, resourcePosition, reachTask);
                    }
                });
                return true;
            }
            return false;
        } else if(popTypeObj == OperateReachPopType.COMMON_POPUP) { //普通的层级弹窗，只有读页处才展示
            // Common popups are shown only when the rule's resource positions include the read
            // page.
            List<String> resourcePositions = ruleInfo.getResourcePositions(); //展示场景
            if (resourcePositions != null
                    && resourcePositions.size() > 0
                    && resourcePositions.contains(OperateReachResPosType.READ_PAGE.getValue())) {
                int stayTime = popupInfo.getStayTime();
                // A positive stay time uses ReachPopupController; zero or below falls back to
                // OperateReachManager.showCommonPopup.
                if (stayTime > 0) {
                    ReachPopupController popupController = new ReachPopupController();
                    if(popupController.isShowing()) { //已经在显示中，不允许重复
                        return false;
                    }
                    // Uses this config's own task.
                    ReachTask ruleTask = reachConfig.getTaskInfo();
                    // Shown centered with zero offsets and a null first argument; the result
                    // decides the return value.
                    boolean isShow = popupController.showPopup(null, popTypeObj, popupInfo, ruleTask,
                            OperateReachResPosType.READ_PAGE.getValue(), Gravity.CENTER, 0, 0);
                    // The show event and the stay time are recorded only when showPopup reports
                    // success.
                    if (isShow) {
                        sendEvent(OperateReachEventType.COMMON_POPUP_SHOW.getValue(),"","",
                                OperateReachResPosType.READ_PAGE.getValue(),ruleTask);
                        OperateReachManager.logStayTime(ruleTask, stayTime, "page_virtual_popup_wnd",
                                TrackerIds.VIRTUAL_POPUP_WND_PAGE,"page_virtual_popup_wnd_expo",
                                OperateReachResPosType.READ_PAGE.getValue());
                    }
                    return isShow;
                } else {
                    // The fallback needs a live activity; after onDestroy this falls through and
                    // returns false.
                    if(mActivity!=null) {
                        OperateReachManager.showCommonPopup(mActivity,popupInfo,reachConfig.getTaskInfo(),
                                OperateReachResPosType.READ_PAGE.getValue());
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * The chapter id comes from the saved progress data. Without book info the extra info stays
     * empty, and no task is attached.
     */
    private void sendReadPageIn() {
        String eventAction = OperateReachEventType.READ_PAGE_IN.getValue();
        ReachExtraInfo extraInfo = new ReachExtraInfo();
        if(mReadBookInfo!=null) {
            extraInfo.setBid(mReadBookInfo.getBookId());
            BookProgressData bookProgressData = mReadBookInfo.getProgressData();
            extraInfo.setChapterId(bookProgressData!=null ? bookProgressData.getCid() : "");
        }
        ReachTask reachTask = null;
        String param = ReachLogJson.buildEventJson(eventAction, extraInfo, reachTask);
        sendAccsData(param);
    }

    /**
     * Unlike page-in, the chapter id comes from the current chapter. Missing values become empty
     * strings, and the last received task is attached.
     */
    private void sendReadPageOut() {
        String eventAction = OperateReachEventType.READ_PAGE_OUT.getValue();
        ReachExtraInfo extraInfo = new ReachExtraInfo();
        extraInfo.setBid(mReadBookInfo!=null ? mReadBookInfo.getBookId() : "");
        ChapterInfo chapterInfo = mReadBookInfo!=null ? mReadBookInfo.getCurrentChapterInfo():null;
        extraInfo.setChapterId(chapterInfo!=null ? chapterInfo.getCid() : "");
        String param = ReachLogJson.buildEventJson(eventAction, extraInfo, reachData);
        sendAccsData(param);
    }

    /**
     * Events with an empty action are dropped. Optional fields are set only when non-empty, so
     * show events passing "" carry no click type or link.
     */
    private void sendEvent(String evetAction,String clickType,String clickExtInfo,String resourcePosition,ReachTask reachTask) {
        if(TextUtils.isEmpty(evetAction)) {
            return;
        }
        ReachExtraInfo extraInfo = new ReachExtraInfo();
        if (!TextUtils.isEmpty(clickType)) {
            extraInfo.setClickType(clickType);
        }
        if (!TextUtils.isEmpty(clickExtInfo)) {
            extraInfo.setClickExtInfo(clickExtInfo);
        }
        if (!TextUtils.isEmpty(resourcePosition)) {
            extraInfo.setResourcePosition(resourcePosition);
        }
        String param = ReachLogJson.buildEventJson(evetAction, extraInfo, reachTask);
        sendAccsData(param);
    }

    /**
     * Every outgoing event passes through here as one JSON string.
     */
    private void sendAccsData(String data) {
        AccsReceiveService.sendData(data);
    }
}
