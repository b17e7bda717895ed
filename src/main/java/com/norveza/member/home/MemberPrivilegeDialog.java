/*
 * Full-screen translucent dialog that lists every VIP privilege with its icon, title and
 * description. The constructor hands the list to a PrivilegeAdapter, and onCreate inflates the
 * layout, wires both close controls to dismiss and attaches the adapter to the RecyclerView.
 */
package com.norveza.member.home;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norveza.android.ui.dialog.SqAlertDialog;
import com.norveza.base.ExtensionsKt;
import com.norveza.controller.main.R;
import com.norveza.controller.main.binding.MemberPrivilegeDialogBinding;
import com.norveza.controller.main.binding.MemberPrivilegeDialogItemBinding;
import com.norveza.member.bean.MemberHomeInfo;

import java.util.List;

public class MemberPrivilegeDialog extends SqAlertDialog {

    private MemberPrivilegeDialogBinding binding;
    private PrivilegeAdapter adapter;

    public MemberPrivilegeDialog(Context context, List<MemberHomeInfo.VipPrivilege> privileges) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        // The context is cast to Activity, so callers must pass an Activity or construction throws
        // ClassCastException.
        setOwnerActivity((Activity) context);

        // The adapter is built before onCreate, so it holds the list until the view exists.
        adapter = new PrivilegeAdapter(privileges);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = MemberPrivilegeDialogBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // The OK button and the close icon both just dismiss; no result is passed back.
        binding.btnOk.setOnClickListener(this::onCloseClick);
        binding.ivClose.setOnClickListener(this::onDismissClick);

        binding.rvPrivilege.setLayoutManager(new LinearLayoutManager(getContext()));
        binding.rvPrivilege.setAdapter(adapter);
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    private void onDismissClick(View view) {
        dismiss();
    }

    public static class PrivilegeViewHolder extends RecyclerView.ViewHolder {

        private MemberPrivilegeDialogItemBinding binding;

        public PrivilegeViewHolder(MemberPrivilegeDialogItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        /**
         * All three views are set on every bind, so recycled holders show no stale content.
         */
        public void bindPrivilege(MemberHomeInfo.VipPrivilege privilege) {
            ExtensionsKt.loadImage(binding.ivIcon, privilege.getIcon(), R.drawable.icon_personal_default);

            binding.tvTitle.setText(privilege.getTitle());
            binding.tvDesc.setText(privilege.getDesc());
        }
    }

    /**
     * Raw adapter type: onBindViewHolder casts each holder back to PrivilegeViewHolder, the only
     * type onCreateViewHolder creates.
     */
    public static class PrivilegeAdapter extends RecyclerView.Adapter {

        private List<MemberHomeInfo.VipPrivilege> privileges;

        /**
         * Keeps the caller's list reference rather than a copy.
         */
        public PrivilegeAdapter(List<MemberHomeInfo.VipPrivilege> privileges) {
            this.privileges = privileges;
        }

        @NonNull
        @Override
        public PrivilegeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            MemberPrivilegeDialogItemBinding binding = MemberPrivilegeDialogItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            return new PrivilegeViewHolder(binding);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((PrivilegeViewHolder) holder).bindPrivilege(privileges.get(position));
        }

        @Override
        public int getItemCount() {
            return privileges.size();
        }
    }
}
