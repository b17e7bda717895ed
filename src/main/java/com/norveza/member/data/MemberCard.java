/*
 * Holds what the member card row shows: avatar, nickname, status title, expiry label and a VIP
 * flag. create builds one from a VipUser plus the user info held by UserManager, so that info must
 * be available when it runs. Each string getter passes its field through StringUtils2.nullToEmpty
 * before returning it.
 */
package com.norveza.member.data;

import com.bravadex.android.utils.StringUtils2;
import com.norveza.member.bean.MemberHomeInfo;
import com.norveza.bookshelf.readhistory.utils.DateLabelUtil;
import com.norveza.user.UserManager;

public class MemberCard {
    private String proto;
    private String nickname;
    private String title;
    private String endTime;
    private boolean isVip;


    /**
     * VIP status and the title both come from one test: monthly type equal to 2. The end time is
     * multiplied by 1000 and formatted as yyyy-MM-dd, then the expiry suffix is appended. For
     * example, 86400 becomes 86400000 before formatting. The L suffix forces long arithmetic, so
     * the multiplication cannot overflow an int.
     */
    public static MemberCard create(MemberHomeInfo.VipUser vipUser) {
        String title;
        if (vipUser.getMonthlyType() == 2) {
            title = "已开通";
        } else {
            title = "暂未开通VIP会员";
        }
        MemberCard card = new MemberCard(UserManager.getUserInfo().getProto(), UserManager.getUserInfo().getNickname(), title, DateLabelUtil.formatDate(vipUser.getEndTime() * 1000L, "yyyy-MM-dd") + "到期", vipUser.getMonthlyType() == 2);
        return card;
    }

    public MemberCard(String proto, String nickname, String title, String endTime, boolean isVip) {
        this.proto = proto;
        this.nickname = nickname;
        this.title = title;
        this.endTime = endTime;
        this.isVip = isVip;
    }

    public String getProto() {
        return StringUtils2.nullToEmpty(proto);
    }

    public String getNickname() {
        return StringUtils2.nullToEmpty(nickname);
    }

    public String getTitle() {
        return StringUtils2.nullToEmpty(title);
    }

    public String getEndTime() {
        return StringUtils2.nullToEmpty(endTime);
    }

    public boolean isVip() {
        return isVip;
    }
}
