/*
 * Reports the new-user state stored in shared preferences, either as the key existing or as its
 * stored value.
 */
package com.norveza.model;

import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.SharedPrefsUtils;

/**
 * 新用户信息管理类
 */
public class NewUserHelper {
    private final static String TAG = CommonUtils.addSqPrefix("NewUserInfo");
    public static boolean isNewUser(){
        return SharedPrefsUtils.hasKey("is_new_user", "key_new_user");
    }
    public static boolean isNewUserFlag(){
        // True only when the stored int equals 1.
        return SharedPrefsUtils.getInt2("is_new_user", "key_new_user", 0) == 1;
    }
}
