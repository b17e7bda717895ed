/*
 * Shows the rank entries of a category page as a list with a single view type, bound from
 * CategoryRankConfigData. The selected entry gets a visible marker, a white background and bold
 * black text, while the other entries are drawn normal and gray. A row click rewrites the selected
 * flag on every item so that only the clicked one is selected, then hands that item to the
 * listener. Redrawing is left to the listener, which in CategoryRankFragment calls
 * notifyDataSetChanged. The adapter registers as a skin listener and rebinds all rows when the
 * theme changes.
 */
package com.norveza.category;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravadex.android.skin.observer.ISkinView;
import com.norveza.android.ui.recyclerview.BaseRecyclerAdapter;
import com.norveza.category.model.CategoryRankConfigData;
import com.norveza.controller.main.R;
import com.norveza.skin.intent.SkinChangeUtil;
import com.norveza.support.global.app.AppContextHolder;

import java.util.List;

public class CategoryRankAdapter extends BaseRecyclerAdapter<CategoryRankConfigData, RecyclerView.ViewHolder> implements ISkinView {
    private CategoryRankConfigListener rankConfigListener;

    public CategoryRankAdapter(Context context) {
        super(context);
        // Registered on construction so onThemeUpdate reaches this adapter.
        SkinChangeUtil.registerSkinListener(this);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.category_list_state_item, parent, false);
        return new ItemViewHolder(itemView);
    }

    public void setRankConfigs(List<CategoryRankConfigData> rankConfigs) {
        // Replaces the whole list through the base adapter's initData.
        super.initData(rankConfigs);
    }

    @Override
    public void onThemeUpdate() {
        // Rebinding every row reapplies the colour resources under the new theme.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        CategoryRankConfigData data = getItem(position);

        // The cast holds because onCreateViewHolder creates only ItemViewHolder.
        ItemViewHolder itemHolder = (ItemViewHolder) holder;
        itemHolder.nameView.setText(data.getName());

        // The selected flag drives four styles together: marker, background, typeface and text
        // colour.
        itemHolder.selectedTipView.setVisibility(data.isSelected() ? View.VISIBLE : View.GONE);
        itemHolder.rootView.setBackgroundResource(data.isSelected() ? R.color.common_white : R.color.bg_common);
        itemHolder.nameView.setTypeface(data.isSelected() ? Typeface.defaultFromStyle(Typeface.BOLD) : Typeface.defaultFromStyle(Typeface.NORMAL));
        itemHolder.nameView.setTextColor(data.isSelected() ? AppContextHolder.getApplication().getResources().getColor(R.color.common_black) : AppContextHolder.getApplication().getResources().getColor(R.color.common_text_gray1));
    }

    public void setOnItemClickListener(CategoryRankConfigListener itemClickListener) {
        rankConfigListener = itemClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same layout, so one view type covers the list.
        return 0;
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public View selectedTipView;
        public TextView nameView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.category_list_item_root_view);
            selectedTipView = itemView.findViewById(R.id.selected_tip);
            nameView = (TextView) itemView.findViewById(R.id.category_item_name);

            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener set, a click changes no selection at all.
                    if (rankConfigListener != null) {
                        // 更新选中状态并回调点击的项
                        int size = getItemCount();
                        // If getAdapterPosition has no position (-1), no item is selected and the
                        // listener is not called.
                        for (int i = 0; i < size; i++) {
                            CategoryRankConfigData config = getItem(i);

                            if (i == getAdapterPosition()) {
                                config.setSelected(true);
                                // The listener runs inside the loop, so items after the clicked
                                // position still carry their old flags at that moment.
                                rankConfigListener.onRankConfigLoaded(config);
                            } else {
                                config.setSelected(false);
                            }
                        }

                    }
                }
            });
        }
    }
}
