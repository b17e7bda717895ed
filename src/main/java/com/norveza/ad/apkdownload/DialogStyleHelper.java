/*
 * Picks which of four confirmation-dialog layouts to use and gives its tracking label. A matching
 * style string from app config wins on every call. Without one, a random style is drawn once and
 * cached in a static index for the rest of the process.
 */
package com.norveza.ad.apkdownload;

import com.norveza.support.appconfig.AppConfig;

import java.util.Random;

public class DialogStyleHelper {
    
    private static final Random random = new Random();
    
    private static final String[] styleNames = new String[]{
            "vertical_one_button",
            "vertical_two_button",
            "horizontal_one_button",
            "horizontal_two_button"
    };
    
    /**
     * -1 means not yet drawn, and needsRandomStyle also treats any out-of-range value as undrawn.
     */
    private static int styleIndex = -1;
    
    public static String getDialogStyle() {
        // 配置优先级最高
        int configIndex = findConfiguredStyleIndex();
        
        if (configIndex != -1) {
            // 找到配置，使用配置值
            return styleNames[configIndex];
        } else {
            // 没有找到配置值，使用随机
            if (needsRandomStyle()) {
                pickRandomStyle();
            }
            return styleNames[styleIndex];
        }
    }
    
    public static String getDialogStyleName() {
        String dialogStyle = getDialogStyle();
        String windowStyle;
        if ("vertical_one_button".equals(dialogStyle)) {
            windowStyle = "纵向单按钮";
        } else if ("vertical_two_button".equals(dialogStyle)) {
            windowStyle = "纵向双按钮";
        } else if ("horizontal_one_button".equals(dialogStyle)) {
            windowStyle = "横向单按钮";
        } else {
            windowStyle = "横向双按钮";
        }
        return windowStyle;
    }
    
    /**
     * 找到配置的弹窗风格，没有找到的话，返回-1
     */
    private static int findConfiguredStyleIndex() {
        // Matching is exact and case-sensitive, and the empty default or any unknown string yields
        // -1.
        String style = AppConfig.getString("adConfirmDialogStyle", "");
        for (int i = 0; i < styleNames.length; i++) {
            if (styleNames[i].equals(style)) {
                return i;
            }
        }
        return -1;
    }
    
    private static boolean needsRandomStyle() {
        return styleIndex < 0 || styleIndex >= styleNames.length;
    }
    
    private static void pickRandomStyle() {
        // nextInt(1000) gives 0 to 999, split into four equal bands of 250. For example, 612 falls
        // in 500 to 749 and selects index 2, horizontal_one_button.
        int num = random.nextInt(1000);
        
        if (num >= 0 && num < 250) {
            styleIndex = 0;
        } else if (num >= 250 && num < 500) {
            styleIndex = 1;
        } else if (num >= 500 && num < 750) {
            styleIndex = 2;
        } else {
            styleIndex = 3;
        }
    }
}
