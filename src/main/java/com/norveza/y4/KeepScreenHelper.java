/*
 * Shows a one-time toast naming the reader's keep-screen time when the app cannot write system
 * settings. The tips flag in ReadSettings gates the toast and is cleared after it shows, and
 * getKeepScreenTimeText maps the stored time to the text in the message.
 */
package com.norveza.y4;

import android.content.Context;
import android.os.Build;

import com.bravadex.android.utils.settings.WriteSettingsHelper;
import com.norveza.base.toast.ToastHelper;
import com.norveza.common.AppPrefs;
import com.norveza.y4.common.file.ReadSettings;

public class KeepScreenHelper {
    /**
     * Returns true only after showing the toast. It then clears the tips flag, so later calls
     * return false. Nothing shows below API 23, when settings can already be written, or when keep
     * time is -2.
     */
    public static boolean showKeepScreenTimeTip(Context context){
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            return false;
        }
        if(WriteSettingsHelper.canWriteSettings(context)){
            return false;
        }
        // Also returns false when AppPrefs reports the version as not newer than the fixed
        // preversion "170117".
        if(AppPrefs.isVersionNotNewerThanPreversion("170117")){
            return false;
        }
        // The ReadSettings instance is always fetched with the application context.
        int keepScreenTime = ReadSettings.getInstance(context.getApplicationContext()).getKeepScreenTime();
        if(keepScreenTime == -2){
            return false;
        }
        if(!ReadSettings.getInstance(context.getApplicationContext()).isKeepScreenTimeTips()){
            return false;
        }
        ToastHelper.showShortToast(context.getResources().getString(R.string.y4_keep_screen_time_tips_text,getKeepScreenTimeText(context,keepScreenTime)));
        ReadSettings.getInstance(context.getApplicationContext()).setKeepScreenTimeTips(false);
        return true;
    }

    /**
     * 300000 and 600000 have their own strings; every other value, unknown ones included, gets the
     * forever text.
     */
    private static String getKeepScreenTimeText(Context context,int param) {
        switch (param) {
            case 300000:
                return context.getString(com.norveza.controller.main.R.string.y4_moresetting_button_keeptime_text1);

            case 600000:
                return context.getString(com.norveza.controller.main.R.string.y4_moresetting_button_keeptime_text2);

            default:
                return context.getString(com.norveza.controller.main.R.string.y4_moresetting_button_keeptime_forever_text);
        }
    }
}
