/*
 * Defines signature variants, each pairing a key selector with a placement code for where that key
 * goes relative to the parameter body: 1 before it, 2 after it, 3 inside it. getKey and
 * getLocation expose the two numbers. getSignType turns an external integer code into a constant
 * through an explicit switch, so the code for a constant depends on neither its position in the
 * enum nor its two numbers.
 */
package com.norveza.security;

public enum GeneralSignType {

    /**
     * Arguments are (key, location), the opposite of the order the constructor assigns them; for
     * example APPEND_BOOK_KEY_TYPE(1, 2) selects key 1 and places it after the parameters.
     */
    BEFORE_ACCOUNT_KEY_TYPE(0, 1),
    APPEND_ACCOUNT_KEY_TYPE(0, 2),
    INSERT_ACCOUNT_KEY_TYPE(0, 3),
    /**
     * Constants share keys: APPEND_BOOK_KEY_TYPE, BEFORE_BOOK_KEY_TYPE and INSERT_BOOK_KEY_TYPE
     * all use key 1 and differ only in location.
     */
    APPEND_BOOK_KEY_TYPE(1, 2),
    BEFORE_BOOK_KEY_TYPE(1,1),
    INSERT_BOOK_KEY_TYPE(1,3),

    APPEND_MONTHLY_PAY_KEY_TYPE(4,2),

    APPEND_CHARGE_AND_COLECTION_KEY_TYPE(5,2),
    INSERT_CHARGE_AND_COLECTION_KEY_TYPE(5,3),
    APPEND_WRITER_KEY_TYPE(6,2),
    APPEND_MODIFY_CHAPTER_KEY_TYPE(7,2),
    APPEND_WRITER_LABEL_KEY_TYPE(8,2),
    APPEND_RECOMMEND_BOOK_KEY_TYPE(9,2),
    BEFORE_REPORT_KEY_TYPE(10, 1),
    /**
     * Keys 2 and 3, which the constants above skip over, are declared here, so key order does not
     * follow declaration order.
     */
    APPEND_CHECKIN_KEY_TYPE(2,2),
    APPEND_LIVEING_KEY_TYPE(3,2),
    APPEND_COLLECTION_BOOK_KEY_TYPE(11,2),
    APPEND_CLOSE_MSG_KEY_TYPE(12,2),
    APPEND_MSG_CENTER(13,2),
    APPEND_USER_LOG(14,2),
    ACCOUNT_KRY_NEW_TYPE(15,2),
    ACCOUNT_EVA_NEW_TYPE(16,2),
    APPEND_SHARE_KEY_TYPE(17,2),
    COMMONWEAL_KEY_TYPE(18,2),
    PAY_KEY_TYPE(19,2),
    NEW_USER_GIFT_KEY_TYPE(20,2),
    AD_KEY_TYPE(21,2),
    COMMENT_KEY_TYPE(22,2),
    /**
     * NONE carries -1 for both values, the same as the field defaults.
     */
    NONE(-1, -1);

    /**
     * 1-------头部添加到密钥，即形式结果为：加密密钥 + 参数体
     * 2-------尾部添加到密钥，即形式结果为：参数体 + 加密密钥
     * 3-------中间添加到密钥，即形式结果为：参数中 + 加密密钥 + 参数后
     */
    private int mLocation = -1;
    /**
     * 对应不同的密钥
     *
     */
    private int mKey = -1;

    /**
     * location 表示加密密钥与参数的位置关系；key 表示所用的加密密钥
     */
    GeneralSignType(final int key, final int location) {
        mLocation = location;
        mKey = key;
    }

    /**
     * 获取加密密钥和参数之间的加密位置的关系
     */
    public int getLocation() {
        return mLocation;
    }

    /**
     * 获取加密密钥
     */

    public int getKey() {
        return mKey;
    }
    /**
     * Codes 1 to 27 follow declaration order, so code n gives the constant at ordinal n-1; for
     * example code 15 gives APPEND_CHECKIN_KEY_TYPE, whose key is 2. Any other code, including 0,
     * negatives and 28 or more, returns null rather than NONE, so callers must null-check.
     * COMMENT_KEY_TYPE and NONE have no code and are never returned.
     */
    public static GeneralSignType getSignType(int intValue){
        GeneralSignType generalSignType;
        switch (intValue){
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
            default:
                generalSignType = null;
                break;
        }
        return generalSignType;
    }
}
