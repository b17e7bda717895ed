/*
 * Builds the view for one action-bar menu entry. A MenuItemView host holds a lightweight
 * MenuItemLayout that draws a background, an icon, a title and a red dot. Binding a MenuItem
 * decides which children are visible, and the host's width then follows the visible children's
 * total, but never less than the action-bar height. setMenuItem rebinds an existing view and
 * resizes it. Setters called before attachMenuItem do nothing.
 */
package com.norveza.android.app;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.graphics.drawable.DrawableCompat;

import com.bravadex.android.skin.attr.NightModeHelper;
import com.bravadex.android.skin.attr.TintUtils;
import com.bravadex.android.skin.core.SkinResourceUtils;
import com.bravadex.android.utils.DisplayUtils;
import com.norveza.android.ui.liteview.LiteHostView;
import com.norveza.android.ui.liteview.LiteImageView;
import com.norveza.android.ui.liteview.LiteTextView;
import com.norveza.android.ui.liteview.LiteView;
import com.norveza.android.ui.liteview.LiteViewGroup;
import com.norveza.android.ui.menu.MenuItem;
import com.norveza.controller.ui.R;
import com.norveza.UiTypeConfig;
import com.norveza.support.global.AppLog;

/**
 * ActionBar的ActionItemView。
 * 
 */
public class ActionBarMenu {

    public static class MenuItemView extends LiteHostView {
        /**
         * Stays null until attachMenuItem runs; every public setter returns early while it is
         * null.
         */
        private MenuItemLayout contentView;

        public MenuItemView(Context context) {
            super(context);
        }

        public MenuItemView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public MenuItemView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        /**
         * Each call builds a fresh layout and replaces any earlier content, then sizes the host
         * from what was bound.
         */
        MenuItemView attachMenuItem(Context context, MenuItem item) {
            contentView = new MenuItemLayout(context);
            contentView.bindMenuItem(item);
            contentView.setId(R.id.action_bar_image_item);

            setContent(contentView);
            updateWidth();

            return this;
        }

        /**
         * The width is the content's summed width, raised to at least the action_bar_height
         * dimension. For example, a 36 px icon with a 96 px action-bar height gives 96, while a
         * 150 px titled item keeps 150.
         */
        private void updateWidth() {
            int newWidth = contentView.getMeasuredWidth();
            int minWidth = (int) getResources().getDimension(R.dimen.action_bar_height);
            if (newWidth < minWidth) {
                newWidth = minWidth;
            }
            ViewGroup.LayoutParams params = getLayoutParams();
            // On first sizing, new params are created with full height. Later, layout is requested
            // only when the width actually changes, which avoids extra layout passes.
            if (params == null) {
                params = new ViewGroup.LayoutParams(newWidth, ViewGroup.LayoutParams.MATCH_PARENT);
                setLayoutParams(params);
                requestLayout();
            } else {
                if (params.width != newWidth) {
                    params.width = newWidth;
                    requestLayout();
                }
            }
        }

        public void setMenuItem(MenuItem item) {
            if (contentView == null) {
                return;
            }

            contentView.bindMenuItem(item);
            updateWidth();
        }

        public void setTitleTextColor(int color) {
            if (contentView == null) {
                return;
            }

            contentView.titleView.setTextColor(color);
        }

        public Drawable getIconDrawable() {
            if (contentView != null) {
                return contentView.iconView.getDrawable();
            }

            return null;
        }

        public void setIconDrawable(Drawable drawable) {
            if (contentView != null) {
                contentView.iconView.setImageDrawable(drawable);
            }
        }

        public void setIconBackground(Drawable background) {
            if (contentView != null) {
                contentView.backgroundView.setBackground(background);
                // The background child is shown only when a drawable is given, and passing null
                // hides it.
                contentView.backgroundView.setVisible(background != null);
            }
        }
    }

    static View createMenuItemView(Context context, MenuItem item) {
        return new MenuItemView(context).attachMenuItem(context, item);
    }

    /**
     * ImageView + TextView并渲染
     * 
     */
    private static class MenuItemLayout extends LiteViewGroup {
        private LiteTextView titleView;
        private LiteImageView iconView;
        private LiteImageView redDotView;
        private LiteView backgroundView;

        /**
         * The title starts centred, on one line, at size 16. bindMenuItem can switch it to normal
         * alignment, and the child order here is fixed.
         */
        MenuItemLayout(Context context) {
            super(context);

            titleView = new LiteTextView(context);
            iconView = new LiteImageView(context);
            redDotView = new LiteImageView(context);
            backgroundView = new LiteView(context);

            iconView.setScaleType(ImageView.ScaleType.CENTER);
            titleView.setTextSize(16);
            titleView.setSingleLine(true);
            titleView.setAlignment(Layout.Alignment.ALIGN_CENTER);

            addChild(backgroundView);
            addChild(iconView);
            addChild(titleView);
            addChild(redDotView);
        }

        /**
         * Picks what to show in order: the item's own drawable, then an icon resource with an
         * optional icon colour, then title mode. In title mode, the title resource id is loaded as
         * a drawable tinted by the subtitle resource id, and the title text may also show. The
         * default tint is the bookshelf colour selector.
         */
        public MenuItemLayout bindMenuItem(MenuItem menuItem) {
            Drawable iconDrawable = menuItem.getDrawable();
            CharSequence title = menuItem.getTitle();
            boolean showTitle = false;
            int iconResId = 0;
            int color = R.color.bookshelf_cc1_color_selector;
            if (iconDrawable != null) {
                // The drawable is mutated before wrapping, so later changes to it do not leak into
                // other users of the same drawable.
                iconDrawable = DrawableCompat.wrap(iconDrawable.mutate());
            } else {
                if (menuItem.getIconResId() != 0) {// 优先取icon
                    iconResId = menuItem.getIconResId();
                    if (menuItem.getIconColor() != 0) {
                        color = menuItem.getIconColor();
                    }
                } else {// 没有icon，就显示文字
                    showTitle = true;
                    if (menuItem.getTitleRes() != 0) {
                        iconResId = menuItem.getTitleRes();
                        if (menuItem.getSubtitleRes() != 0) {
                            color = menuItem.getSubtitleRes();
                        }
                        titleView.setAlignment(Layout.Alignment.ALIGN_NORMAL);
                    }
                }
            }

            // Only resource icons are tinted here; a drawable supplied by the item is used as
            // given. In the type-two UI config, the resource drawable is used untinted. If tinting
            // throws, the error is logged and the drawable stays null, so the icon is hidden.
            if (iconResId != 0) {
                Drawable resDrawable = SkinResourceUtils.getDrawable(iconResId);
                try {
                    if(UiTypeConfig.getInstance().isTypeTwo()){
                        iconDrawable = resDrawable;
                    }else {
                        iconDrawable = TintUtils.tintList(resDrawable,
                                SkinResourceUtils.getColorStateList(color));
                    }
                } catch (Exception e) {
                    AppLog.error("ActionBarMenu", e.getMessage());
                }
            }
            if (iconDrawable != null) {
                iconView.setImageDrawable(iconDrawable);
                iconView.setVisible(true);
            } else {
                iconView.setImageDrawable(null);
                iconView.setVisible(false);
            }

            // The title shows only in title mode with non-empty text; the text is reset only when
            // it differs, to avoid needless relayout.
            if (!showTitle || TextUtils.isEmpty(title)) {
                titleView.setVisible(false);
            } else {
                titleView.setVisible(true);
                if (!TextUtils.equals(title, titleView.getText())) {
                    titleView.setText(title);
                }
                // Falls back to the default typeface so a typeface from an earlier binding does
                // not linger.
                titleView.setTypeface(menuItem.getTypeface() != null ? menuItem.getTypeface() : Typeface.DEFAULT);
                titleView.setBold(menuItem.isBold());
                applyTitleColor(menuItem);
            }

            // The red dot is driven by the item flag on every bind, so calling updateMenuItem with
            // the flag cleared removes it.
            if (menuItem.isRedPoint()) {
                redDotView.setVisible(true);
                redDotView.setImageDrawable(NightModeHelper.getNightDrawable(com.norveza.skin.R.drawable.icon_red_dot));
            } else {
                redDotView.setVisible(false);
            }

            return this;
        }

        /**
         * The width sums the visible children, and a visible title also gets 10 dp of padding on
         * each side. For example, at density 2, a 60 px title plus a 8 px dot gives 60 + 40 + 8 =
         * 108 px.
         */
        @Override
        public int getMeasuredWidth() {
            int width = 0;

            if (iconView.isVisible()) {
                width += iconView.getMeasuredWidth();
            }

            if (titleView.isVisible()) {
                //加大标题和左右边距
                int paddingWidth = dp2px(10);
                width += titleView.getMeasuredWidth() + paddingWidth * 2;
            }

            if (redDotView.isVisible()) {
                width += redDotView.getMeasuredWidth();
            }

            return width;
        }

        /**
         * getTextColor is treated as a colour resource id, and 0 means use the default selector.
         */
        private void applyTitleColor(MenuItem item) {
            int resId = R.color.bookshelf_cc1_color_selector;
            int color = item.getTextColor() != 0 ? item.getTextColor() : resId;
            ColorStateList csl = SkinResourceUtils.getColorStateList(color);
            titleView.setTextColor(csl);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            boolean showIcon = iconView.isVisible();
            boolean showTitle = titleView.isVisible();

            // The 1 dp gap separates the icon and the title when both are shown.
            int margin1 = dp2px(1);
            if (showIcon && showTitle) {
                // The icon and title are centred as a pair. For example, with a 120 px width, a 40
                // px icon, a 60 px title and a 1 px gap, startX = (120 - 101) / 2 = 9. The title
                // then fills the space right of the icon plus the gap.
                int startX = ((right - left) - (iconView.getMeasuredWidth() + titleView
                        .getMeasuredWidth() + margin1)) / 2;
                int startY = ((bottom - top) - iconView.getMeasuredHeight()) / 2;
                iconView.setPosition(startX, startY);
                titleView.setBoundsSize(
                        iconView.getRight() + margin1,
                        top,
                        right - (iconView.getRight() + margin1),
                        bottom - top);
            } else if (showIcon) {
                int startX = ((right - left) - iconView.getMeasuredWidth()) / 2;
                int startY = ((bottom - top) - iconView.getMeasuredHeight()) / 2;
                iconView.setPosition(startX, startY);
                // Only this branch gives the background bounds, matching setIconBackground for
                // icon-only items.
                backgroundView.setBoundsSize(left, top, right, bottom);
            } else if (showTitle) {
                // The title is anchored at the hidden icon's right and top edges and spans the
                // full item size.
                titleView
                        .setBoundsSize(iconView.getRight(), iconView.getTop(), (right - left), (bottom - top));
            }

            if (redDotView.isVisible()) {
                // The red dot is a 4 dp square at the title's top-right corner, or else at the
                // icon's top-right corner pulled in by 3 dp.
                int redSize = dp2px(4f);
                // 文字的右上角
                if (titleView.isVisible()) {
                    redDotView.setBoundsSize(titleView.getRight(), titleView.getTop(), redSize, redSize);
                } else if (iconView.isVisible()) {
                    // 图标右上角
                    redDotView.setBoundsSize(iconView.getRight() - dp2px(3f), iconView.getTop(), redSize, redSize);
                }
            }
        }

        /**
         * Converts using the context's display density through DisplayUtils.
         */
        private int dp2px(float dp) {
            return DisplayUtils.dip2px(getContext(), dp);
        }
    }
}
