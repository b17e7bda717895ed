/*
 * Stores a flag for the welfare introduction in the "com.norveza.controller_preferences" store and
 * posts DismissWelfareMessageEvent on the event bus to hide a red dot or the introduction tip. The
 * flag reads true until dismissWelfareIntroduction stores false.
 */
package com.norveza.welfare

import com.bravadex.android.utils.SharedPrefsUtils
import com.bravadex.android.utils.event.bus.EventBus

class WelfarePageUtils {

    companion object {
        const val KEY_WELFARE_INTRODUCTION = "key_welfare_introduction"

        fun dismissRedDot(needDismiss: Boolean) {
            if (needDismiss) {
                val event = DismissWelfareMessageEvent()
                event.isDismissRedDot = true
                EventBus.post(event)
            }
        }

        fun isWelfareIntroductionShown(): Boolean {
            return SharedPrefsUtils.getBoolean2("com.norveza.controller_preferences", KEY_WELFARE_INTRODUCTION, true)
        }

        fun dismissWelfareIntroduction(){
            // The old value is read before the write, so the tip event is posted only on the call
            // that changes true to false.
            val welfareIntroductionShown = isWelfareIntroductionShown()
            SharedPrefsUtils.putBoolean("com.norveza.controller_preferences", KEY_WELFARE_INTRODUCTION, false)
            if (welfareIntroductionShown) {
                val event = DismissWelfareMessageEvent()
                event.isDismissTip = true
                EventBus.post(event)
            }
        }
    }

}
