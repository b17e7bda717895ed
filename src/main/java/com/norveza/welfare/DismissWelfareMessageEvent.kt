/*
 * Carries two dismissal flags, both false unless the sender sets them.
 */
package com.norveza.welfare

class DismissWelfareMessageEvent {
    var isDismissRedDot: Boolean = false // 是否可以消除红点
    var isDismissTip: Boolean = false  // 是否可以消除提示

}
