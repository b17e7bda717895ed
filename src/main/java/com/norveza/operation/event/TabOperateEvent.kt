/*
 * Carries tab data; HomeTabHelper.setTabData posts it once tab icons are loaded.
 */
package com.norveza.operation.event

import com.norveza.operation.beans.TabOperateData

class TabOperateEvent(val tabData: TabOperateData)
