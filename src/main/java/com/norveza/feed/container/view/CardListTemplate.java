/*
 * Shows a feed module's cards as a two-column grid of at most four tiles, each with a title, an
 * icon and a background chosen by the card's display style. createView builds the grid and its
 * adapter once. bindData then passes the module's card list to that adapter, or hides the template
 * when there are no cards. A tapped tile is looked up through the same adapter, and its scheme is
 * opened.
 */
package com.norveza.feed.container.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravadex.android.skin.attr.TintUtils;
import com.bravadex.android.utils.DisplayUtils;
import com.norveza.android.ui.WrapContentGridView;
import com.norveza.controller.main.R;
import com.norveza.feed.container.model.LiteCardList;
import com.norveza.feed.container.source.FeedModule;
import com.norveza.feed.container.view.widget.BaseTemplateView;

import java.util.List;

public class CardListTemplate extends BaseTemplateView<LiteCardList> {
    /**
     * Set in createView. bindData and onItemClick both use it, so they depend on createView having
     * run first.
     */
    private CardListAdapter cardAdapter;

    public CardListTemplate(Context context) {
        super(context);
        setTitleBarVisible(false);
        setPlaceHolderVisible(false);
    }

    @Override
    protected View createView(Context context, ViewGroup parent) {
        cardAdapter = new CardListAdapter(context);

        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The grid gets 18dp above and 3dp below, converted to pixels for the current display.
        layoutParams.topMargin = DisplayUtils.dip2px(context, 18);
        layoutParams.bottomMargin = DisplayUtils.dip2px(context, 3);

        GridView gridView = new WrapContentGridView(context);
        // A transparent selector stops the grid from drawing its own pressed or selected highlight
        // over the tiles.
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // Two columns with at most four items (see getCount) give the grid one or two rows.
        gridView.setNumColumns(2);
        gridView.setVerticalScrollBarEnabled(false);
        gridView.setHorizontalSpacing(DisplayUtils.dip2px(context, 20));
        // Columns widen to share the leftover width equally, with 20dp kept between them.
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        gridView.setAdapter(cardAdapter);
        gridView.setLayoutParams(layoutParams);
        setupItemClick(gridView);

        return gridView;
    }

    @Override
    public void bindData(FeedModule<LiteCardList> item, int position) {
        // A null module, null data, a null card list or an empty card list all hide the whole
        // template instead of binding.
        if (item == null || item.getData() == null || item.getData().getCards() == null || item.getData().getCards().isEmpty()) {
            hide();
            return;
        }
        // The adapter stores this list reference as given and reads it on every getCount, getItem
        // and getView call.
        cardAdapter.setData(item.getData().getCards());
    }

    private void setupItemClick(GridView gridView) {
        gridView.setOnItemClickListener(this::onItemClick);
    }

    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position comes from the grid, which only offers positions below getCount, so it is
        // at most 3.
        LiteCardList.Cards card = (LiteCardList.Cards) cardAdapter.getItem(position);
        if (card != null) {
            openScheme(card.getScheme());
        }
    }

    private static class CardListAdapter extends BaseAdapter {
        private final Context context;
        private List<LiteCardList.Cards> cards;

        public CardListAdapter(Context context) {
            this.context = context;
        }

        /**
         * Only stores the reference.
         */
        public void setData(List<LiteCardList.Cards> cards) {
            this.cards = cards;
        }

        @Override
        public int getCount() {
            // At most four cards are shown.
            return cards != null ? Math.min(4, cards.size()) : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns null when there is no list or the list is empty. Otherwise it indexes the
            // list directly, so the position must be below the list size.
            return cards == null || cards.isEmpty() ? null : cards.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every item has id 0. onItemClick ignores the id and looks cards up by position.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CardViewHolder viewHolder;
            // A fresh tile is inflated without being attached to the grid, and its title and icon
            // views are cached in a holder on its tag. A recycled tile reuses that holder, so
            // findViewById runs once per tile view.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.view_template_card_list_item, parent, false);
                viewHolder = new CardViewHolder();
                viewHolder.titleView = convertView.findViewById(R.id.tpl_card_title);
                viewHolder.iconView = convertView.findViewById(R.id.tpl_card_icon);
                convertView.setTag(viewHolder);
            }

            Object object = convertView.getTag();
            // The instanceof check also covers a recycled view whose tag is not a CardViewHolder;
            // such a view is returned unchanged.
            if (object instanceof CardViewHolder) {
                viewHolder = (CardViewHolder) object;
                LiteCardList.Cards card = cards.get(position);
                viewHolder.titleView.setText(card.getTitle());

                // Styles 1, 2 and 3 each set their own text color, icon and background tint over
                // the same rounded drawable. Any other value changes only the title text and
                // leaves the tile's current colors, icon and background in place.
                switch (card.getDisplayStyle()) {
                    case 1:
                        viewHolder.titleView.setTextColor(context.getResources().getColor(R.color.tpl_card_list_text_end));
                        viewHolder.iconView.setImageResource(R.drawable.tpl_card_list_icon_end);
                        convertView.setBackground(TintUtils.tint(
                                context.getResources().getDrawable(R.drawable.bg_dialog_corner_light),
                                context.getResources().getColor(R.color.tpl_card_list_bg_end)));
                        break;
                    case 2:
                        viewHolder.titleView.setTextColor(context.getResources().getColor(R.color.tpl_card_list_text_rank));
                        viewHolder.iconView.setImageResource(R.drawable.tpl_card_list_icon_rank);
                        convertView.setBackground(TintUtils.tint(
                                context.getResources().getDrawable(R.drawable.bg_dialog_corner_light),
                                context.getResources().getColor(R.color.tpl_card_list_bg_rank)));
                        break;
                    case 3:
                        viewHolder.titleView.setTextColor(context.getResources().getColor(R.color.tpl_card_list_text_new));
                        viewHolder.iconView.setImageResource(R.drawable.tpl_card_list_icon_new);
                        convertView.setBackground(TintUtils.tint(
                                context.getResources().getDrawable(R.drawable.bg_dialog_corner_light),
                                context.getResources().getColor(R.color.tpl_card_list_bg_new)));
                        break;
                }
            }
            return convertView;
        }
    }

    /**
     * Caches a tile's title and icon views so getView can skip repeated lookups.
     */
    private static class CardViewHolder {
        public TextView titleView;
        public ImageView iconView;
    }
}
