package com.norveza.activity.personalcenter.data;

/**
 * Kinds of entries on the personal center page. The inline notes name each entry.
 */
public enum ItemType {

    BALANCE, // 余额
    DOU_TICKET,
    BOOK_TICKET, // 书票
    PAY_HISTORY,
    BUY_HISTORY, // 购买记录
    FEEDBACK, // 意见反馈
    SKIN, // 风格皮肤
    SETTINGS, // 设置
    LIVE_ENTRANCE, // 我直播的
    FAVORITE, // 我的收藏
    READ_HISTORY, // 阅读历史
    AD,
    COMMENT,
    REWARD,
    WRITER, // 作家专区
    WALLET, // 钱包入口
    CHECKIN, // 签到入口
    MONTHLY, // 包月卡
    BRIGHTNESS, // 亮度
    WELFARE, // 福利中心
    FOLLOW, // 关注
    COMMONWEAL_HOMEPAGE, // 公益收文入口
    COMMONWEAL_WEB, // h5 公益收文入口
    SESAME_CREDIT, // 芝麻信用
    PREFERENCE, // 偏好选择
    INVITE_COURTESY, // 受邀请福利页
    BYPASSED,
}
