/*
 * Supplies the description row of the member home feed. The view builds its content once, in the
 * constructor: it inflates the monthly-protocol layout into a white, padded block on a light grey
 * background. bindData only hides the tip section inside that layout. getTypeKey must match the
 * TYPE_MEMBER_DESC key that MemberHomeItems.buildItems gives this row.
 */
package com.norveza.member.home;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bravadex.android.utils.DisplayUtils;
import com.norveza.android.ui.adapter.ItemBinder;
import com.norveza.controller.main.R;
import com.norveza.feed.container.source.FeedModule;
import com.norveza.feed.container.view.widget.TemplateView;
import com.norveza.member.data.MemberDesc;
import com.norveza.member.home.MemberHomeItems.Type;

public class MemberDescItem extends ItemBinder<FeedModule<MemberDesc>> {
    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup parent) {
        return new MemberDescView(inflater.getContext());
    }

    @Override
    public Object getTypeKey() {
        return Type.TYPE_MEMBER_DESC;
    }

    public static class MemberDescView extends TemplateView<MemberDesc> {

        public MemberDescView(Context context) {
            super(context);
            setBackgroundColor(Color.parseColor("#F5F5F5"));

            // Inflating with attachToParent set to false lets the addView call below apply the
            // custom layout params.
            View view = LayoutInflater.from(context).
                    inflate(R.layout.view_payment_dialog_monthly_protocol, this, false);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // The 8dp top margin leaves a strip of the grey background visible above the white
            // block. The 20dp padding on every side insets the text.
            lp.topMargin = DisplayUtils.dip2px(context, 8.0F);
            view.setPadding(DisplayUtils.dip2px(context, 20.0F),
                    DisplayUtils.dip2px(context, 20.0F),
                    DisplayUtils.dip2px(context, 20.0F),
                    DisplayUtils.dip2px(context, 20.0F)
            );
            view.setBackgroundColor(Color.WHITE);

            addView(view, lp);
        }

        @Override
        protected void bindData(FeedModule<MemberDesc> item, int position) {
            // findViewById searches this view's own hierarchy, which includes the inflated layout.
            // The tip section is hidden on each bind.
            findViewById(R.id.monthly_protocol_tip_ll).setVisibility(View.GONE);
        }
    }
}
