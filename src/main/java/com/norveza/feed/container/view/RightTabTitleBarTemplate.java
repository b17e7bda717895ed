/*
 * Renders a module whose only content is its title bar, with a two-segment toggle added to the
 * bar's right side and labelled from the first one or two tabs. bindData sets the title bar, fills
 * the labels, takes the selection from the first default-checked tab, and colors the segments.
 * Tapping the other segment slides the highlight across in 200 ms. After the slide ends, the
 * segments are recolored and the chosen tab's column gender is sent to BookStoreFeedCallback
 * through WatcherManager.
 */
package com.norveza.feed.container.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravadex.android.utils.DisplayUtils;
import com.bravadex.android.utils.drawable.DrawableFactory;
import com.bravadex.android.utils.watcher.WatcherManager;
import com.norveza.bookstore.BookStoreFeedCallback;
import com.norveza.controller.main.R;
import com.norveza.feed.container.model.LiteBookshopTitlebar;
import com.norveza.feed.container.model.TitleBar;
import com.norveza.feed.container.source.FeedModule;
import com.norveza.feed.container.view.widget.BaseTemplateView;

import java.util.List;

public class RightTabTitleBarTemplate extends BaseTemplateView<LiteBookshopTitlebar> {
    private View tabBarView;
    private View selectionView;
    private TextView text1View;
    private TextView text2View;
    /**
     * -1 means no tab is selected. The value is kept across bindings in which no tab is flagged.
     */
    private int selectedPosition = -1;
    /**
     * Kept so that reportColumnGender can look up the selected tab's column gender.
     */
    private List<TitleBar.Tabs> tabs;

    public RightTabTitleBarTemplate(Context context) {
        super(context);
        setPlaceHolderVisible(false);
    }

    @Override
    protected View createView(Context context, ViewGroup parent) {
        setTitleBarBottomMargin(DisplayUtils.dip2px(context, 5));
        final Drawable selectedBg = createRoundDrawable(0xFF23B383);
        final Drawable normalBg = createRoundDrawable(0xFFF2F2F2);

        tabBarView = LayoutInflater.from(context).inflate(R.layout.view_template_title_bar_right_tab, parent, false);
        // The toggle is attached to the right side of the base class's title bar rather than to a
        // body view.
        addTitleBarRightView(tabBarView);
        selectionView = tabBarView.findViewById(R.id.tpl_title_bar_right_bar_sel_bg);
        text1View = tabBarView.findViewById(R.id.tpl_title_bar_right_bar_text1);
        text2View = tabBarView.findViewById(R.id.tpl_title_bar_right_bar_text2);

        text1View.setOnClickListener(this::onTab1Click);
        text2View.setOnClickListener(this::onTab2Click);

        // The green highlight sits over the gray track, and switchTab and updateTabColors slide it
        // under the selected label.
        selectionView.setBackground(selectedBg);
        tabBarView.setBackground(normalBg);

        // All content lives in the title bar, so there is no body view.
        return null;
    }

    private void onTab1Click(View view) {
        switchTab(0, true);
    }

    private void onTab2Click(View view) {
        switchTab(1, true);
    }

    @Override
    public void bindData(FeedModule<LiteBookshopTitlebar> item, int position) {
        // Unlike the other templates, missing data leaves the view as it is instead of hiding it.
        if (item == null || item.getData() == null) {
            return;
        }
        TitleBar titleBar = item.getData().getTitleBar();
        setTitleBar(titleBar);

        if (titleBar != null) {
            renderTabs(titleBar.getTabs());
        } else {
            renderTabs(null);
        }
        updateTabColors();
    }

    private void renderTabs(List<TitleBar.Tabs> tabs) {
        this.tabs = tabs;
        // With no tabs, the toggle is hidden and selectedPosition is left unchanged.
        if (tabs == null || tabs.size() == 0) {
            tabBarView.setVisibility(View.GONE);
            return;
        }
        tabBarView.setVisibility(View.VISIBLE);

        int size = tabs.size();
        if (size == 1) {
            text1View.setText(tabs.get(0).getName());
            text2View.setVisibility(View.GONE);
        } else if (size >= 2) {
            text1View.setText(tabs.get(0).getName());
            text2View.setText(tabs.get(1).getName());
            text2View.setVisibility(View.VISIBLE);
        }

        // The flag scan covers every tab, not only the two that are shown. If the third tab is
        // flagged, selectedPosition becomes 2, a value that updateTabColors does not style.
        for (int i = 0; i < tabs.size(); i++) {
            TitleBar.Tabs tabItem = tabs.get(i);
            if (tabItem.getDefaultChecked()) {
                this.selectedPosition = i;
                break;
            }
        }
    }

    private Drawable createRoundDrawable(int color) {
        int radius = DisplayUtils.dip2px(getContext(), 27);
        return DrawableFactory.createRoundRectDrawable(radius, radius, radius, radius, color);
    }

    private void switchTab(int position, boolean needAnim) {
        // Tapping the segment that is already selected does nothing.
        if (selectedPosition == position) {
            return;
        }
        selectedPosition = position;
        if (needAnim) {
            // With a highlight 120 px wide, switching to tab 1 animates translationX from 0 to
            // 120, and switching to tab 0 animates from 120 to 0.
            float startX = position == 0 ? selectionView.getWidth() : 0;
            float stopX = position != 0 ? selectionView.getWidth() : 0;
            ObjectAnimator objectAnimator =
                    ObjectAnimator.ofFloat(selectionView, "translationX", startX, stopX);
            objectAnimator.setDuration(200L);
            objectAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Recoloring and reporting wait until the slide ends. selectedPosition is read
                    // at that moment, so a later tap made during the slide is what gets reported.
                    updateTabColors();
                    reportColumnGender(selectedPosition);
                }
            });
            objectAnimator.start();
        } else {
            updateTabColors();
            reportColumnGender(selectedPosition);
        }
    }

    private void reportColumnGender(int position) {
        // Positions outside the current tab list, including -1, report nothing.
        if (tabs == null || position < 0 || position >= tabs.size()) {
            return;
        }
        String gender = tabs.get(position).getColumnGender();
        WatcherManager.getProxy(BookStoreFeedCallback.class).onFeedItemUpdated(module, gender);
    }

    private void updateTabColors() {
        if (selectedPosition == 0) {
            text1View.setTextColor(0xFFFFFFFF);
            text2View.setTextColor(0xFF666666);
            selectionView.setTranslationX(0);
        } else if (selectedPosition == 1) {
            text1View.setTextColor(0xFF666666);
            text2View.setTextColor(0xFFFFFFFF);
            int width = selectionView.getWidth();
            // Before layout the highlight's width is still 0, so 46dp is used to place it under
            // the second label.
            width = width == 0 ? DisplayUtils.dip2px(getContext(), 46) : width;
            selectionView.setTranslationX(width);
        }
    }

}
