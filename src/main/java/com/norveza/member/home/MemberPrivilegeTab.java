/*
 * Binds feed modules that carry MemberPrivilege data to a MemberPrivilegeListView, matched by the
 * type key "MemberPrivilege".
 */
package com.norveza.member.home;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norveza.android.ui.adapter.ItemBinder;
import com.norveza.feed.container.source.FeedModule;
import com.norveza.member.data.MemberPrivilege;

public class MemberPrivilegeTab extends ItemBinder<FeedModule<MemberPrivilege>> {

    /**
     * Each call builds a new list view from the inflater's context; the parent is not used.
     */
    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup parent) {
        return new MemberPrivilegeListView(inflater.getContext());
    }

    @Override
    public Object getTypeKey() {
        return "MemberPrivilege";
    }
}
