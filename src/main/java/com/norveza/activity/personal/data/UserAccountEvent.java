/*
 * Plain data holder for account figures: balance, bean total and recommend tickets as strings,
 * plus unused chapter purchases.
 */
package com.norveza.activity.personal.data;

import com.norveza.android.INoProguard;

public class UserAccountEvent implements INoProguard {

    /** 余额 */
    public String mBalance;

    /** 书豆总数 */
    public String mBeanTotal;

    /** 推荐票数 */
    public String mRecommendTicketNum;

    /** 未使用的章节购买数 */
    public int mUnusedChapterBuyNum;

}
