/*
 * Wraps the VIP privilege list for the privilege row. When the list is null, the getter returns a
 * new empty list instead.
 */
package com.norveza.member.data;

import com.norveza.member.bean.MemberHomeInfo;

import java.util.ArrayList;
import java.util.List;

public class MemberPrivilege {
    private List<MemberHomeInfo.VipPrivilege> privileges;

    public MemberPrivilege(List<MemberHomeInfo.VipPrivilege> privileges) {
        this.privileges = privileges;
    }

    public List<MemberHomeInfo.VipPrivilege> getPrivileges() {
        return privileges != null ? privileges : new ArrayList<>();
    }
}
