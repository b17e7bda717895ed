/*
 * Maps a tap to a reader action by splitting the width into three columns: left means the previous
 * page, middle the menu, right the next page; y and h are not read.
 */
package com.norveza.reader.touch;

import com.norveza.android.reader.listener.OnReadViewEventListener;

/**
 * Resolves click action for Reader view (read view).
 *
 */
public class ClickActionResolver {

    public static OnReadViewEventListener.ClickAction resolveClickAction(int x, int y, int w, int h) {
        // Integer division leaves the spare pixels in the right column: w 301 gives sectionWidth
        // 100, so x 150 is MENU and x 250 is NEXT_PAGE.
        int sectionWidth = w / 3;
        if(x > 0 && x < sectionWidth){
            return OnReadViewEventListener.ClickAction.PREV_PAGE;
        }else if(x >= sectionWidth && x < 2*sectionWidth){
            return OnReadViewEventListener.ClickAction.MENU;
        }
        return OnReadViewEventListener.ClickAction.NEXT_PAGE;
    }
}
