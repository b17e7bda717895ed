/*
 * Carries a single TabData, set once by the constructor and never reassigned.
 */
package com.norveza.operate.data;

import com.norveza.android.INoProguard;

public class TabOperateEvent implements INoProguard {

    public final TabData tabData;

    public TabOperateEvent(TabData removedTab) {
        this.tabData = removedTab;
    }
}
