/*
 * Resolves the reader font's display name, preferring a name cached in app preferences and
 * otherwise deriving one from the downloaded font records. When nothing is cached, it starts from
 * the localized default-font label. It then scans the font records for one whose file name equals
 * the settings' font path and whose file exists in the fonts directory. Whatever name results is
 * written back to preferences, so later calls return it without scanning.
 */
package com.norveza.y4.font2;

import android.text.TextUtils;

import com.norveza.android.reader.ReaderConfig;
import com.norveza.android.reader.settings.ReaderSettings;
import com.norveza.common.AppPrefs;
import com.norveza.controller.main.R;
import com.norveza.database.dao.impl.FontInfoDownloadDao;
import com.norveza.service.down.bean.FontInfo;
import com.norveza.support.global.app.AppContextHolder;
import com.norveza.y4.common.file.ReaderUtils;

import java.util.List;

/**
 * 字体名称解析
 */
public class FontNameResolver {

    /**
     * 解析出字体名称
     *
     * @param settings 阅读设置
     */
    public static String getFontName(ReaderSettings settings) {
        String fontName;
        // A null settings yields an empty string without reading or writing preferences; settings
        // is used only when no name is cached.
        if (settings == null) {
            return "";
        }
        // 获取当前字体
        fontName = AppPrefs.getFontName();
        // 当前未设置字体属性，获取默认字体
        if (TextUtils.isEmpty(fontName)) {
            List<FontInfo> fontInfoList = FontInfoDownloadDao.getInstance().getFontInfoList();
            String currentFontModel = settings.getFontPath();
            // The default label stays the result when no record matches, including when the record
            // list is empty.
            fontName = AppContextHolder.getApplication().getResources().getString(R.string.y4_view_menu_setting_def_font_txt);
            for (FontInfo font : fontInfoList) {
                String fontFileName = font.getFontFileName();
                if (fontFileName == null) {
                    continue;
                }
                // 文件不存在则不作处理
                if (!ReaderUtils.isFileExist(ReaderConfig.getFontsDir() + fontFileName)) {
                    continue;
                }
                if (fontFileName.equals(currentFontModel)) {
                    fontName = font.getFontName();
                    break;
                }
            }
            // The default label is cached too, so a font downloaded later is not picked up here
            // until the stored name is cleared or changed.
            AppPrefs.setFontName(fontName);
            return fontName;
        }
        return fontName;
    }

}
