/*
 * Looks up colors, drawables, color state lists, raw streams and dimensions first in a list of
 * skin packages, and only then in the wrapped resources. Each override asks every SkinRuntimeApk
 * in turn to map the requested id for a resource type. The first package that maps it to a
 * positive id and then loads it supplies the result. A load failure moves on to the next package
 * unless SkinInstaller reports debug mode, in which case the exception is thrown; all other
 * lookups reach the wrapped object through ResourcesWrapper.
 */
package com.bravadex.android.skin.data.resources;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.bravadex.android.skin.SkinInstaller;
import com.bravadex.android.skin.data.runtime.SkinRuntimeApk;

import java.io.InputStream;
import java.util.Collections;
import java.util.List;

public class SkinResources extends ResourcesWrapper {

    /**
     * 所有的皮肤包信息。构造时传入的列表会被反转，加载资源时按反转后的顺序依次查找，
     * 第一个能找到资源的皮肤包生效。
     */
    private final List<SkinRuntimeApk> mSkinRuntimeApks;

    /**
     * The given list is reversed in place and kept, not copied, so the caller's list is reordered
     * too, and the last package passed in is searched first. For a list [A, B], lookups try B,
     * then A, then the wrapped resources. A null list becomes an empty immutable list, which sends
     * every lookup straight to the fallback.
     */
    public SkinResources(Resources wrapped, List<SkinRuntimeApk> skinRuntimeApks) {
        super(wrapped);

        if (skinRuntimeApks == null) {
            mSkinRuntimeApks = Collections.emptyList();
        } else {
            mSkinRuntimeApks = skinRuntimeApks;
            Collections.reverse(mSkinRuntimeApks);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public int getColor(int id) throws NotFoundException {
        // Delegates to the themed overload with a null theme, so the skin search lives in one
        // place.
        return getColor(id, null);
    }

    @Override
    public int getColor(int id, Theme theme) throws NotFoundException {
        for (SkinRuntimeApk skinRuntimeApk : mSkinRuntimeApks) {
            int resId = skinRuntimeApk.mapResourceId(id, "color");
            // A mapped id of zero or less means this package offers no replacement, so the loop
            // moves on to the next package.
            if (resId > 0) {
                try {
                    // The theme is not passed on; the skin package's own Resources resolves the
                    // color.
                    return skinRuntimeApk.getRuntimeResources().getColor(resId);
                } catch (NotFoundException e) {
                    // Outside debug mode the failure is swallowed, and the next package, or
                    // finally the fallback, is tried.
                    if (SkinInstaller.isDebug()) {
                        throw e;
                    }

                }
            }
        }

        // 使用默认皮肤资源获取颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The themed overload exists only from API 23. Older devices use the one-argument
            // form, which ResourcesWrapper forwards to the wrapped object.
            return super.getColor(id, theme);
        }
        return super.getColor(id);
    }

    @Override
    public Drawable getDrawable(int id) throws NotFoundException {
        return getDrawable(id, null);
    }

    @Override
    public Drawable getDrawable(int id, Theme theme) throws NotFoundException {
        for (SkinRuntimeApk skinRuntimeApk : mSkinRuntimeApks) {
            int resId = skinRuntimeApk.mapResourceId(id, "drawable");
            if (resId > 0) {
                try {
                    // Below API 22 the one-argument getDrawable is used. From API 22 on, the
                    // themed form is called with a null theme, so skin drawables never receive the
                    // caller's theme.
                    return (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1)
                        ? skinRuntimeApk.getRuntimeResources().getDrawable(resId)
                        : skinRuntimeApk.getRuntimeResources().getDrawable(resId, null);
                } catch (NotFoundException e) {
                    if (SkinInstaller.isDebug()) {
                        throw e;
                    }
                }
            }
        }
        // The fallback uses the themed form from API 21, the level where that overload appears.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return super.getDrawable(id, theme);
        }
        return super.getDrawable(id);
    }

    @Override
    public ColorStateList getColorStateList(int id) throws NotFoundException {
        return getColorStateList(id, null);
    }

    @Override
    public ColorStateList getColorStateList(int id, Theme theme) throws NotFoundException {
        for (SkinRuntimeApk skinRuntimeApk : mSkinRuntimeApks) {
            // Color state lists are mapped under the color type, the same as plain colors.
            int resId = skinRuntimeApk.mapResourceId(id, "color");
            if (resId > 0) {
                try {
                    return skinRuntimeApk.getRuntimeResources().getColorStateList(resId);
                } catch (NotFoundException e) {
                    if (SkinInstaller.isDebug()) {
                        throw e;
                    }
                }
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return super.getColorStateList(id, theme);
        }
        return super.getColorStateList(id);
    }

    @Override
    public InputStream openRawResource(int id) throws NotFoundException {
        for (SkinRuntimeApk skinRuntimeApk : mSkinRuntimeApks) {
            int resId = skinRuntimeApk.mapResourceId(id, "raw");
            if (resId > 0) {
                try {
                    return skinRuntimeApk.getRuntimeResources().openRawResource(resId);
                } catch (NotFoundException e) {
                    if (SkinInstaller.isDebug()) {
                        throw e;
                    }
                }
            }
        }
        return super.openRawResource(id);
    }

    @Override
    public float getDimension(int id) throws NotFoundException {
        for (SkinRuntimeApk skinRuntimeApk : mSkinRuntimeApks) {
            // Only getDimension consults the skins here. getDimensionPixelSize and
            // getDimensionPixelOffset are not overridden, so they go straight to the wrapped
            // resources.
            int resId = skinRuntimeApk.mapResourceId(id, "dimen");
            if (resId > 0) {
                try {
                    return skinRuntimeApk.getRuntimeResources().getDimension(resId);
                } catch (NotFoundException e) {
                    if (SkinInstaller.isDebug()) {
                        throw e;
                    }
                }
            }
        }
        return super.getDimension(id);
    }

}
