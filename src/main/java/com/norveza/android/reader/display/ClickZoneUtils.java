/*
 * Maps a tap position to a reader action (previous page, next page or menu), using either a
 * three-by-three grid or a centred menu box with upper and lower halves, and picks one of two
 * integer bounds. Every method is static and keeps no state, so results depend only on the
 * arguments.
 */
package com.norveza.android.reader.display;

import com.norveza.android.reader.listener.OnReadViewEventListener;

public class ClickZoneUtils {
    public static OnReadViewEventListener.ClickAction getTapActionGrid(int centerX, int centerY, int width, int height) {
        OnReadViewEventListener.ClickAction tapAction;
        int thirdWidth = width / 3;
        int thirdHeight = height / 3;
        if (thirdHeight == 0) {
            return OnReadViewEventListener.ClickAction.NEXT_PAGE;

        }

        if (thirdWidth == 0) {
            return OnReadViewEventListener.ClickAction.NEXT_PAGE;
        }
        // The cell index is column plus three times row, with each clamped to 2 so a tap on the
        // far edge stays in the last cell. Example: width 900 and height 1500 give thirds of 300
        // and 500; tap (650, 1200) gives 2 + 2*3 = 8, which is next page.
        int hSegment = Math.min(centerX / thirdWidth, 2) + Math.min(centerY / thirdHeight, 2) * 3;
        // The top row and the left middle cell go back, the centre cell opens the menu, and the
        // right middle cell and the bottom row go forward.
        switch (hSegment) {
            case 0: //左上
                tapAction = OnReadViewEventListener.ClickAction.PREV_PAGE;
                break;
            case 1: //中上
                tapAction = OnReadViewEventListener.ClickAction.PREV_PAGE;
                break;
            case 2: //右上
                tapAction = OnReadViewEventListener.ClickAction.PREV_PAGE;
                break;
            case 3: //左中
                tapAction = OnReadViewEventListener.ClickAction.PREV_PAGE;
                break;
            case 4: //中间
                tapAction = OnReadViewEventListener.ClickAction.MENU;
                break;
            case 5: //右中
                tapAction = OnReadViewEventListener.ClickAction.NEXT_PAGE;
                break;
            case 6: //左下
                tapAction = OnReadViewEventListener.ClickAction.NEXT_PAGE;
                break;
            case 7: //中下
                tapAction = OnReadViewEventListener.ClickAction.NEXT_PAGE;
                break;
            case 8: //右下
                tapAction = OnReadViewEventListener.ClickAction.NEXT_PAGE;
                break;
            // Reached only with negative coordinates: centerX -400 with a third of 300 gives -1,
            // which opens the menu.
            default:
                tapAction = OnReadViewEventListener.ClickAction.MENU;
        }
        return tapAction;
    }

    public static OnReadViewEventListener.ClickAction getTapActionCentered(int centerX, int centerY, int width, int height) {

        OnReadViewEventListener.ClickAction tapAction;
        int oneThirdHeight = height / 3;
        int oneThirdWidth = width / 3;
        int halfWidth = width / 2;
        // The caller (ReaderPresenter.mapScrollClick) passes (height, width), so centerY is measured
        // against the page's height and centerX against its width: the centre opens the menu, the upper
        // half goes back.
        if (centerY <= oneThirdWidth * 2 && centerY >= oneThirdWidth && centerX <= oneThirdHeight * 2 && centerX >= oneThirdHeight) {
            tapAction = OnReadViewEventListener.ClickAction.MENU;
        } else if (centerY > 0 && centerY < halfWidth) {
            tapAction = OnReadViewEventListener.ClickAction.PREV_PAGE;
        } else {
            tapAction = OnReadViewEventListener.ClickAction.NEXT_PAGE;
        }
        return tapAction;
    }

    /**
     * When directChoose is set, tocEnable is returned unchanged; otherwise the larger value wins,
     * so (false, 5, 3) gives 5 and (false, 2, 3) gives 3.
     */
    public static int chooseBound(boolean directChoose, int cKey, int tocEnable) {
        if (directChoose) {
            return tocEnable;
        } else {
            return cKey > tocEnable ? cKey : tocEnable;
        }
    }
}
