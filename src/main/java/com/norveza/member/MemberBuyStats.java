/*
 * Static helpers that send tracking events for the membership purchase page. Each method fills a
 * TrackerManager event, or a DebugTracker for errors, with fixed page and action ids and fields
 * from MemberInfo or a pay mode. Several methods also copy every field of a book JSON object into
 * the event as strings. Two static flags hold page state between calls: one is reported on
 * confirm, and one stops product exposure from being sent.
 */
package com.norveza.member;

import android.text.TextUtils;

import com.norveza.account2.AccountUtil;
import com.norveza.analytics.DebugTracker;
import com.norveza.analytics.TrackerIds;
import com.norveza.analytics.TrackerManager;
import com.norveza.base.log2.BookSourceRecord;
import com.norveza.member.bean.MemberHomeInfo;
import com.norveza.member.bean.MemberInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 上报：会员购买的相关打点
 */
public class MemberBuyStats {

    /**
     * Read by trackConfirmBuy and sent as "1" or "0"; the methods here never set it.
     */
    public static boolean isPayModeClicked;
    /**
     * trackProductExpo returns early while this is true; none of these methods set it, so callers
     * must set it to avoid repeat exposure events.
     */
    public static boolean productExposeLogged;

    public static void trackCloseClick() {
        TrackerManager.CtrlEvent trackerEvent = new TrackerManager.CtrlEvent();
        trackerEvent.setPageId("page_vip_member_buy");
        trackerEvent.setSpmCnt(TrackerIds.SPM_12855056);
        trackerEvent.setActionId("close_clk");
        TrackerManager.getInstance().track(trackerEvent);
    }

    public static void trackBuySuccess(MemberInfo memberInfo, JSONObject bookItem) {
        // A null member info sends nothing. bookItem is used without a null check, so it must not
        // be null.
        if (memberInfo == null) {
            return;
        }
        Iterator<String> keys = bookItem.keys();
        Map<String, String> params = new HashMap<>(16);
        while (keys.hasNext()) {
            String key = keys.next();
            // optString turns each value into its string form, so nested objects arrive as JSON
            // text.
            params.put(key, bookItem.optString(key));
        }
        String bookId = params.get("book_id");
        // With a book_id present, source info for the current user and that book is merged in.
        // Same-named keys from the source info replace the book fields.
        if (!TextUtils.isEmpty(bookId)) {
            Map<String, String> sourceInfo = BookSourceRecord.getSourceInfo(AccountUtil.getCurrentUserId(), bookId);
            params.putAll(sourceInfo);
        }

        TrackerManager.ClickEvent event = new TrackerManager.ClickEvent();
        event.setPageId("page_virtual_bind");
        event.setSpmCnt(TrackerIds.SPM_13140126);
        event.setActionId("buy_vip_pack_success");
        event.putParam("product_id", memberInfo.getProductId());
        // An isAutoRenew value of 1 gives the renewing label; any other value gives the
        // single-order label.
        event.putParam("monthly_type", memberInfo.isAutoRenew() == 1 ? "连续" : "单订");
        event.putParam("price", String.valueOf(memberInfo.getMoney()));
        event.putParam("vip_product_name", memberInfo.getPlayTitle());
        // Book fields are added after the fixed parameters above.
        event.putAll(params);
        TrackerManager.getInstance().track(event);
    }

    public static void trackConfirmBuy(MemberInfo memberInfo, MemberHomeInfo.PayMode selectPayMode, JSONObject bookItem) {
        // memberInfo, selectPayMode and bookItem are all used without null checks, so each must be
        // non-null.
        Iterator<String> keys = bookItem.keys();
        Map<String, String> params = new HashMap<>(16);
        while (keys.hasNext()) {
            String key = keys.next();
            params.put(key, bookItem.optString(key));
        }
        TrackerManager.CtrlEvent event = new TrackerManager.CtrlEvent();
        event.setPageId("page_vip_member_buy");
        event.setSpmCnt(TrackerIds.SPM_12855056);
        event.setActionId("confirm");
        event.putParam("is_auto_renew", String.valueOf(memberInfo.isAutoRenew()));
        event.putParam("is_pay_mode_clk", isPayModeClicked ? "1" : "0");
        event.putParam("pay_mode", selectPayMode.getPayModeDesc());
        event.putParam("vip_product", memberInfo.getProductId());
        event.putParam("vip_product_name", memberInfo.getPlayTitle());
        event.putAll(params);
        TrackerManager.getInstance().track(event);
    }

    public static void trackModeClick(MemberHomeInfo.PayMode payMode) {
        TrackerManager.CtrlEvent event = new TrackerManager.CtrlEvent();
        event.setPageId("page_vip_member_buy");
        event.setSpmCnt(TrackerIds.SPM_12855056);
        event.setActionId("mode_click");
        // Sends "1" here but leaves isPayModeClicked unchanged.
        event.putParam("is_pay_mode_clk", "1");
        event.putParam("pay_mode", payMode.getPayModeDesc());
        TrackerManager.getInstance().track(event);
    }

    public static void trackProductClick(MemberInfo memberInfo, int position) {
        TrackerManager.CtrlEvent event = new TrackerManager.CtrlEvent();
        event.setPageId("page_vip_member_buy");
        event.setSpmCnt(TrackerIds.SPM_12855056);
        event.setActionId("product_click");
        // position is sent as given, as a string.
        event.putParam("position_id", String.valueOf(position));
        event.putParam("vip_product", memberInfo.getProductId());
        event.putParam("vip_product_name", memberInfo.getPlayTitle());
        TrackerManager.getInstance().track(event);
    }

    public static void trackProductExpo(List<MemberInfo> memberInfoList) {
        if (memberInfoList.isEmpty() || productExposeLogged) {
            return;
        }
        // Sends one exposure event per product, with its zero-based index as position_id; three
        // products give positions 0, 1 and 2.
        for (int i = 0, size = memberInfoList.size(); i < size; i++) {
            MemberInfo info = memberInfoList.get(i);
            TrackerManager.ExposeEvent event = new TrackerManager.ExposeEvent();
            event.setPageId("page_vip_member_buy");
            event.setSpmCnt(TrackerIds.SPM_12855056);
            event.setActionId("page_vip_member_buy_product_expo");
            event.putParam("position_id", String.valueOf(i));
            event.putParam("vip_product", info.getProductId());
            event.putParam("vip_product_name", info.getPlayTitle());
            TrackerManager.getInstance().track(event);
        }
    }

    public static void trackWindowExpo(JSONObject bookItem) {
        Iterator<String> keys = bookItem.keys();
        Map<String, String> params = new HashMap<>(16);
        while (keys.hasNext()) {
            String key = keys.next();
            params.put(key, bookItem.optString(key));
        }
        TrackerManager.ExposeEvent event = new TrackerManager.ExposeEvent();
        // The event carries only the book fields, with no product data.
        event.setPageId("page_vip_member_buy");
        event.setSpmCnt(TrackerIds.SPM_12855056);
        event.setActionId("page_vip_member_buy_window_expo");
        event.putAll(params);
        TrackerManager.getInstance().track(event);
    }

    public static void trackBuyError(MemberInfo memberInfo, String errorCode, String errorMsg) {
        if (memberInfo == null) {
            return;
        }
        // Errors go to DebugTracker and are flushed at once, not sent as a TrackerManager event.
        DebugTracker debugTracker = new DebugTracker();
        debugTracker.setActionId("page_vip_member_buy_click_error");
        debugTracker.putParam("productId", memberInfo.getProductId());
        debugTracker.putParam("isAutoRenew", String.valueOf(memberInfo.isAutoRenew()));
        debugTracker.putParam("title", memberInfo.getPlayTitle());
        debugTracker.putParam("money", String.valueOf(memberInfo.getMoney()));
        debugTracker.putParam("errorMsg", errorMsg);
        debugTracker.putParam("errorCode", errorCode);
        debugTracker.flush();
    }
}
