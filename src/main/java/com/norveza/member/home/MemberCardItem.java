/*
 * Renders the member card row of the member home feed. The binder creates a MemberCardView for
 * rows keyed TYPE_MEMBER_CARD. The view fills in nickname, status title, expiry and avatar from
 * the MemberCard held in the FeedModule, and switches the state icon by VIP status.
 */
package com.norveza.member.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norveza.android.ui.adapter.ItemBinder;
import com.norveza.base.ExtensionsKt;
import com.norveza.controller.main.R;
import com.norveza.controller.main.binding.MemberCardItemBinding;
import com.norveza.feed.container.source.FeedModule;
import com.norveza.feed.container.view.widget.TemplateView;
import com.norveza.member.data.MemberCard;
import com.norveza.member.home.MemberHomeItems.Type;

public class MemberCardItem extends ItemBinder<FeedModule<MemberCard>> {
    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup parent) {
        return new MemberCardView(inflater.getContext());
    }

    @Override
    public Object getTypeKey() {
        return Type.TYPE_MEMBER_CARD;
    }

    public static class MemberCardView extends TemplateView<MemberCard> {

        private MemberCardItemBinding binding;

        public MemberCardView(Context context) {
            super(context);
            // The binding is inflated with attachToParent set to true, so the layout becomes this
            // view's child.
            binding = MemberCardItemBinding.inflate(LayoutInflater.from(context), this, true);
        }

        @Override
        protected void bindData(FeedModule<MemberCard> item, int position) {
            binding.tvNick.setText(item.getData().getNickname());
            binding.tvState.setText(item.getData().getTitle());
            binding.tvEndTime.setText(item.getData().getEndTime());

            // R.drawable.icon is passed as the placeholder resource for the avatar load.
            ExtensionsKt.loadImage(binding.ivProto, item.getData().getProto(), R.drawable.icon);

            // Both branches set the state icon and the expiry visibility, so the outcome never
            // depends on an earlier binding. GONE removes the expiry label's space as well as
            // hiding it.
            if (item.getData().isVip()) {
                binding.ivState.setImageResource(R.drawable.member_is_vip);
                binding.tvEndTime.setVisibility(VISIBLE);
            } else {
                binding.ivState.setImageResource(R.drawable.member_not_vip);
                binding.tvEndTime.setVisibility(GONE);
            }
        }
    }
}
