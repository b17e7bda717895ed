/*
 * Decides from two stored preference strings whether monthly pay is enabled.
 */
package com.norveza.ad;

import android.text.TextUtils;

import com.bravadex.android.utils.SharedPrefsUtils;

public class MonthlyPayChecker {
    private static final String SP_STRING_NORVEZA_CONTROLLER = "norveza_check_monthly";
    private static final String SP_STRING_NORVEZA_SUPER_MONTHLY = "norveza_check_super_monthly";
    private static final String SP_FILE_NORVEZA_CONTROLLER = "com.norveza.controller_preferences";

    /**
     * Both values come from one named preferences file with a null default; the result is false
     * when either equals "2" and true otherwise, so missing values count as enabled.
     */
    public static boolean isMonthlyPayEnabled(){
        String status = SharedPrefsUtils.getString2(SP_FILE_NORVEZA_CONTROLLER,SP_STRING_NORVEZA_CONTROLLER,null);
        String superStatus=SharedPrefsUtils.getString2(SP_FILE_NORVEZA_CONTROLLER,SP_STRING_NORVEZA_SUPER_MONTHLY,null);
        if(TextUtils.equals("2", superStatus))return false;//如果超级包月是2就返回false

        if(TextUtils.equals("2", status)){
            return false;
        }
        return true;
    }
}
