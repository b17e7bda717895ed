/*
 * Defines the signing categories used by the network layer. Each constant pairs a group key with a
 * location of 1, 2 or 3, and NONE uses -1 for both. Three constants also carry a sign string.
 * Several constants share one key, so getSignType looks constants up by a separate code from 1 to
 * 27 instead. The fields are set only by the constructors and read through the getters.
 */
package com.norveza.controller.network.constant;

/**
 * 签名类型
 */
public enum GeneralSignType {

    // 账户
    BEFORE_ACCOUNT_KEY_TYPE(0, 1, "SIGN_KEY_0_PLACEHOLDER"),
    APPEND_ACCOUNT_KEY_TYPE(0, 2),
    INSERT_ACCOUNT_KEY_TYPE(0, 3),

    // 书籍
    APPEND_BOOK_KEY_TYPE(1, 2),
    /**
     * Declared after APPEND_BOOK_KEY_TYPE even though its location is 1. Because getSignType
     * follows declaration order, code 4 returns APPEND_BOOK_KEY_TYPE and code 5 returns this
     * constant.
     */
    BEFORE_BOOK_KEY_TYPE(1, 1),
    INSERT_BOOK_KEY_TYPE(1, 3),

    // 包月
    APPEND_MONTHLY_PAY_KEY_TYPE(4, 2, "SIGN_KEY_4_PLACEHOLDER"),

    // 充值和充值记录
    APPEND_CHARGE_AND_COLECTION_KEY_TYPE(5, 2),
    INSERT_CHARGE_AND_COLECTION_KEY_TYPE(5, 3),

    // 作家专区
    APPEND_WRITER_KEY_TYPE(6, 2),

    // 作家修改章节
    APPEND_MODIFY_CHAPTER_KEY_TYPE(7, 2),

    // 作家标签
    APPEND_WRITER_LABEL_KEY_TYPE(8, 2),

    // 推荐书籍
    APPEND_RECOMMEND_BOOK_KEY_TYPE(9, 2),

    // 上报
    BEFORE_REPORT_KEY_TYPE(10, 1),

    //签到
    APPEND_CHECKIN_KEY_TYPE(2, 2),

    //直播
    APPEND_LIVEING_KEY_TYPE(3, 2),

    // 藏书
    APPEND_COLLECTION_BOOK_KEY_TYPE(11, 2),

    /**
     * getSignType reaches this constant with code 18, not 12. Codes follow declaration position,
     * and the key-2 and key-3 constants are declared above this one.
     */
    APPEND_CLOSE_MSG_KEY_TYPE(12, 2),

    APPEND_MSG_CENTER(13, 2),

    //user log
    APPEND_USER_LOG(14, 2),

    ACCOUNT_KRY_NEW_TYPE(15, 2),
    ACCOUNT_EVA_NEW_TYPE(16, 2),
    APPEND_SHARE_KEY_TYPE(17, 2),
    COMMONWEAL_KEY_TYPE(18, 2),
    PAY_KEY_TYPE(19, 2),
    NEW_USER_GIFT_KEY_TYPE(20, 2),

    /**
     * One of the three constants given a sign string; the rest keep mSignStr's empty default.
     */
    AD_KEY_TYPE(21, 2, "SIGN_KEY_21_PLACEHOLDER"),
    COMMENT_KEY_TYPE(22, 2),
    /**
     * Fallback with key and location -1. getSignType never returns it and yields null for unknown
     * codes instead.
     */
    NONE(-1, -1);

    private int mLocation = -1;

    private int mKey = -1;

    private String mSignStr = "";

    /**
     * Arguments come in (key, location) order, the reverse of the assignments below. Swapping them
     * when adding a constant silently changes what both getters report.
     */
    GeneralSignType(int key, int location) {
        this.mLocation = location;
        this.mKey = key;
    }

    GeneralSignType(int key, int location, String signStr) {
        this.mLocation = location;
        this.mKey = key;
        this.mSignStr = signStr;
    }

    public int getLocation() {
        return mLocation;
    }

    public int getKey() {
        return mKey;
    }

    public String getSignString() {
        return mSignStr;
    }

    /**
     * Looks up by declaration position, not by getKey(): code n returns the n-th declared constant
     * for n from 1 to 27. So code 1 gives BEFORE_ACCOUNT_KEY_TYPE (key 0) and code 7 gives
     * APPEND_MONTHLY_PAY_KEY_TYPE (key 4). Callers must null-check the result.
     */
    public static GeneralSignType getSignType(int key) {
        GeneralSignType generalSignType = null;
        switch (key) {
            case 1:
                generalSignType = BEFORE_ACCOUNT_KEY_TYPE;
                break;
            case 2:
                generalSignType = APPEND_ACCOUNT_KEY_TYPE;
                break;
            case 3:
                generalSignType = INSERT_ACCOUNT_KEY_TYPE;
                break;
            case 4:
                generalSignType = APPEND_BOOK_KEY_TYPE;
                break;
            case 5:
                generalSignType = BEFORE_BOOK_KEY_TYPE;
                break;
            case 6:
                generalSignType = INSERT_BOOK_KEY_TYPE;
                break;
            case 7:
                generalSignType = APPEND_MONTHLY_PAY_KEY_TYPE;
                break;
            case 8:
                generalSignType = APPEND_CHARGE_AND_COLECTION_KEY_TYPE;
                break;
            case 9:
                generalSignType = INSERT_CHARGE_AND_COLECTION_KEY_TYPE;
                break;
            case 10:
                generalSignType = APPEND_WRITER_KEY_TYPE;
                break;
            case 11:
                generalSignType = APPEND_MODIFY_CHAPTER_KEY_TYPE;
                break;
            case 12:
                generalSignType = APPEND_WRITER_LABEL_KEY_TYPE;
                break;
            case 13:
                generalSignType = APPEND_RECOMMEND_BOOK_KEY_TYPE;
                break;
            case 14:
                generalSignType = BEFORE_REPORT_KEY_TYPE;
                break;
            case 15:
                generalSignType = APPEND_CHECKIN_KEY_TYPE;
                break;
            case 16:
                generalSignType = APPEND_LIVEING_KEY_TYPE;
                break;
            case 17:
                generalSignType = APPEND_COLLECTION_BOOK_KEY_TYPE;
                break;
            case 18:
                generalSignType = APPEND_CLOSE_MSG_KEY_TYPE;
                break;
            case 19:
                generalSignType = APPEND_MSG_CENTER;
                break;
            case 20:
                generalSignType = APPEND_USER_LOG;
                break;
            case 21:
                generalSignType = ACCOUNT_KRY_NEW_TYPE;
                break;
            case 22:
                generalSignType = ACCOUNT_EVA_NEW_TYPE;
                break;
            case 23:
                generalSignType = APPEND_SHARE_KEY_TYPE;
                break;
            case 24:
                generalSignType = COMMONWEAL_KEY_TYPE;
                break;
            case 25:
                generalSignType = PAY_KEY_TYPE;
                break;
            case 26:
                generalSignType = NEW_USER_GIFT_KEY_TYPE;
                break;
            case 27:
                generalSignType = AD_KEY_TYPE;
                break;
            // Any other code, including 0, negatives and 28 or above, leaves the result null.
            default:
                break;
        }
        return generalSignType;
    }
}
