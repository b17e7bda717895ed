/*
 * Pairs the purchasable member packages with the available pay modes as the data for one package
 * row.
 */
package com.norveza.member.data;

import com.norveza.member.bean.MemberHomeInfo;
import com.norveza.member.bean.MemberInfo;

import java.util.ArrayList;
import java.util.List;

public class MemberPackagesAndPayModes {
    private List<MemberInfo> packages;
    private List<MemberHomeInfo.PayMode> payModes;

    public MemberPackagesAndPayModes(List<MemberInfo> packages, List<MemberHomeInfo.PayMode> payModes) {
        this.packages = packages;
        this.payModes = payModes;
    }

    /**
     * A null list comes back as a new empty ArrayList, so callers can iterate without a null
     * check. Anything added to that returned list is not stored here.
     */
    public List<MemberInfo> getPackages() {
        return packages != null ? packages : new ArrayList<>();
    }

    public List<MemberHomeInfo.PayMode> getPayModes() {
        return payModes != null ? payModes : new ArrayList<>();
    }
}
