/*
 * Fades an ActionBar between a transparent and an opaque look as content scrolls. A scroll offset
 * given to onScrolled becomes an alpha from 0 to 1 in the inner ScrollAlphaState. That state sets
 * the bar's background alpha and repaints the title, back icon, right icon and menu items in a
 * color blended between two skin color resources. The helper registers itself as a skin observer
 * so a theme update re-applies the current alpha with colors resolved again from the new skin.
 * While fading is disabled, onScrolled and refreshView do nothing, and toggling the flag forces
 * the bar fully transparent (on) or fully opaque (off).
 */
package com.norveza.android.app;

import android.animation.ArgbEvaluator;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.core.graphics.drawable.DrawableCompat;

import com.bravadex.android.skin.core.SkinResourceUtils;
import com.bravadex.android.skin.core.SkinThemeManager;
import com.bravadex.android.skin.observer.ISkinView;
import com.norveza.android.ui.menu.MenuItem;
import com.norveza.controller.ui.R;

/**
 * ActionBar透明变换
 */
public class ActionBarAlphaHelper implements ISkinView {

    private final ActionBar mActionBar;

    private ScrollAlphaState fader;

    /**
     * Gates onScrolled and refreshView; whenever it is true, setAlphaEnabled has already moved
     * alpha from its initial -1 into 0..1, so -1 is never drawn.
     */
    private boolean alphaEnabled = false;

    public ActionBarAlphaHelper(ActionBar actionBar) {
        mActionBar = actionBar;
        // Must be created after mActionBar is assigned, because the ScrollAlphaState constructor
        // already configures the bar through it.
        fader = new ScrollAlphaState();
        // Registering here means a skin change can call onThemeUpdate for the lifetime of this
        // helper.
        SkinThemeManager.getInstance().attachObserver(this);
    }

    /**
     * 设置透过度变化是否启用
     */
    public ActionBarAlphaHelper setAlphaEnabled(boolean enable) {
        // 如果之前是开启的，现在关闭了。要将ActionBar设置成滚动验证之前的正常状态
        if (alphaEnabled && !enable) {
            // Integer.MAX_VALUE divided by any positive scroll height clamps to 1, so disabling
            // leaves the bar fully opaque; this runs before alphaEnabled changes, and
            // updateAlphaForScroll does not check the flag itself.
            fader.updateAlphaForScroll(Integer.MAX_VALUE);
        } else if (!alphaEnabled && enable) {
            // Enabling starts from scrollY 0, which gives alpha 0 (fully transparent) and always
            // redraws the first time, since the stored alpha starts at -1.
            fader.updateAlphaForScroll(0);
        }
        alphaEnabled = enable;
        return this;
    }


    /**
     * 滚动高度，分母
     */
    public ActionBarAlphaHelper setScrollHeight(int scrollHeight) {
        // Zero or negative heights are ignored, so computeAlpha keeps its previous divisor.
        if (scrollHeight > 0) {
            fader.setScrollHeight(scrollHeight);
        }
        return this;
    }

    /**
     * 是否支持Icon的背景的渐变动画
     */
    public ActionBarAlphaHelper setIconBgEnabled(boolean enable) {
        fader.setIconBgEnabled(enable);
        return this;
    }

    /**
     * 是否支持标题的渐变动画
     */
    public ActionBarAlphaHelper setTitleFadeEnabled(boolean enable) {
        fader.setTitleFadeEnabled(enable);
        return this;
    }

    /**
     * 透明度渐变的开始颜色和结束颜色{start, end}
     */
    public ActionBarAlphaHelper setGradientColors(int[] colorIds) {
        // The array must hold at least two color resource ids, index 0 for alpha 0 and index 1 for
        // alpha 1; they are used from the next redraw, and null makes applyTheme skip all
        // recoloring.
        fader.setGradientColors(colorIds);
        return this;
    }

    /**
     * 监听上下滚动，根据滚动高度刷新actionbar
     *
     * @param scrollY 滚动高度
     */
    public float onScrolled(int scrollY) {
        if (!alphaEnabled) {
            // -1 marks that fading is off; otherwise the result is the current alpha in 0..1.
            return -1;
        }
        return fader.updateAlphaForScroll(scrollY);
    }

    /**
     * 刷新ActionBar显示，同时处理了皮肤切换
     */
    public void refreshView() {
        if (!alphaEnabled) {
            return;
        }
        fader.updateView();
    }

    @Override
    public void onThemeUpdate() {
        if (mActionBar != null) {
            // The bar applies its own skin first, then refreshView paints the fade colors for the
            // current alpha over it.
            mActionBar.onThemeUpdate();
        }
        refreshView();
    }


    private class ScrollAlphaState {
        // Resource id 数组
        private int[] tintColors;

        // 渐变的起止颜色资源ID，0为起始，1为结束
        private int[] gradientColors;

        // 滑动高度，默认ActionBar的高度
        private int scrollHeight = (int) SkinResourceUtils.getDimension2(R.dimen.action_bar_height);

        // actionbar透明度
        private float alpha = -1;

        // title在滚动时是否需要渐变
        private boolean titleFadeEnabled = true;

        private boolean iconBgEnabled = true;

        private ArgbEvaluator argbEvaluator = new ArgbEvaluator();

        private ColorMatrix mColorMatrix = new ColorMatrix();

        private ColorMatrixColorFilter colorFilter;


        ScrollAlphaState() {
            // Sets the titlebar background and hides the bottom line once, when the helper is
            // built; the default color pair lets applyTheme work without setGradientColors.
            mActionBar.setBackgroundColorResId(R.drawable.titlebar_bg);
            mActionBar.setBottomLineVisibility(View.GONE);
            gradientColors = new int[]{R.color.bookshelf_c4_4, R.color.bookshelf_c4_5};
        }

        public float updateAlphaForScroll(int scrollY) {
            if (mActionBar == null) {
                return alpha;
            }

            float tmpAlpha = computeAlpha(scrollY);
            // Differences below 0.0001 count as no change, so repeated events at the same clamped
            // value do not redraw, for example every offset past the scroll height, which all give
            // 1.
            if (Math.abs(alpha - tmpAlpha) < 0.0001) {
                return alpha;
            }
            alpha = tmpAlpha;

            updateView();

            return alpha;
        }

        private float computeAlpha(int scrollY) {
            // 根据滑动计算透明系数
            float tmpAlpha = 0;
            if (getScrollHeight() != 0) {
                // Example: with a scroll height of 120, scrollY 60 gives 0.5, scrollY 300 gives
                // 2.5 and is clamped to 1, and a negative scrollY is clamped to 0; a zero height
                // leaves alpha at 0.
                tmpAlpha = scrollY / (float) getScrollHeight();
            }
            if (tmpAlpha > 1) {
                tmpAlpha = 1;
            } else if (tmpAlpha < 0) {
                tmpAlpha = 0;
            }
            return tmpAlpha;
        }

        void updateView() {
            // The int cast truncates, for example alpha 0.5 gives 127.
            mActionBar.setBackgroundAlpha((int) (255 * alpha));
            applyTheme();
        }

        private void applyTheme() {
            if (gradientColors == null) {
                return;
            }
            // Colors are resolved from the resource ids on every call, so after a skin change the
            // same ids yield the new skin's colors.
            int[] bgColor = new int[]{
                    SkinResourceUtils.getColor(gradientColors[0]),
                    SkinResourceUtils.getColor(gradientColors[1])
            };

            int[] tintColor = null;
            if (tintColors != null) {
                tintColor = new int[]{
                        SkinResourceUtils.getColor(tintColors[0]),
                        SkinResourceUtils.getColor(tintColors[1])
                };
            }
            // ArgbEvaluator blends each ARGB channel linearly: alpha 0 yields the start color and
            // alpha 1 the end color.
            int color = (int) argbEvaluator.evaluate(alpha, bgColor[0], bgColor[1]);
            // Stays white when no tint colors are set, and white then means the center title color
            // is left alone.
            int tint = Color.WHITE;
            if (tintColor != null) {
                tint = (int) argbEvaluator.evaluate(alpha, tintColor[0], tintColor[1]);
            }
            // 合成滤镜方案
            int r = (color & 0xFF0000) >>> 16;
            int g = (color & 0x00FF00) >>> 8;
            int b = (color & 0x0000FF);

            // Only the RGB of the blended color is used, as constant offsets, while the source
            // alpha passes through. Each icon keeps its shape and transparency but becomes one
            // flat color; for example color 0xFF336699 gives r 51, g 102, b 153.
            float[] colormatrix = {
                    0, 0, 0, 0, r,
                    0, 0, 0, 0, g,
                    0, 0, 0, 0, b,
                    0, 0, 0, 1, 0
            };

            mColorMatrix.set(colormatrix);
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(mColorMatrix);
            // 标题透明渐变
            if (titleFadeEnabled) {
                float ratio = 0;
                // 0.8～1的过渡阶段
                if (alpha >= 0.8f) {
                    // Maps the last fifth of the fade onto 0..1: alpha 0.8 gives 0, 0.9 gives 0.5
                    // and 1 gives 1, while below 0.8 the title stays invisible.
                    ratio = alpha * 5 - 4;
                }
                mActionBar.setTitleAlpha(ratio);
            } else {
                // With title fading off, the title is always fully visible.
                mActionBar.setTitleAlpha(1);
            }

            // 设置标题颜色
            mActionBar.setTitleColor(color);
            if (tint != Color.WHITE) {
                mActionBar.setCenterTitleColor(tint);
            }

            // 返回按钮
            if (mActionBar.getBackImageView() != null) {
                // The back and right icons pass needTintList false and keep their tint lists; menu
                // item icons pass true.
                tintImageView(mActionBar.getBackImageView(), filter, false);
            }
            // 最右边的action图标
            if (mActionBar.getRightMenuItemImageView() != null) {
                tintImageView(mActionBar.getRightMenuItemImageView(), filter, false);
            }
            // 右边菜单
            if (mActionBar.getMenuItems() != null) {
                for (MenuItem item : mActionBar.getMenuItems()) {
                    // Each menu item gets the same icon filter plus the blended color on its title
                    // text.
                    tintMenuItem(item, filter, color);
                }
            }
            this.colorFilter = filter;
        }


        /**
         * 透明渐变MenuItem
         */
        private void tintMenuItem(MenuItem menuItem,
                                  ColorFilter colorFilter, int titleColor) {
            if (menuItem != null) {
                View view = menuItem.getView();
                if (view instanceof ActionBarMenu.MenuItemView) {
                    ActionBarMenu.MenuItemView menuItemView = (ActionBarMenu.MenuItemView) view;
                    menuItemView.setTitleTextColor(titleColor);
                    tintMenuItemView(menuItemView, colorFilter, true);
                }
            }
        }


        private void tintMenuItemView(ActionBarMenu.MenuItemView itemView,
                                      ColorFilter colorFilter,
                                      boolean needTintList) {
            Drawable drawable = itemView.getIconDrawable();
            if (drawable != null) {
                // mutate gives this drawable its own state, so the color filter does not reach
                // other drawables that share the same constant state.
                drawable.mutate();
                if (needTintList) {
                    // 清除原有的着色列表
                    DrawableCompat.setTintList(DrawableCompat.wrap(drawable), null);
                }
                drawable.setColorFilter(colorFilter);
            }
            if (iconBgEnabled) {
                // The icon backdrop fades the opposite way to the bar; see alphaToInt.
                Drawable bgDrawable = SkinResourceUtils.getDrawable(R.drawable.icon_actionbar_alpha_bg);
                bgDrawable.setAlpha(alphaToInt(alpha));
                itemView.setIconBackground(bgDrawable);
            } else {
                // 不保留，直接清理
                itemView.setIconBackground(null);
            }
        }


        private void tintImageView(ImageView iconView, ColorFilter colorFilter, boolean needTintList) {
            Drawable drawable = iconView.getDrawable();
            if (drawable != null) {
                drawable.mutate();
                if (needTintList) {
                    // 清除原有的着色列表
                    DrawableCompat.setTintList(DrawableCompat.wrap(drawable), null);
                }
                drawable.setColorFilter(colorFilter);
            }

            // Same backdrop rule as for menu icons: shown while the bar is transparent and gone
            // when it is opaque.
            if (iconBgEnabled) {
                Drawable bgDrawable = SkinResourceUtils.getDrawable(R.drawable.icon_actionbar_alpha_bg);
                bgDrawable.setAlpha(alphaToInt(alpha));
                iconView.setBackgroundDrawable(bgDrawable);
            } else {
                // 不保留，直接清理
                iconView.setBackgroundDrawable(null);
            }
        }

        private int getScrollHeight() {
            return scrollHeight;
        }

        public void setScrollHeight(int scrollHeight) {
            this.scrollHeight = scrollHeight;
        }

        public void setTitleFadeEnabled(boolean titleFadeEnabled) {
            this.titleFadeEnabled = titleFadeEnabled;
        }

        public void setIconBgEnabled(boolean iconBgEnabled) {
            this.iconBgEnabled = iconBgEnabled;
        }

        private int alphaToInt(float alpha) {
            // Inverts the bar alpha: alpha 0 gives 255, 0.25 gives 191 and 1 gives 0; the clamp
            // only matters for alpha outside 0..1.
            int result = (int) ((1 - alpha) * 255);
            if (result < 0) {
                result = 0;
            } else if (result > 255) {
                result = 255;
            }
            return result;
        }

        public void setGradientColors(int[] gradientColors) {
            this.gradientColors = gradientColors;
        }
    }
}
