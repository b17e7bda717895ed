/*
 * Defines the member home feed's row kinds. createItemTypes lists the binders, and buildItems
 * turns a MemberHomeInfo into ordered FeedModule rows. Each row is tagged with a Type key that
 * must equal the getTypeKey of exactly one binder, or the row has no binder to render it.
 */
package com.norveza.member.home;

import com.norveza.android.ui.adapter.ItemBinder;
import com.norveza.feed.container.source.FeedModule;
import com.norveza.member.bean.MemberHomeInfo;
import com.norveza.member.bean.MemberInfo;
import com.norveza.member.data.MemberCard;
import com.norveza.member.data.MemberDesc;
import com.norveza.member.data.MemberPackagesAndPayModes;
import com.norveza.member.data.MemberPrivilege;

import java.util.ArrayList;
import java.util.List;

public class MemberHomeItems {
    public static List<ItemBinder<FeedModule<?>>> createItemTypes() {
        // A raw List is needed because binders for different FeedModule payloads do not convert to
        // ItemBinder<FeedModule<?>> under generics.
        List list = new ArrayList<>();
        list.add(new MemberCardItem());
        list.add(new MemberPrivilegeTab());
        list.add(new MemberPackagesItem());
        list.add(new MemberDescItem());
        return list;
    }

    /**
     * Rows come in this order: card, privileges, packages, description. The card is skipped
     * without a VipUser, and privileges are skipped when empty. Packages appear only if both
     * packages and pay modes are non-empty. The description row is always added, so the result is
     * never empty. For example, no VipUser, no privileges and no pay modes yield only the
     * description row. The privilege, package and pay mode lists must be non-null, since isEmpty
     * is called on them directly.
     */
    public static List<FeedModule<?>> buildItems(MemberHomeInfo homeInfo) {
        List<FeedModule<?>> items = new ArrayList<>();
        MemberHomeInfo.VipUser vipUser = homeInfo.getVipUser();
        if (vipUser != null) {
            MemberCard memberCard = MemberCard.create(vipUser);
            FeedModule<MemberCard> module = new FeedModule<>("", Type.TYPE_MEMBER_CARD, memberCard);
            items.add(module);
        }

        List<MemberHomeInfo.VipPrivilege> privileges = homeInfo.getVipPrivilege();
        if (!privileges.isEmpty()) {
            MemberPrivilege memberPrivilege = new MemberPrivilege(privileges);
            FeedModule<MemberPrivilege> module = new FeedModule<>("", Type.TYPE_MEMBER_PRIVILEGE, memberPrivilege);
            items.add(module);
        }

        List<MemberInfo> packages = homeInfo.getMonthlyInfo();
        List<MemberHomeInfo.PayMode> payModes = homeInfo.getPayMode();
        if (!packages.isEmpty() && !payModes.isEmpty()) {
            MemberPackagesAndPayModes packagesAndPayModes = new MemberPackagesAndPayModes(packages, payModes);
            FeedModule<MemberPackagesAndPayModes> module = new FeedModule<>("", Type.TYPE_MEMBER_PACKAGES_AND_PAY_MODES, packagesAndPayModes);
            items.add(module);
        }

        MemberDesc memberDesc = new MemberDesc("");
        FeedModule<MemberDesc> module = new FeedModule<>("", Type.TYPE_MEMBER_DESC, memberDesc);
        items.add(module);

        return items;
    }

    /**
     * Keys shared between buildItems and the binders' getTypeKey. Each must stay unique.
     */
    public static class Type {
        public static final String TYPE_MEMBER_CARD = "MemberCard";
        public static final String TYPE_MEMBER_PRIVILEGE = "MemberPrivilege";
        public static final String TYPE_MEMBER_PACKAGES_AND_PAY_MODES = "MemberPackagesAndPayModes";
        public static final String TYPE_MEMBER_DESC = "MemberDesc";
    }
}
