/*
 * Registers the package and pay mode row with the member home feed. Rows keyed
 * TYPE_MEMBER_PACKAGES_AND_PAY_MODES get a MemberPackageView, created from the inflater's context.
 */
package com.norveza.member.home;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norveza.android.ui.adapter.ItemBinder;
import com.norveza.feed.container.source.FeedModule;
import com.norveza.member.data.MemberPackagesAndPayModes;
import com.norveza.member.home.MemberHomeItems.Type;

public class MemberPackagesItem extends ItemBinder<FeedModule<MemberPackagesAndPayModes>> {
    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup parent) {
        return new MemberPackageView(inflater.getContext());
    }

    @Override
    public Object getTypeKey() {
        return Type.TYPE_MEMBER_PACKAGES_AND_PAY_MODES;
    }
}
