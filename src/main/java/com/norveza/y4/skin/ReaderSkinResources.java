/*
 * Supplies reader page colors, drawables and bitmaps that follow the active skin. Most values are
 * read through SkinResourceUtils. Night or day variants are chosen either from a caller's flag or
 * from SkinHelper.isNightSkin. The public int fields are drawable ids for the page background and
 * its corner and edge pieces, which callers can pass to loadBitmap.
 */
package com.norveza.y4.skin;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bravadex.android.skin.attr.NightModeHelper;
import com.bravadex.android.skin.core.SkinResourceUtils;
import com.norveza.support.global.app.AppContextHolder;
import com.norveza.y4.R;

/**
 * 获取本地资源 以自适应主题包。
 *
 */
public class ReaderSkinResources {
    public final static int bgImage = com.norveza.y4.R.drawable.read_page_bg_img;
    public final static int bgTopLeftImage = com.norveza.y4.R.drawable.read_page_bg_top_left_img;
    public final static int bgTopRightImage = com.norveza.y4.R.drawable.read_page_bg_top_right_img;
    public final static int bgBottomLeftImage = com.norveza.y4.R.drawable.read_page_bg_bottom_left_img;
    public final static int bgBottomRightImage = com.norveza.y4.R.drawable.read_page_bg_bottom_right_img;
    public final static int bgBottomVerticalImage = com.norveza.y4.R.drawable.read_page_bg_bottom_vertical_img;
    public final static int bgBottomHorizontalImage = com.norveza.y4.R.drawable.read_page_bg_bottom_horizontal_img;

    /**
     * 从皮肤资源加载位图，资源不存在时返回null
     *
     * @param resId 资源id
     */
    public static Bitmap loadBitmap(int resId) {
        // Returns null when the resource is missing, since NotFoundException is swallowed, or when
        // no drawable comes back; a drawable that is not a BitmapDrawable throws an uncaught
        // ClassCastException.
        try {
            Drawable drawable = SkinResourceUtils.getDrawable(resId);
            if (drawable != null) {
                BitmapDrawable bd = (BitmapDrawable) drawable;
                return bd.getBitmap();
            }
        } catch (Resources.NotFoundException ex) {
        }

        return null;
    }

    /**
     * 根据夜间模式获取阅读背景色
     *
     * @param isNight 是否夜间模式
     */
    public static int getBackgroundColor(boolean isNight) {
        // The night color is read from the application resources directly, bypassing the skin
        // lookup, while day mode uses the skin's read_page_c5.
        if (isNight) {
            Context context = AppContextHolder.getApplication();
            return context.getResources().getColor(R.color.read_page_c_night);
        }
        return getColorC5();
    }

    /**
     * 获取阅读背景色
     */
    public static int getColorC5() {
        return SkinResourceUtils.getColor(R.color.read_page_c5);
    }

    public static int getColorC1() {
        return SkinResourceUtils.getColor(R.color.read_page_c1);
    }

    public static int getColorC2() {
        return SkinResourceUtils.getColor(R.color.read_page_c2);
    }

    /**
     * 获取阅读背景的置灰层颜色
     */
    public static int getColorC3() {
        return SkinResourceUtils.getColor(R.color.read_page_c3);
    }

    /**
     * Reads the same resource as getColorC1, so both return the same value.
     */
    public static int getDefaultColorC1() {
        return SkinResourceUtils.getColor(R.color.read_page_c1);
    }

    /**
     * 根据夜间模式获取阅读模式的置灰层颜色
     *
     * @param isNight 是否夜间模式
     */
    public static int getMaskColor(boolean isNight) {
        // Unlike getBackgroundColor, both branches go through the skin lookup; the day branch
        // returns the same color as getColorC3.
        if (isNight) {
            return SkinResourceUtils.getColor(R.color.read_c_mask);
        }
        return SkinResourceUtils.getColor(R.color.read_page_c3);
    }

    /**
     * 获取开通包月文案的字体颜色
     */
    public static int getOpenMonthTextColor() {
        // Night state here comes from the current reader skin id, not from a parameter.
        if (SkinHelper.isNightSkin()) {
            return SkinResourceUtils.getColor(R.color.reader_open_month_text_color_dark);
        }
        return SkinResourceUtils.getColor(R.color.reader_open_month_text_color_light);
    }

    /**
     * 获取开通包月的图标
     */
    public static Drawable getOpenMonthIcon() {
        // NightModeHelper picks the drawable variant for the current mode.
        return NightModeHelper.getNightDrawable(R.drawable.icon_open_month);
    }

    /**
     * 获取右箭头图标
     */
    public static Drawable getArrowRightIcon() {
        return NightModeHelper.getNightDrawable(R.drawable.icon_arrow_right);
    }

    /**
     * 获取广告倒计时的字体配色
     */
    public static int getAdCountDownColor() {
        if (SkinHelper.isNightSkin()) {
            return SkinResourceUtils.getColor(R.color.reader_ad_count_down_night_color);
        }
        return SkinResourceUtils.getColor(R.color.reader_ad_count_down_day_color);
    }

}
