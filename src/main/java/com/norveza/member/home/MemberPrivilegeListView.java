/*
 * Horizontal strip of VIP privilege icons and titles, sized from the screen width. bindData passes
 * the privileges to PrivilegeListAdapter.setData, which copies them, marks the first and last, and
 * computes one item width that each bound row applies. Tapping the description text or any row
 * opens MemberPrivilegeDialog with the full list.
 */
package com.norveza.member.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravadex.android.utils.DisplayUtils;
import com.norveza.base.ExtensionsKt;
import com.norveza.controller.main.R;
import com.norveza.controller.main.binding.MemberPrivilegeItemBinding;
import com.norveza.controller.main.binding.MemberPrivilegesItemBinding;
import com.norveza.feed.container.source.FeedModule;
import com.norveza.feed.container.view.widget.TemplateView;
import com.norveza.member.bean.MemberHomeInfo;
import com.norveza.member.data.MemberPrivilege;

import java.util.ArrayList;
import java.util.List;

public class MemberPrivilegeListView extends TemplateView<MemberPrivilege> {

    private MemberPrivilegesItemBinding binding;
    private PrivilegeListAdapter adapter;

    public MemberPrivilegeListView(@NonNull Context context) {
        super(context);

        // The third argument attaches the layout straight to this view.
        binding = MemberPrivilegesItemBinding.inflate(LayoutInflater.from(context), this, true);

        binding.rvPrivilege.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        adapter = new PrivilegeListAdapter(context);
        binding.rvPrivilege.setAdapter(adapter);
    }

    @Override
    protected void bindData(FeedModule<MemberPrivilege> data, int position) {
        adapter.setData(data.getData().getPrivileges());

        // Replaced on every bind so the listener captures the current module's data.
        binding.tvDesc.setOnClickListener((view) -> showPrivilegeDialog(data, view));
    }

    private void showPrivilegeDialog(FeedModule<MemberPrivilege> data, View view) {
        new MemberPrivilegeDialog(getContext(), data.getData().getPrivileges()).show();
    }

    public static class PrivilegeItemViewHolder extends RecyclerView.ViewHolder {

        private MemberPrivilegeItemBinding binding;
        /**
         * Set from the adapter when the holder is created, then overwritten before each bind.
         */
        private int itemWidth;
        /**
         * Refers to the adapter's own list, which setData clears and refills in place, so a click
         * shows the current privileges.
         */
        private List<MemberHomeInfo.VipPrivilege> privileges;

        public PrivilegeItemViewHolder(MemberPrivilegeItemBinding binding, int itemWidth, List<MemberHomeInfo.VipPrivilege> privileges) {
            super(binding.getRoot());
            this.binding = binding;
            this.itemWidth = itemWidth;
            this.privileges = privileges;
        }

        public void bindPrivilege(MemberHomeInfo.VipPrivilege privilege) {
            // Applies the shared width, a 20dp left margin on the first row and a 20dp right
            // margin on the last; the zeroing branches reset margins on recycled holders.
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            params.width = itemWidth;
            int space = DisplayUtils.dip2px(itemView.getContext(), 20);
            if (privilege.isFirst() && privilege.isLast()) {
                params.leftMargin = space;
                params.rightMargin = space;
            } else if (privilege.isFirst()) {
                params.leftMargin = space;
                params.rightMargin = 0;
            } else if (privilege.isLast()) {
                params.leftMargin = 0;
                params.rightMargin = space;
            } else {
                params.leftMargin = 0;
                params.rightMargin = 0;
            }
            itemView.setLayoutParams(params);

            ExtensionsKt.loadImage(binding.ivPrivilege, privilege.getIcon(), R.drawable.icon_personal_default);
            binding.tvPrivilege.setText(privilege.getTitle());

            // A click opens the dialog with the whole list, not just this privilege.
            itemView.setOnClickListener(this::onItemClick);
        }

        private void onItemClick(View view) {
            new MemberPrivilegeDialog(itemView.getContext(), privileges).show();
        }
    }

    public static class PrivilegeListAdapter extends RecyclerView.Adapter {

        private Context context;
        /**
         * Read once in the constructor; setData uses it for every width calculation.
         */
        private int screenWidth;
        private int itemWidth;
        private List<MemberHomeInfo.VipPrivilege> privileges;

        public PrivilegeListAdapter(Context context) {
            this.context = context;
            this.privileges = new ArrayList<>();

            // screen width in pixels
            this.screenWidth = android.taobao.windvane.util.k.dE();
        }

        /**
         * Empty input is ignored and the previous items stay shown. Otherwise the list is copied
         * and the first/last flags are set on the caller's elements, which the copy shares, before
         * the width is recomputed.
         */
        public void setData(List<MemberHomeInfo.VipPrivilege> privileges) {
            if (privileges.isEmpty()) {
                return;
            }
            this.privileges.clear();
            this.privileges.addAll(privileges);
            privileges.get(0).setFirst(true);
            privileges.get(privileges.size() - 1).setLast(true);

            int space = DisplayUtils.dip2px(context, 20);
            // Up to four items split the width left after a 20dp margin on each side evenly; more
            // items divide it by count + 0.5. Example: with 960px left, 4 items are 240px each and
            // 6 items are (int)(960 / 6.5) = 147px.
            if(privileges.size() <= 4) {
                itemWidth = (int) ((screenWidth - space * 2) / (privileges.size() * 1.0f));
            } else {
                itemWidth = (int) ((screenWidth - space * 2) / (privileges.size() + 0.5f));
            }
            notifyDataSetChanged();
        }


        @NonNull
        @Override
        public PrivilegeItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            MemberPrivilegeItemBinding binding = MemberPrivilegeItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            return new PrivilegeItemViewHolder(binding, itemWidth, privileges);
        }

        /**
         * itemWidth is pushed into the holder before binding because holders created before a
         * later setData still carry the old width.
         */
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((PrivilegeItemViewHolder) holder).itemWidth = itemWidth;
            ((PrivilegeItemViewHolder) holder).bindPrivilege(privileges.get(position));
        }

        @Override
        public int getItemCount() {
            return privileges.size();
        }
    }
}
