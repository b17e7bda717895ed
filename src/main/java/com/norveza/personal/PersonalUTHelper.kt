/*
 * Sends tracking events for the personal page through TrackerManager. Most public methods delegate
 * to utPersonal, which builds a CtrlEvent on page_personal with SPM_12867194 and the given action
 * id. utFuliExpo sends an ExposeEvent instead, and settingClick uses its own page id and
 * SPM_12854514. itemClick maps a tapped entry's name and url to a single action id.
 */
package com.norveza.personal

import com.norveza.analytics.TrackerIds
import com.norveza.analytics.TrackerManager

/**
 *个人页ut打点
 */
object PersonalUTHelper {
    /**
     * 头像点击
     */
    fun utProtoClick() {
        utPersonal("profile_photo_clk")
    }

    /**
     * 昵称点击
     */
    fun utNickClick() {
        utPersonal("nickname_clk")
    }

    /**
     * VIP点击
     */
    fun utVipClick() {
        utPersonal("vip_entry_clk")
    }


    /**
     * 福利中心曝光
     */
    fun utFuliExpo() {
        TrackerManager.getInstance()
            .track(
                TrackerManager.ExposeEvent().setPageId("page_personal")
                    .setSpmCnt(TrackerIds.SPM_12867194)
                    .setActionId("page_personal_profit_entry_expo"))
    }

    fun itemClick(name: String, url: String) {
        // The checks run in order and the first match wins, so a url containing both vip and
        // setting logs only vip_entry_clk. If nothing matches, no event is sent.
        if(url.contains("vip")){
            utPersonal("vip_entry_clk")
        }else if(url.contains("todayreadtime")){
            utPersonal("read_clk")
        }else if(name.contains("我的金币")){
            utPersonal("profit_entry_clk")
        }else if(name.contains("今日金币")){
            utPersonal("gold_clk")
        }else if(url.contains("readhistory")){
            utPersonal("read_history_clk")
        }else if(url.contains("feedback")){
            utPersonal("feedback_clk")
        }else if(url.contains("readpreference")){
            utPersonal("read_preference_clk")
        }else if(url.contains("setting")){
            // Settings entries go through settingClick, so they are logged on
            // page_personal_setting rather than page_personal.
            settingClick()
        }else if(name.contains("福利中心")){
            utPersonal("profit_entry_clk")
        }
    }

    /**
     * 设置点击
     */
    fun settingClick() {
        TrackerManager.getInstance()
            .track(
                TrackerManager.CtrlEvent().setPageId("page_personal_setting")
                    .setSpmCnt(TrackerIds.SPM_12854514)
                    .setActionId("setting_clk"))
    }

    private fun utPersonal(actionId:String) {
        TrackerManager.getInstance()
            .track(
                TrackerManager.CtrlEvent().setPageId("page_personal")
                    .setSpmCnt(TrackerIds.SPM_12867194)
                    .setActionId(actionId))
    }
}
